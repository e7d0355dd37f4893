/*
 * Turns scored text into HTML in which each word is colored by its score out of 5: below 0.6 of
 * full marks #FF6268, below 0.8 #FEA600, otherwise #43CB75. colorText walks space-separated
 * segments through highlightWords and appendWordScore, matching words in order against the bean's
 * word list with a moving index, so repeated words pair with successive entries. formatScoreText
 * instead walks tags and role_talk blocks with splitTag and findRoleTalkAt, lets the bean look
 * words up through findWord, and returns a quoted string with inner double quotes escaped.
 */
package com.zaltator.secondary.utils;

import android.text.TextUtils;

import com.zaltator.secondary.model.bean.RoleBean;
import com.zaltator.secondary.xml.EtsXmlScoreBean;
import com.zaltator.secondary.xml.EtsXmlWordBean;

import java.util.ArrayList;
import java.util.List;

public class ScoreHtmlHelper {

    /**
     * When reject is true, the whole string becomes #FF6268. A null bean makes the whole string
     * #43CB75. Otherwise each word is colored and single quotes are left unescaped.
     */
    public static String colorText(String str, EtsXmlScoreBean bean, boolean reject) {
        if (reject) {
            return "<span style='color:#FF6268'>" + str + "</span>";
        } else if (bean == null) {
            return "<span style='color:#43CB75'>" + str + "</span>";
        } else {
            return highlightWords(str, bean, false, true);
        }
    }

    /**
     * Returns str unchanged when it is empty or bean is null. Otherwise the normalized text is
     * scanned by index: a position inside a role_talk block copies the whole block verbatim and
     * jumps past its end, otherwise splitTag yields a leading tag, a word and the next index, and
     * the word gets a font color from wrapWordFont.
     */
    public static String formatScoreText(String str, EtsXmlScoreBean bean) {
        if (StorageHelper.isEmpty(str) || bean == null) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        String normalizeText = normalizeText(str);
        // Called once before the scan, ahead of every findWord and setStartWord call that
        // wrapWordFont makes.
        bean.initFindWord();
        List<RoleBean> findRoleTalks = findRoleTalks(normalizeText);
        int i = 0;
        while (i < normalizeText.length()) {
            String[] findRoleTalkAt = findRoleTalkAt(normalizeText, findRoleTalks, i);
            if (findRoleTalkAt != null) {
                String roleTalk = findRoleTalkAt[0];
                i = StorageHelper.toIntSafe(findRoleTalkAt[1]);
                sb.append(roleTalk);
                sb.append(" ");
            } else {
                String[] splitTag = splitTag(normalizeText, i);
                if (splitTag == null) {
                    i++;
                } else {
                    i = StorageHelper.toIntSafe(splitTag[2]);
                    if (!StorageHelper.isEmpty(splitTag[0])) {
                        sb.append(splitTag[0]);
                    }
                    if (!StorageHelper.isEmpty(splitTag[1])) {
                        sb.append(wrapWordFont(splitTag[1], bean));
                    }
                }
            }
        }
        return "\"" + sb.toString().replace("\"", "\\\"") + "\"";
    }

    /**
     * Splits the text on spaces and scores one segment at a time. Tags stay in segment but are
     * kept out of the word that gets matched, and '∙' is kept in the output but not in the word.
     * For example, "<b>cat</b> dog" first scores segment "<b>cat</b> " with word "cat". When keepQuotes
     * is false, single quotes in the result are backslash-escaped.
     */
    private static String highlightWords(String str, EtsXmlScoreBean bean, boolean wrapWholeSegment, boolean keepQuotes) {
        // Drops line breaks that are followed by a space before segmenting; any remaining CR and
        // LF characters are stripped from the output at the end.
        String replaceAll = str.replaceAll("\n ", "").replaceAll("\r ", "")
                .replaceAll("\r\n ", "");
        StringBuffer stringBuffer = new StringBuffer();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int wordIndex = 0;
        // segment keeps the raw text including tags, sb only the plain word characters
        String segment = "";
        while (i < replaceAll.length()) {
            char charAt = replaceAll.charAt(i);
            // A space closes the segment with the space included and scores it against the plain
            // word gathered in sb; both then restart empty.
            if (charAt == ' ') {
                i++;
                segment = segment + " ";
                if (!StorageHelper.isEmpty(segment)) {
                    wordIndex = appendWordScore(segment, bean, sb.toString(), stringBuffer, wordIndex, wrapWholeSegment);
                    sb = new StringBuilder();
                    segment = "";
                }
            } else if (charAt == '<') {
                // A complete tag goes into segment only, never into the word; an unclosed '<' is
                // treated as an ordinary character.
                int indexOf = replaceAll.indexOf(">", i + 1);
                if (indexOf != -1) {
                    segment = segment + replaceAll.substring(i, indexOf + 1);
                    i = indexOf + 1;
                } else {
                    segment = segment + charAt;
                    sb.append(charAt);
                    i++;
                }
            } else if (charAt == '∙') {
                i++;
                segment = segment + charAt;
            } else {
                i++;
                segment = segment + charAt;
                sb.append(charAt);
            }
        }
        // Scores the trailing segment that had no closing space; its returned index is not needed
        // afterwards.
        if (!StorageHelper.isEmpty(segment)) {
            appendWordScore(segment, bean, sb.toString(), stringBuffer, wordIndex, wrapWholeSegment);
        }
        // The colorblack and colorblue classes become inline bold styles, and CR and LF are
        // removed.
        String stringBuffer2 = stringBuffer.toString()
                .replaceAll("class=\"colorblack\"", "style=\"font-weight:bold;\"")
                .replaceAll("class=\"colorblue\"", "style=\"font-weight:bold;\"")
                .replaceAll("\\n", "").replaceAll("\\r", "");
        return !keepQuotes ? stringBuffer2.replaceAll("'", "\\\\'") : stringBuffer2;
    }

    /**
     * Returns start and exclusive end offsets of each role_talk block, the end including the
     * closing tag. Text without the opening tag, or an opening tag with no closing one, stops the
     * search, and an exception returns the blocks found so far.
     */
    private static List<RoleBean> findRoleTalks(String str) {
        ArrayList arrayList = new ArrayList();
        if (str == null || TextUtils.isEmpty(str) ||
                !str.contains("<role_talk>")) {
            return arrayList;
        }
        ArrayList arrayList2 = new ArrayList<>();
        try {
            int length = str.length();
            int i = 0;
            for (int i2 = 0; i2 < length; i2++) {
                RoleBean roleBean = new RoleBean();
                String substring = str.substring(i);
                int indexOf = substring.indexOf("<role_talk>");
                if (indexOf > -1) {
                    int indexOf2 = substring.indexOf("</role_talk>", indexOf);
                    if (indexOf2 > -1) {
                        roleBean.setStartIndex(indexOf + i);
                        // 12 is the length of "</role_talk>"
                        roleBean.setEndIndex(i + indexOf2 + 12);
                        arrayList2.add(roleBean);
                        i += indexOf2;
                    } else {
                        return arrayList2;
                    }
                } else {
                    return arrayList2;
                }
            }
            return arrayList2;
        } catch (Exception e) {
            e.printStackTrace();
            return arrayList2;
        }
    }

    /**
     * Looks forward from wordIndex for the first bean word equal to the extracted word, lowercased
     * and without '∙', skipping unmatched entries. A match colors the segment and returns the
     * index after it; no match appends the segment in #43CB75 and keeps wordIndex. Example: words
     * [a, big, cat], wordIndex 0 and word "big" match index 1 and return 2, so "a" can no longer
     * match later.
     */
    private static int appendWordScore(String segment, EtsXmlScoreBean bean, String word,
                                       StringBuffer stringBuffer, int wordIndex,
                                       boolean wrapWholeSegment) {
        if (bean == null || bean.getWordSize() == 0) {
            stringBuffer.append("<span style=\"color:#43CB75;\">" + segment + "</span>");
            return wordIndex;
        }
        if (bean.getWordSize() <= wordIndex || StorageHelper.isEmpty(segment) ||
                StorageHelper.isEmpty(word)) {
            stringBuffer.append("<span style=\"color:#43CB75;\">" + segment + "</span>");
            return wordIndex;
        }
        String extractWord = StorageHelper.extractWord(word).trim();
        String lowerWord = extractWord.toLowerCase().replace("∙", "");
        int i = 0;
        for (int index = wordIndex; index < bean.getWordSize(); index++) {
            EtsXmlWordBean etsXmlWordBean = bean.getWordData().get(index);
            if (lowerWord.equals(etsXmlWordBean.getContent().toLowerCase().trim())) {
                String color = "#43CB75";
                wordIndex = index + 1;
                // Scores are on a 0 to 5 scale; for example 3.5 gives 0.7, which selects #FEA600.
                float c = StorageHelper.toFloatTwoDecimals(etsXmlWordBean.getScore() / 5.0f);
                if (c < 0.6f) {
                    color = "#FF6268";
                } else if (c < 0.8f) {
                    color = "#FEA600 ";
                }
                // When wrapWholeSegment is true, the whole segment, tags included, is wrapped.
                // Otherwise only the word itself is wrapped, and only when it appears between
                // spaces. replace wraps every occurrence inside the segment.
                if (wrapWholeSegment) {
                    segment = "<span style=\"color:" + color + ";\">" + segment + "</span>";
                } else if (!segment.contains(" " + extractWord + " ")) {
                    segment = "<span style=\"color:" + color + ";\">" + segment + "</span>";
                } else {
                    segment = segment.replace(extractWord, "<span style=\"color:" + color + ";\">" + extractWord + "</span>");
                }
                stringBuffer.append(segment);
                i = 1;
                break;
            }
        }
        if (i == 0) {
            stringBuffer.append("<span style=\"color:#43CB75;\">" + segment + "</span>");
        }
        return wordIndex;
    }

    /**
     * Returns the block text containing position i and its exclusive end offset as a string, which
     * the caller parses with toIntSafe; null when i lies in no block.
     */
    private static String[] findRoleTalkAt(String str, List<RoleBean> list, int i) {
        try {
            if (TextUtils.isEmpty(str) || list == null || list.size() <= 0) {
                return null;
            }
            for (RoleBean roleBean : list) {
                int startIndex = roleBean.getStartIndex();
                int endIndex = roleBean.getEndIndex();
                if (i >= startIndex) {
                    if (i < endIndex) {
                        return new String[]{str.substring(startIndex, endIndex), "" + endIndex};
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes one leading and one trailing line break, converts curly single quotes to plain
     * apostrophes and trims the rest.
     */
    private static String normalizeText(String str) {
        if (str.startsWith("\n")) {
            str = str.substring(1);
        }
        if (str.startsWith("\r")) {
            str = str.substring(1);
        }
        if (str.startsWith("\r\n")) {
            str = str.substring(2);
        }
        if (str.endsWith("\n")) {
            str = str.substring(0, str.length() - 1);
        }
        if (str.endsWith("\r")) {
            str = str.substring(0, str.length() - 1);
        }
        if (str.endsWith("\r\n")) {
            str = str.substring(0, str.length() - 2);
        }
        return str.replaceAll("’", "'").replaceAll("‘", "'").trim();
    }

    /**
     * Reads one token from i: an optional leading tag, then characters up to a space or the next
     * '<'. A space is consumed, a '<' is left for the next call, and an unclosed '<' counts as a
     * word character. Example: at 0 in "<b>cat</b> dog" it returns {"<b>", "cat", "6"}, and the
     * next call returns {"</b>", "", "11"}.
     */
    private static String[] splitTag(String str, int i) {
        String leadingTag;
        if (str.length() < i) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String tag = null;
        while (true) {
            if (i >= str.length()) {
                leadingTag = tag;
                break;
            }
            char charAt = str.charAt(i);
            if (charAt == '<') {
                if (tag != null || sb.length() > 0) {
                    leadingTag = tag;
                    break;
                }
                int indexOf = str.indexOf(">", i + 1);
                if (indexOf > -1 && indexOf < str.length()) {
                    tag = str.substring(i, indexOf + 1);
                    i = indexOf + 1;
                    continue;
                }
            } else if (charAt == ' ') {
                i++;
                leadingTag = tag;
                break;
            }
            sb.append(charAt);
            i++;
        }
        return new String[]{leadingTag, sb.toString(), "" + i};
    }

    /**
     * Punctuation is always #43CB75 and advances the bean's start word by its length, halved with
     * integer division when it contains a comma, so ",," advances by 1. A token starting with a
     * letter or longer than one character is scored by averaging the non-null findWord scores
     * through scoreColor out of 5; anything else, or no scored match, is #FF6268.
     */
    private static String wrapWordFont(String str, EtsXmlScoreBean bean) {
        if (StorageHelper.isPunctuation(str)) {
            int length = str.length();
            if (str.contains(",") || str.contains("，")) {
                length /= 2;
            }
            bean.setStartWord(bean.getStartWord() + length);
            return "<font color='#43CB75'>" + str + " </font>";
        }
        if (StorageHelper.isLetter(str.charAt(0)) || str.length() > 1) {
            EtsXmlWordBean[] words = bean.findWord(str);
            if (words != null && words.length > 0) {
                float score = 0.0f;
                int length2 = 0;
                for (EtsXmlWordBean etsXmlWordBean : words) {
                    if (etsXmlWordBean != null) {
                        score += etsXmlWordBean.getScore();
                        length2++;
                    }
                }

                if (length2 > 0) {
                    return "<font color='" + scoreColor("" + (score / length2), 5.0f) + "'>" + str + " </font>";
                }
            }
        }
        return "<font color='#FF6268'>" + str + " </font>";
    }

    /**
     * Parses str, divides by scoreFullMark and reduces to two decimals; for example "4" out of 5
     * gives 0.8, so #43CB75, while "3.9" gives 0.78, so #FEA600. A non-positive full mark returns
     * #FF6268.
     */
    public static String scoreColor(String str, float scoreFullMark) {
        if (scoreFullMark <= 0.0f) {
            return "#FF6268";
        }
        float score = StorageHelper.toFloatSafe(str);
        double value = StorageHelper.toFloatTwoDecimals(score / scoreFullMark);
        return (value < 0.6d) ? "#FF6268" : (value < 0.8d) ? "#FEA600 " : "#43CB75";
    }
}
