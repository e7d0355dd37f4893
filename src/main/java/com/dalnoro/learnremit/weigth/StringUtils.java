package com.dalnoro.learnremit.weigth;

import android.webkit.WebView;

import com.dalnoro.learnremit.util.FtFdTypeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Text helpers: link parameters, phone numbers, question-type names, Chinese numerals and the
 * HTML of questions shown in web views.
 */
public class StringUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    /**
     * The parameters of a link or query ("a=1&amp;b=2", with or without the part up to "?"); empty
     * when there are none.
     */
    public static Map<String, String> urlSplit(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return params;
    }

    /** Whether the text is a mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** The phone number with its middle four digits hidden (138****5678); others unchanged. */
    public static String changPhoneNumber(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** The name of a question type. */
    public static String getPatternName(int stemType) {
        return FtFdTypeUtil.getFtfdStem(stemType);
    }

    /** The number in Chinese numerals (12 as 十二, 105 as 一百零五), up to 9999. */
    public static String numberToChinese(int number) {
        if (number < 0 || number > 9999) {
            return String.valueOf(number);
        }
        if (number == 0) {
            return DIGITS[0];
        }
        String text = String.valueOf(number);
        StringBuilder chinese = new StringBuilder();
        boolean zeroPending = false;
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            if (digit == 0) {
                zeroPending = true;
                continue;
            }
            if (zeroPending) {
                chinese.append(DIGITS[0]);
                zeroPending = false;
            }
            chinese.append(DIGITS[digit]).append(UNITS[text.length() - 1 - i]);
        }
        if (number >= 10 && number < 20) {
            chinese.deleteCharAt(0);
        }
        return chinese.toString();
    }

    /** The text with the first place of the sentence marked (for the sentence being read). */
    public static String addTagsAroundString(String text, String sentence) {
        int at = text == null || sentence == null || sentence.isEmpty() ? -1 : text.indexOf(sentence);
        if (at < 0) {
            return text;
        }
        return text.substring(0, at) + "<span style=\"color:#39BCD3\">" + sentence + "</span>"
                + text.substring(at + sentence.length());
    }

    /** Shows question HTML in the web view, images fitted to its width. */
    public static void loadUrlData(WebView webView, String html) {
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}body{margin:0;word-wrap:break-word;}</style></head><body>"
                + (html == null ? "" : html) + "</body></html>";
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    /** Shows a follow-read text (plain text whose lines are kept) in the web view. */
    public static void loadUrlFollowData(WebView webView, String text) {
        loadUrlData(webView, text == null ? null : text.replace("\n", "<br/>"));
    }
}
