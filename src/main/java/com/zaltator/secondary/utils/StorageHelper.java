/*
 * Static helpers for three jobs: matching question type codes, reshaping strings and numbers for
 * display or script text, and building local file paths from resource URLs. The type checks call
 * isEquals, which compares trimmed, case-folded words and lets its second argument list
 * alternatives separated by '/'. The getTypeCodeN methods supply the constants. The numeric
 * helpers parse through the value's string form and, except for toPlainNumberString and
 * formatDuration, return 0 instead of throwing on unparsable input. The path helpers combine
 * PathUtils directories with a key taken from a URL's 'key=' parameter or its file name.
 */
package com.zaltator.secondary.utils;

import android.text.TextUtils;

import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.HomeworkInfoRes;
import com.zaltator.secondary.model.bean.SectionItemBean;

import java.io.File;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * 字符串处理、题型判断和文件路径相关的工具类
 *
 */
public class StorageHelper {

    /**
     * The check goes through isEquals, so surrounding spaces and letter case are ignored, and a
     * caller value such as '10/12' also matches.
     */
    public static boolean isType12(String type12) {
        return isEquals(getTypeCode12(), type12);
    }


    public static boolean isType120(String typeCode120) {
        return isEquals(getTypeCode120(), typeCode120);
    }


    /**
     * True for codes 10, 12 and 120.
     */
    public static boolean isTypeCodeGroupA(String typeCode) {
        return isType10(typeCode) || isType12(typeCode) || isType120(typeCode);
    }


    public static boolean isType3(String typeCode3) {
        return isEquals(getTypeCode3(), typeCode3);
    }


    /**
     * Gives the same result as isTypeCodeGroupA.
     */
    public static boolean isGroupAOnly(String typeCode) {
        if (isTypeCodeGroupA(typeCode)) {
            return true;
        }
        return false;
    }


    /**
     * Group A plus codes 1, 88, 3 and 89.
     */
    public static boolean isGroupAOrType1Or88Or3Or89(String typeCode) {
        return isTypeCodeGroupA(typeCode) || isType1Check(typeCode) || isType88(typeCode) || isType3(typeCode)
                || isType89(typeCode);
    }


    /**
     * Codes 104, 1, 88, 3 and 89; unlike the method above, group A is not included.
     */
    public static boolean isType104Or1Or88Or3Or89(String typeCode) {
        return isType104(typeCode) || isType1Check(typeCode) || isType88(typeCode) || isType3(typeCode)
                || isType89(typeCode);
    }


    /**
     * Codes 8, 103, 6, 127, 119, group A, 109, 110, 112, 4, 9, 5, and every code of
     * isTypeInEitherGroup (1, 88, 92, 104, 3, 89, 105).
     */
    public static boolean isAnyOfListedTypes(String typeCode) {
        return isType8(typeCode) || isType103(typeCode) || isType6(typeCode) || isType127(typeCode)
                || isType119(typeCode)
                || isTypeCodeGroupA(typeCode) || isType109Or110(typeCode) || isType112(typeCode)
                || isType4(typeCode)
                || isType9(typeCode) || isType5(typeCode) || isTypeInEitherGroup(typeCode);
    }


    /**
     * Here the caller's code is the first argument of isEquals, so it is the side split on
     * whitespace, and a blank code returns false early.
     */
    public static boolean isType4(String typeCode4) {
        return isEquals(typeCode4, getTypeCode4());
    }


    public static boolean isType159(String typeCode159) {
        return isEquals(getTypeCode159(), typeCode159);
    }


    public static boolean isType127(String typeCode127) {
        return isEquals(getTypeCode127(), typeCode127);
    }


    public static boolean isType92(String typeCode92) {
        return isEquals(getTypeCode92(), typeCode92);
    }


    public static boolean isHttpUrl(String url) {
        if (isEmpty(url)) {
            return false;
        }
        return url.startsWith("http://")
                || url.startsWith("https://");
    }


    public static boolean isType112(String typeCode112) {
        return isEquals(getTypeCode112(), typeCode112);
    }


    public static boolean isType103(String typeCode103) {
        return isEquals(getTypeCode103(), typeCode103);
    }


    /**
     * Keeps the span from the first '[' to the last ']', inclusive, so 'x[1,2]y' gives '[1,2]'.
     * When '[' is absent, substring throws, the exception is caught, and the input comes back
     * unchanged.
     */
    public static String extractBracketed(String jsonStr) {
        if (isEmpty(jsonStr)) {
            return jsonStr;
        }
        try {
            int startIndex = jsonStr.indexOf("[");
            int endIndex = jsonStr.lastIndexOf("]");
            jsonStr = jsonStr.substring(startIndex, endIndex + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }


    /**
     * Keeps the span from the first '{' to the last '}' only when both are found; otherwise, or
     * when substring throws, the input is returned as is, including null.
     */
    public static String extractBraced(String xmlStr) {
        String result = xmlStr;
        try {
            if (!isEmpty(result)) {
                int startIndex = result.indexOf("{");
                int endIndex = xmlStr.lastIndexOf("}");
                if (startIndex >= 0 && endIndex >= 0) {
                    result = xmlStr.substring(startIndex, endIndex + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String stripMarkers(String str) {
        if (isEmpty(str)) {
            return "";
        }
        // Each entry is a regular expression, so literal parentheses are escaped. The patterns run
        // in order and every match is removed, so 'Good(s:1,g:1) #job' becomes 'Good job'.
        String[] regex = new String[]{
                "\\(b:1\\)",
                "\\(s:1\\)",
                "\\(g:1\\)",
                "\\(t:1\\)",
                "\\(s:1,g:1\\)",
                "\\(s:1,t:1\\)",
                "\\(b:1,g:1\\)",
                "\\(b:1,t:1\\)",
                "\\(g:1,t:1\\)",
                "\\(t:1,g:1\\)",
                "\\(s:1,g:1,t:1\\)",
                "\\(b:1,g:1,t:1\\)",
                "</p><p>",
                "#",
                "<italic>",
                "</italic>",
                "\\(stop\\)",
                "<colorred>",
                "</colorred>",
                "<colorgreen>",
                "</colorgreen>",
                "<colorblue>",
                "</colorblue>",
                "<coloryellow>",
                "</coloryellow>",
                "<colorgold>",
                "</colorgold>",
                "<colorblack>",
                "</colorblack>",
                "<leftstyle>",
                "</leftstyle>",
                "<rightstyle>",
                "</rightstyle>",
                "<centerstyle>",
                "</centerstyle>"
        };
        String tmp = str;
        for (String reg : regex) {
            tmp = tmp.replaceAll(reg, "");
        }
        return tmp;
    }


    public static String escapeForJs(String str) {
        if (isEmpty(str)) {
            return "";
        }
        // Before each double quote or backslash it appends three backslashes, and before each
        // apostrophe two backslashes, and then it appends the character itself.
        StringBuilder sbf = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char cur = str.charAt(i);
            switch (cur) {
                case '\"': {
                    if (i < 1) {
                        sbf.append("\\\\\\");
                    } else {
                        char pre = str.charAt(i - 1);
                        if ('\\' == pre) {
                            sbf.append("\\\\\\");
                        } else {
                            sbf.append("\\\\\\");
                        }
                    }
                }
                break;
                case '\'': {
                    if (i < 1) {
                        sbf.append("\\\\");
                    } else {
                        char pre = str.charAt(i - 1);
                        if ('\\' == pre) {
                            sbf.append("\\\\");
                        } else {
                            sbf.append("\\\\");
                        }
                    }
                }
                break;
                case '\\':
                    sbf.append("\\\\\\");
                    break;
            }
            sbf.append(cur);
        }
        return sbf.toString();
    }


    /**
     * Puts one backslash before each apostrophe, double quote and backslash, so it's becomes
     * it\'s; every other character is copied.
     */
    public static String escapeJsString(String str) {
        if (isEmpty(str)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        int len = str.length();
        for (int i = 0; i < len; i++) {

            char c = str.charAt(i);

            switch (c) {

                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;

                default:
                    sb.append(c);
            }

        }
        return sb.toString();
    }


    public static String escapeJsStringWithBreaks(String str) {
        if (isEmpty(str)) {
            return "";
        }
        // Only the CRLF pair becomes '<br />' before escaping; a lone newline or carriage return
        // passes through unchanged.
        str = str.replaceAll("\r\n", "<br />");
        return escapeJsString(str);
    }


    /**
     * Uses the same CRLF replacement. An apostrophe becomes a backslash plus the apostrophe, a
     * double quote becomes two backslashes plus the quote, and a backslash is replaced by three
     * backslashes.
     */
    public static String escapeJsStringWithBreaksAlt(String jsonString) {
        if (isEmpty(jsonString)) {
            return "";
        }
        jsonString = jsonString.replaceAll("\r\n", "<br />");

        StringBuilder sb = new StringBuilder();

        int len = jsonString.length();
        for (int i = 0; i < len; i++) {

            char c = jsonString.charAt(i);

            switch (c) {

                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\\\"");
                    break;
                case '\\':
                    sb.append("\\\\\\");
                    break;

                default:
                    sb.append(c);
            }

        }
        return sb.toString();
    }


    public static String escapeQuotes(String str) {
        if (isEmpty(str)) {
            return "";
        }

        // \
        String regex = "\\\\";
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // just added in front of each quote would be doubled as well.
        String result = str.replaceAll(regex, "\\\\\\\\");

        // 双引号
        regex = "\"";
        result = result.replaceAll(regex, "\\\\\"");

        // Only the result is trimmed, so leading and trailing spaces of the input are dropped
        // after escaping.
        return result.trim();
    }


    /**
     * Parses the value's string form, so null or non-numeric text gives 0.
     */
    public static float toFloatSafe(Object float1) {
        try {
            String vb = String.valueOf(float1);
            return Float.parseFloat(vb);
        } catch (Exception e) {
        }
        return 0f;
    }


    /**
     * Null, text, or a decimal such as '3.5' fails Long.parseLong and gives 0.
     */
    public static long toLongSafe(Object arg) {
        try {
            return Long.parseLong(String.valueOf(arg));
        } catch (Exception e) {
            return 0L;
        }
    }


    public static String toPlainNumberString(Object num) {
        if (num == null)
            return "0";

        String vb = num + "";
        if (isEmpty(vb)) {
            return "0";
        }
        // Trailing zeros after a decimal point are stripped, then a bare point: 2.50 gives '2.5'
        // and 3.0 gives '3'. Text without a point, or shorter than three characters, is returned
        // untouched, so '100' keeps its zeros.
        if (vb.contains(".") && vb.length() >= 3) {

            while (vb.endsWith("0")) {
                vb = vb.substring(0, vb.length() - 1); //循环剔除为0的末字符
            }

            if (vb.endsWith(".")) {
                //如果最后一位是点，则需要剔除
                vb = vb.substring(0, vb.length() - 1);
            }
        }
        return vb;
    }


    public static String formatScore(Object t) {
        if (t == null)
            return "0";

        // The value is rounded half up to two decimals and then trailing zeros are dropped: 3.456
        // gives '3.46' and 4.0 gives '4'.
        float score = toFloatTwoDecimals(t);
        return toPlainNumberString(score);
    }


    public static String randomDigits(int len) {
        StringBuilder sbf = new StringBuilder();
        SecureRandom rand = new SecureRandom();
        // Each of the len characters is a digit from 0 to 9 drawn from SecureRandom; leading zeros
        // are kept, and a len of 0 gives ''.
        for (int i = 0; i < len; i++) {
            int cur = rand.nextInt(10);
            sbf.append(cur);
        }
        return sbf.toString();
    }


    public static boolean isEmpty(Object str) {
        if (str == null) {
            return true;
        }
        // Uses the object's trimmed string form, so null, '' and '   ' all count as empty.
        String c = str + "";
        if (c.trim().length() < 1) {
            return true;
        }
        return false;
    }

    public static String formatDuration(int nextVoiceTime) {
        int sec = nextVoiceTime % 3600;
        // The input is in seconds; min first holds whole hours and is reused below for minutes.
        // For example, 3725 gives '01:02:05' and 59 gives '00:59', because the hour part appears
        // only when it is non-zero.
        int min = nextVoiceTime / 3600;

        StringBuilder sb = new StringBuilder();

        if (min > 0) {
            if (min > 9) {
                sb.append(min).append(":");
            } else {
                sb.append("0").append(min).append(":");
            }
        }

        min = sec / 60;

        if (min > 9) {
            sb.append(min).append(":");
        } else {
            sb.append("0").append(min).append(":");
        }
        sec = sec % 60;
        if (sec > 9) {
            sb.append(sec);
        } else {
            sb.append("0").append(sec);
        }

        return sb.toString();
    }

    private static boolean isMatch(String obj, String regex) {
        if (StorageHelper.isEmpty(obj)) {
            return false;
        }
        // The input is trimmed and then the regex must match the whole string; null or blank input
        // never matches.
        obj = obj.trim();
        return Pattern.compile(regex).matcher(obj).matches();
    }

    public static int toPercentScore(Object score) {
        float fScore = toFloatTwoDecimals(score);
        // Treats the score as out of 5 and maps it to 0-100. For 4.23: two decimals give 4.23,
        // scaling gives 84.6, one decimal keeps 84.6, and adding 0.5 then truncating gives 85.
        fScore = (fScore * 100) / 5.0f;
        fScore = toFloatOneDecimal(fScore);

        return (int) (fScore + 0.5f);
    }


    public static int roundToInt(Object arg) {
        // Rounds to one decimal, then adds 0.5 and truncates: 3.74 becomes 3.7 and then 4.
        float ret = toFloatOneDecimal(arg);
        return (int) (ret + 0.5);
    }

    public static boolean isType89(String typeCode89) {
        return isEquals(getTypeCode89(), typeCode89);
    }


    public static boolean isType104(String typeCode104) {
        return isEquals(getTypeCode104(), typeCode104);
    }


    /**
     * Matches either 109 or 110.
     */
    public static boolean isType109Or110(String typeCode) {
        return isEquals(getTypeCode109(), typeCode)
                || isEquals(getTypeCode110(), typeCode);
    }

    public static boolean isType119(String typeCode119) {
        return isEquals(getTypeCode119(), typeCode119);
    }


    /**
     * Codes 1, 88, 92 and 104.
     */
    public static boolean isType1Or88Or92Or104(String typeCode) {
        return isType1Check(typeCode) || isType88(typeCode)
                || isType92(typeCode) || isType104(typeCode);
    }


    /**
     * Codes 3, 89 and 105.
     */
    public static boolean isType3Or89Or105(String typeCode) {
        return isType3(typeCode)
                || isType89(typeCode)
                || isType105(typeCode);
    }


    public static boolean isCode6(String typeCode) {
        // The caller's value is the first argument, so null or blank codes return false.
        return isEquals(typeCode, "6");
    }


    public static String getFileKey(String url) {
        // Requires an http or https URL; any other string gives ''.
        return parseFileKey(url, false);
    }


    public static boolean isCode4(String typeCode) {
        return isEquals(typeCode, "4");
    }


    public static boolean isCode5(String typeCode) {
        return isEquals(typeCode, "5");
    }


    public static boolean isCode2(String typeCode) {
        return isEquals(typeCode, "2");
    }


    public static boolean isCode1(String typeCode) {
        return isEquals(typeCode, "1");
    }


    public static boolean isIntegerString(String str) {
        // Accepts an optional leading minus followed only by digits, after trimming: '-12' and ' 7
        // ' match, '1.0' does not.
        return isMatch(str, "^-?\\d+$");
    }


    public static boolean isType6(String typeCode6) {
        return isEquals(getTypeCode6(), typeCode6);
    }


    public static boolean isType1Check(String typeCode1) {
        return isEquals(getTypeCode1(), typeCode1);
    }


    public static boolean isTypeInEitherGroup(String typeCode) {
        // The union of codes 1, 88, 92, 104, 3, 89 and 105.
        return isType1Or88Or92Or104(typeCode) || isType3Or89Or105(typeCode);
    }

    public static boolean isEquals(String str1, String str2) {
        // str2 may list alternatives separated by '/'. Each alternative and str1 are split on runs
        // of whitespace, must have the same word count, and must be equal word by word ignoring
        // case, so isEquals('12', '10/12') is true. A null argument or a blank str1 gives false.
        if (str1 == null || str2 == null || isEmpty(str1)) {
            return false;
        }

        str1 = str1.trim();
        str2 = str2.trim();

        String[] strArr = str2.split("/");

        String[] arr1;
        arr1 = str1.split("\\s+");

        for (String str : strArr) {
            boolean bfind = true;

            String[] arr2 = str.split("\\s+");
            if (arr2.length == arr1.length && arr2.length > 0) {
                for (int i = 0; i < arr2.length; i++) {
                    if (arr2[i] == null || arr1[i] == null || !arr2[i].toLowerCase().equals(arr1[i].toLowerCase())) {
                        bfind = false;
                        break;
                    }
                }
                if (bfind) {
                    return true;
                }
            }
        }
        return false;
    }


    public static boolean isType10(String typeCode10) {
        return isEquals(getTypeCode10(), typeCode10);
    }


    public static float toFloatTwoDecimals(Object arg) {
        // Rounds half up at two decimals; unparsable input gives 0.
        return roundFloatHalfUp(arg, 2);
    }


    public static float toFloatOneDecimal(Object arg) {
        // Rounds half up at one decimal; unparsable input gives 0.
        return roundFloatHalfUp(arg, 1);
    }


    public static float roundFloatHalfUp(Object arg, int n) {
        float f = 0f;
        if (arg == null) {
            return f;
        }
        try {
            String temp = "" + arg;
            float ret = toFloatSafe(temp);
            // BigDecimal is built from the parsed float's exact binary value and then rounded half
            // up to n decimals; null or unparsable input gives 0.
            BigDecimal b = new BigDecimal(ret);
            f = b.setScale(n, BigDecimal.ROUND_HALF_UP).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }


    public static float roundFloatDown(Object arg, int n) {
        float f = 0f;
        if (arg == null) {
            return f;
        }
        try {
            String temp = "" + arg;
            float ret = toFloatSafe(temp);
            // Uses the same parse but cuts toward zero at n decimals, so 2.789 with n of 2 gives
            // 2.78.
            BigDecimal b = new BigDecimal(ret);
            f = b.setScale(n, BigDecimal.ROUND_DOWN).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }


    public static String ellipsize(String text, int l) {
        if (isEmpty(text)) {
            return "";
        }
        text = text.trim();
        // Trimmed text longer than l keeps its first l-3 characters plus '...', so the result is l
        // characters long: 'abcdefgh' with l of 6 gives 'abc...'.
        if (text.length() > l) {
            return (text.substring(0, l - 3) + "...");
        }
        return text;
    }


    public static String parseFileKey(String url, boolean ignoreHttpCheck) {
        if (url == null || url.trim().length() == 0) {
            return "";
        }
        // 如果非http链接，且没有忽略检查，则返回空字符串
        if (!ignoreHttpCheck && !isHttpUrl(url)) {
            return "";
        }

        // 存储结果的变量
        StringBuilder result = new StringBuilder();

        // 检查URL是否包含查询参数
        if (url.contains("?")) {
            String queryString = url.substring(url.indexOf("?"));

            // 检查是否包含key参数
            if (queryString.contains("key=")) {
                String[] params = queryString.split("&");
                for (String param : params) {
                    // Only the first parameter still carries the leading '?', so key= is looked
                    // for after it there; an empty 'key=' is skipped.
                    int keyIndex = param.startsWith("?") ? 1 : 0;
                    if (param.startsWith("key=", keyIndex) && param.length() > keyIndex + 4) {
                        result.append(param.substring(keyIndex + 4));
                        break;
                    }
                }
            }
        }

        // 如果没有从查询参数中获取到key
        if (result.length() == 0) {
            String path = url;
            int lastSlash = url.lastIndexOf("/");
            if (lastSlash >= 0) {
                path = url.substring(lastSlash + 1);
            }

            int dotIndex = path.indexOf(".");
            if (dotIndex < 0) {
                return path;
            }
            return path.substring(0, dotIndex);
        }

        return result.toString();
    }


    public static String prependPrefix(String name, String prefix) {
        // 仅当名称按下划线分为两段时才添加前缀
        return !isEmpty(name) && !isEmpty(prefix) && name.split("_").length == 2 ? prefix + "_" + name : name;
    }


    public static String extractWordLower(String word) {
        // Trims non-alphanumeric edges with extractWord and then lowercases the result.
        return extractWord(word).toLowerCase();
    }


    public static String buildResPath(String resUrl, String subDir) {
        if (!isHttpUrl(resUrl)) {
            return "";
        }
        // The path is the resource directory, then subDir, then 'res', then the URL's file key;
        // non-http input gives ''.
        return PathUtils.getResourceDir() + subDir + File.separator +
                "res" + File.separator + getFileKey(resUrl);
    }


    public static float roundUpToStep(float value, float stepSize) {
        // Zero, or a non-positive step, returns the value unchanged.
        if (value == 0 || stepSize <= 0) {
            return value;
        }

        // 检查value是否已经是stepSize的整数倍
        if (value % stepSize == 0) {
            return value;
        }

        // 向上取整到最近的stepSize倍数
        return ((int) (value / stepSize) + 1) * stepSize;
    }


    public static String extractWord(String strBase) {
        String word;
        // Drops leading and trailing characters that are not ASCII letters or digits, so
        // "'Hello,'" gives 'Hello'. If there is no such character, the trimmed input is returned
        // whole.
        if (isEmpty(strBase)) {
            return "";
        }

        strBase = strBase.trim();
        int start = 0, end = strBase.length();

        // 从左到右找起始位置
        for (int i = 0; i < end; i++) {
            if (isLetter(strBase.charAt(i))
                    || isIntegerString(strBase.charAt(i) + "")) {
                start = i;
                break;
            }
        }

        // 从右到左找结束位置
        for (int i = end - 1; i >= start; i--) {
            if (isLetter(strBase.charAt(i))
                    || isIntegerString(strBase.charAt(i) + "")) {
                end = i + 1;
                break;
            }
        }
        word = strBase;
        if (end > start) {
            try {
                word = strBase.substring(start, end);
            } catch (Exception e) {
                FileLogUtils.debug("StringUtils", "getSingleMatchWordNoLowCase[" + strBase + "]");
            }
        }
        return word;
    }


    public static boolean isLetter(char c) {
        // Accepts only ASCII A-Z (65-90) and a-z (97-122); accented letters do not count.
        return ((c > 64 && c < 91) || (c > 96 && c < 123));
    }

    /**
     * A token of the scored text that holds no ASCII letter or digit, such as "," or "!?".
     */
    public static boolean isPunctuation(String token) {
        // An empty token has no letters or digits, so it returns true.
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            if (isLetter(c) || (c >= '0' && c <= '9')) {
                return false;
            }
        }
        return true;
    }


    private static boolean isType105(String typeCode) {
        return isEquals(getTypeCode105(), typeCode);
    }


    public static boolean isTypeInEitherGroupAndNotReadChapter(String typeCode, String sectionInstructions) {
        // The same type group, narrowed by QuestionTypeUtils.isReadChapter on the section
        // instructions; the next method keeps the opposite case.
        return isTypeInEitherGroup(typeCode)
                && !QuestionTypeUtils.isReadChapter(sectionInstructions);
    }


    public static boolean isTypeInEitherGroupAndReadChapter(String typeCode, String sectionInstructions) {
        return isTypeInEitherGroup(typeCode)
                && QuestionTypeUtils.isReadChapter(sectionInstructions);
    }

    public static boolean containsDigit(String c) {
        // True when any digit appears after trimming.
        return isMatch(c, ".*\\d+.*");
    }


    public static float clampScore(float score) {
        // Keeps the score within 0 to 5.
        if (score < 0) {
            return 0.0f;
        } else if (score > 5.0f) {
            return 5.0f;
        }
        return score;
    }


    public static int toIntSafe(Object data_ccps) {
        int retVal = 0;
        try {
            // Parses as a double and truncates toward zero: '3.9' gives 3 and '-2.7' gives -2,
            // while null or text gives 0.
            retVal = Double.valueOf(data_ccps + "").intValue();
        } catch (Exception e) {
        }
        return retVal;
    }


    public static boolean isType88(String typeCode) {
        return isEquals(getTypeCode88(), typeCode);
    }


    public static boolean isType9(String typeCode) {
        return isEquals(getTypeCode9(), typeCode);
    }


    public static boolean isType5(String typeCode) {
        return isEquals(getTypeCode5(), typeCode);
    }


    public static boolean isType8(String typeCode) {
        return isEquals(getTypeCode8(), typeCode);
    }



    /**
     * Fixed type code constants used by the isTypeN checks.
     */
    public static String getTypeCode105() {
        return "105";
    }

    public static String getTypeCode89() {
        return "89";
    }

    private static String getTypeCode88() {
        return "88";
    }

    public static String getTypeCode9() {
        return "9";
    }

    private static String getTypeCode6() {
        return "6";
    }

    public static String getTypeCode5() {
        return "5";
    }

    public static String getTypeCode4() {
        return "4";
    }

    public static String getTypeCode3() {
        return "3";
    }

    public static String getTypeCode120() {
        return "120";
    }

    private static String getTypeCode112() {
        return "112";
    }

    private static String getTypeCode110() {
        return "110";
    }

    private static String getTypeCode109() {
        return "109";
    }

    private static String getTypeCode104() {
        return "104";
    }

    private static String getTypeCode12() {
        return "12";
    }

    private static String getTypeCode119() {
        return "119";
    }

    public static String getTypeCode103() {
        return "103";
    }

    private static String getTypeCode8() {
        return "8";
    }

    private static String getTypeCode127() {
        return "127";
    }

    public static String getTypeCode159() {
        return "159";
    }

    private static String getTypeCode10() {
        return "10";
    }

    private static String getTypeCode1() {
        return "1";
    }

    private static String getTypeCode92() {
        return "92";
    }


    /**
     * 判断两个word是否相等,
     *
     * @param word1
     * @param word2
     * @param ignoreCase 是否忽略大小写
     * @param disableHyphen 是否把"/"本身当作答案（单个字符原样返回，以"//"开头时"/"作为一个答案）
     *
     * 如果不区分大小写，则先将内容转成英文小写，然后再对比
     *
     * 注：有些答案选项有多个答案，使用/号进行分隔，内容的比对仅考虑是否有一个相同的答案选项
     */
    public static boolean matchesWords(String word1, String word2, boolean ignoreCase, boolean disableHyphen) {
        // word2 may hold several answers split by splitAnswers. word1 matches when it has the same
        // number of whitespace-separated words as one answer and each word is equal after
        // trimming, lowercased when ignoreCase is set, so 'Big cat' matches 'big dog/big cat' when
        // ignoreCase is set.
        if (isEmpty(word1) || isEmpty(word2)) {
            return false;
        }

        // 获取word2的所有可能匹配项
        String[] candidates = splitAnswers(word2, disableHyphen);
        // 分割word1为单词数组
        String[] words1 = word1.trim().split("\\s+");

        for (String candidate : candidates) {
            String[] words2 = candidate.trim().split("\\s+");

            // 长度必须相同且大于0
            if (words2.length != words1.length || words2.length <= 0) {
                continue;
            }

            boolean isMatch = true;
            for (int i = 0; i < words2.length; i++) {
                // 根据是否忽略大小写，选择不同的比较方式
                if (ignoreCase ? !TextUtils.equals(words2[i].trim().toLowerCase(), words1[i].trim().toLowerCase())
                        : !TextUtils.equals(words2[i].trim(), words1[i].trim())
                ) {
                    isMatch = false;
                    break;
                }
            }

            if (isMatch) {
                return true;
            }
        }
        return false;
    }


    /**
     * 分割答案字符串
     * @param input 输入字符串（可能包含多个答案，用/分隔）
     * @param disableHyphen 是否把"/"本身当作答案
     * @return 分割后的答案数组
     */
    private static String[] splitAnswers(String input, boolean disableHyphen) {
        if (input == null) {
            return new String[0];
        }
        input = input.trim();

        // Without disableHyphen, a plain '/' split is used, which drops trailing empty parts, so
        // '/' alone yields no answers. With it, '/' stays a single answer and '//a/b' yields '/',
        // 'a', 'b'.
        if (disableHyphen) {
            // 只有一个字符时，直接返回原字符串
            if (input.length() == 1) {
                return new String[]{input};
            }

            // 特殊情况：当输入以"//"开头时
            if (input.startsWith("//")) {
                if (input.length() > 2) {
                    // 将"//xxx"转换为["/", "xxx"]
                    String[] result = input.substring(2).split("/");
                    String[] finalArray = new String[result.length + 1];
                    finalArray[0] = "/";
                    System.arraycopy(result, 0, finalArray, 1, result.length);
                    return finalArray;
                } else {
                    // 字符串只有两个字符"//"时
                    return new String[]{"/"};
                }
            }
        }

        // 默认按"/"分割
        return input.split("/");
    }


    /**
     * 构建录音文件
     * 如果文件名不包含下划线，添加后缀"_1"
     *
     * @param curData
     * @param prefix
     */
    public static File buildRecordFile(ChildPaperItemBean curData, String prefix) {
        // 获取原始文件名
        String fileName = curData.getFileName();

        // 如果文件名中不包含下划线，添加默认后缀
        if (fileName != null && !fileName.contains("_")) {
            // The bean itself is updated, so later reads of its file name see the '_1' suffix. The
            // path becomes prefix + '_' + name, so 'rec' and 'q3' give 'rec_q3_1'.
            fileName += "_1";
            curData.setFileName(fileName);
        }

        // 构建完整的文件路径
        String filePath = prefix + "_" + fileName;

        // 获取WAV文件路径并确保目录存在
        return ensureParentDirectory(filePath);
    }


    /**
     * 获取音频文件
     *
     * @param prefix 文件路径前缀
     * @return WAV文件
     */
    public static File ensureParentDirectory(String prefix) {
        // 获取WAV文件路径
        String filePath = PathUtils.getWavPath(prefix);

        // 创建File对象
        File file = new File(filePath);

        // 确保父目录存在
        File parentDir = file.getParentFile();
        // Missing parent directories are created so that writing to the returned file does not
        // fail for a missing folder; the file itself is not created here.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        return file;
    }


    /**
     * 获取远程xml的本地路径
     *
     * @param curSection 当前节点
     * @return 本地路径
     */
    public static String buildXmlPath(SectionItemBean curSection) {
        // Returns '' when the section is null or its XML URL is not http or https; the section's
        // file name is used as the sub-directory.
        return curSection == null ? "" : buildResPath(curSection.getXmlNetPath(), curSection.getFileName());
    }


    /**
     * 格式化时间
     *
     * @param endTime 结束时间
     */
    public static String formatDeadline(long endTime) {
        String endTimeStr = "";
        // Values of 10 or less are shown as having no time limit; larger values are formatted by
        // TimeUtils and followed by the closed suffix.
        if (endTime <= 10) {
            // 没有时间限制
            endTimeStr = "没有时间限制";
        } else {
            // 格式化时间
            endTimeStr = TimeUtils.formatTime(endTime, "yyyy-MM-dd HH:mm") + "已截止";
        }
        return endTimeStr;
    }

    /**
     * 获取最后一次作业使用时间，及使用的最后一次结果
     *
     * @param myStatus
     */
    public static int[] getLastWorkUseTime(HomeworkInfoRes myStatus) {
        int preUseTime = 0;
        int lastUseTime = 0;
        // 最后一次作业使用时间
        int[] time  = {preUseTime, lastUseTime};
        if (myStatus == null) {
            FileLogUtils.debug("StringUtils", "getPsLastWorkUseTime " + JsonUtils.toJson(time));
            return time;
        }

        HomeworkInfoRes lastInfo = myStatus.getLastComplete();

        // Below 100, the earlier time comes from the last completed record if it is positive, and
        // the current time comes from this record. At exactly 100, the earlier time falls back to
        // this record's own time and the current time is 0; above 100, both stay 0.
        if (myStatus.getComplete() < 100) {
            // 作业没做完，取最后一次作业做完的
            if (lastInfo != null && lastInfo.getUseTime() > 0) {
                preUseTime = lastInfo.getUseTime();
            }
            // 最近一次作业时间的时长
            lastUseTime = myStatus.getUseTime();
        } else if (myStatus.getComplete() == 100) {
            if (lastInfo != null && lastInfo.getUseTime() > 0) {
                preUseTime = lastInfo.getUseTime();
            } else {
                preUseTime = myStatus.getUseTime();
            }
            lastUseTime = 0;
        } else {
            preUseTime = 0;
            lastUseTime = 0;
        }
        // The result is {current, earlier}: complete 60, useTime 120 and a last completed record
        // of 300 give {120, 300}. Null input gives {0, 0}.
        time[0] = lastUseTime;
        time[1] = preUseTime;
        FileLogUtils.debug("StringUtils", "getPsLastWorkUseTime " + JsonUtils.toJson(time));
        return time;
    }

    public static int scoreLevel(int sc) {
        // Bands: below 30 gives 1, 30-49 gives 2, 50-69 gives 3, 70-89 gives 4, and 90 or more
        // gives 5.
        return sc < 30 ? 1 : (sc < 50 ? 2 : (sc < 70 ? 3 : (sc < 90 ? 4 : 5)));
    }

    public static int scoreColor(float scoreLevel) {
        // Values below 0.6, values below 0.8, and all the rest each get their own ARGB constant.
        return scoreLevel < .6f ? 0xFFFF6268 : (scoreLevel < .8f ? 0xFFFEA600 : 0xFF43CB75);
    }
}
