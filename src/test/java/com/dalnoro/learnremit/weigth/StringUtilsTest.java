/*
 * Plain JVM tests of StringUtils: splitting link query parameters whether or not an address comes
 * before them, checking and masking mobile numbers, and writing counts as Chinese numerals.
 */
package com.dalnoro.learnremit.weigth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

/**
 * The text rules the pages rest on: link parameters of banners, pushes and QR codes, and the
 * phone number checks of the login and bind pages.
 */
public class StringUtilsTest {

    @Test
    public void urlSplitReadsTheParametersWithOrWithoutTheAddress() {
        Map<String, String> scanned = StringUtils.urlSplit("https://m.learnapp.example/act?actId=7&actChannelId=3");
        assertEquals("7", scanned.get("actId"));
        assertEquals("3", scanned.get("actChannelId"));
        Map<String, String> route = StringUtils.urlSplit("page=3&clickBtn=1");
        assertEquals("3", route.get("page"));
        assertEquals("1", route.get("clickBtn"));
        // An address with no query gives an empty map, not null.
        assertTrue(StringUtils.urlSplit("https://m.learnapp.example/home").isEmpty());
    }

    @Test
    public void phoneNumbersAreCheckedAndMasked() {
        assertTrue(StringUtils.isMobileNO("13800000001"));
        // These three are turned down in turn for the second digit, a length of ten, and a letter.
        assertFalse(StringUtils.isMobileNO("12800000001"));
        assertFalse(StringUtils.isMobileNO("1380000000"));
        assertFalse(StringUtils.isMobileNO("1380000000a"));
        // Masking keeps the first three and the last four digits.
        assertEquals("138****0001", StringUtils.changPhoneNumber("13800000001"));
    }

    @Test
    public void questionCountsReadInChineseNumerals() {
        assertEquals("五", StringUtils.numberToChinese(5));
        assertEquals("十二", StringUtils.numberToChinese(12));
        assertEquals("二十", StringUtils.numberToChinese(20));
        // 105 needs 零 for the empty tens place, and 12 drops the leading 一.
        assertEquals("一百零五", StringUtils.numberToChinese(105));
    }
}
