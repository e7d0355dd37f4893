/*
 * Turns a scoring result file into an EtsXmlResultBean that holds overall scores, sentences and
 * their scored words. parseFile first reads the whole file as UTF-8 text and trims it to the
 * xml_result element, rewriting the file when anything was cut. It then runs an Android pull
 * parser over the file on disk. Start tags drive the build: rec_paper creates the bean, and later
 * tags add attributes, sentences and words to it through the shared instance fields. When parsing
 * throws or yields no sentence, regex lookups on the trimmed text fill a bare bean with the total
 * score, the reject flag and the exception info instead.
 */
package com.zaltator.secondary.xml;

import android.util.Xml;

import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StorageHelper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class EtsXmlResultParser {

    /**
     * Set by parseFile for one parse, read by the parse helpers and set back to null at its end.
     * Because parser, resultBean and the attribute fields live on the instance, one instance
     * handles one parse at a time.
     */
    private XmlPullParser parser;
    /**
     * Bean under construction. It stays null until a rec_paper tag is seen, so the null guards in
     * the helpers drop any attributes, sentences or words met before it.
     */
    private EtsXmlResultBean resultBean;
    /**
     * Scratch slots reused by every attribute loop; between calls they hold only the last
     * attribute read.
     */
    private String attrName;
    private String attrValue;

    public static EtsXmlResultParser create() {
        return new EtsXmlResultParser();
    }

    /**
     * Copies recognised attributes of the current start tag onto the bean and skips unknown names.
     * It runs for rec_paper and again for read_word or read_chapter, so a later tag's value
     * overwrites an earlier one of the same name. total_score keeps full float precision, while
     * the other scores are rounded to two places by parseScore.
     */
    private void parseResultAttributes() {
        if (resultBean == null) return;

        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            attrName = parser.getAttributeName(i);
            attrValue = parser.getAttributeValue(i);

            if ("content".equals(attrName)) {
                resultBean.setContent(attrValue);
            } else if ("total_score".equals(attrName)) {
                resultBean.setTotalScore(toFloat(attrValue));
            } else if ("accuracy_score".equals(attrName)) {
                resultBean.setAccuracyScore(parseScore(attrValue));
            } else if ("fluency_score".equals(attrName)) {
                resultBean.setFluencyScore(parseScore(attrValue));
            } else if ("integrity_score".equals(attrName)) {
                resultBean.setIntegrityScore(parseScore(attrValue));
            } else if ("standard_score".equals(attrName)) {
                resultBean.setStandardScore(parseScore(attrValue));
            } else if ("stress_score".equals(attrName)) {
                resultBean.setStressScore(parseScore(attrValue));
            } else if ("is_rejected".equals(attrName)) {
                // Only the exact lowercase text true sets the flag; any other value, including
                // TRUE, sets it to false.
                resultBean.setReject("true".equals(attrValue));
            } else if ("except_info".equals(attrName)) {
                resultBean.setExceptInfo(attrValue);
            }
        }
    }

    /**
     * Appends a new sentence even when it has no content attribute, so later word tags still
     * attach to it; the loop stops at the first content attribute.
     */
    private void parseSentence() {
        if (resultBean == null) return;

        EtsXmlResultBean.XmlSentenceBean sentenceBean = new EtsXmlResultBean.XmlSentenceBean();
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            attrName = parser.getAttributeName(i);
            attrValue = parser.getAttributeValue(i);

            if ("content".equals(attrName)) {
                sentenceBean.setContent(attrValue);
                break;
            }
        }
        resultBean.getSentenceData().add(sentenceBean);
    }

    /**
     * Builds a word from its content, dp_message and total_score attributes and attaches it to the
     * most recently added sentence. Words that the bean's isValidData rejects, and words that
     * appear before any sentence, are discarded.
     */
    private void parseWord() {
        if (resultBean == null) return;

        EtsXmlWordBean wordBean = new EtsXmlWordBean();
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            attrName = parser.getAttributeName(i);
            attrValue = parser.getAttributeValue(i);

            if ("content".equals(attrName)) {
                wordBean.setContent(attrValue);
            } else if ("dp_message".equals(attrName)) {
                wordBean.setDpMessage(attrValue);
            } else if ("total_score".equals(attrName)) {
                wordBean.setScore(parseScore(attrValue));
            }
        }

        if (wordBean.isValidData()) {
            EtsXmlResultBean.XmlSentenceBean sentenceBean = resultBean.getLastSentence();
            if (sentenceBean != null) {
                sentenceBean.getWordData().add(wordBean);
            }
        }
    }

    /**
     * Returns null only when the path is empty, the file is missing or empty, or reading it fails.
     * Otherwise it returns a bean, falling back to regex values when XML parsing throws or finds
     * no sentence.
     */
    public EtsXmlResultBean parseFile(String filePath) {
        String content = readFile(filePath);
        content = extractXmlResult(content, filePath);
        if (content == null || content.length() == 0) {
            return null;
        }

        // The pull parser reads the file from disk rather than the trimmed string, so it relies on
        // extractXmlResult having already rewritten the file with the trimmed text.
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        // Reset so that a bean from an earlier call on this instance cannot leak into this result.
        resultBean = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            parser = Xml.newPullParser();
            parser.setInput(fis, "UTF-8");

            int event = parser.getEventType();
            // Only START_TAG events are handled; text, end tags and other events just advance the
            // parser.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if ("rec_paper".equals(tagName)) {
                            resultBean = new EtsXmlResultBean();
                            parseResultAttributes();
                        } else if ("read_word".equals(tagName) || "read_chapter".equals(tagName)) {
                            parseResultAttributes();
                        } else if ("sentence".equals(tagName)) {
                            parseSentence();
                        } else if ("word".equals(tagName)) {
                            parseWord();
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Any parse error discards the partial result, so the raw-text fallback below builds
            // the bean instead.
            e.printStackTrace();
            resultBean = null;
            logError("parserXml exception path = " + filePath, e);
        } finally {
            closeQuietly(fis);
        }

        logResultBean(resultBean);

        // Without parsed sentences, fall back to reading the attributes straight from the raw text
        if (resultBean == null || resultBean.getSentenceData().size() == 0) {
            resultBean = new EtsXmlResultBean();
            resultBean.setTotalScore(findTotalScore(content));
            resultBean.setReject(findIsReject(content));
            resultBean.setExceptInfo(findExceptInfo(content));
        }

        parser = null;
        return resultBean;
    }

    /**
     * Accepts null and swallows IOException after printing it, so cleanup in finally blocks never
     * throws it.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 for null or for text that Float.parseFloat rejects, such as abc; 87.5 comes back
     * as 87.5 with no rounding.
     */
    private float toFloat(String value) {
        if (value == null) return 0f;
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0f;
        }
    }

    private void logError(String message, Throwable t) {
        FileLogUtils.logWithStack("EtsXmlResultParser", message, t);
    }

    private void logMessage(String message) {
        FileLogUtils.debug("EtsXmlResultParser", message);
    }

    /**
     * Replaces the file at filePath with content, and an empty or null path does nothing. Failures
     * to create directories, delete or rename are only logged and are not reported to the caller.
     */
    private void writeFile(String content, String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return;
        }

        File file = new File(filePath);

        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            logMessage("saveFileStr mkdir false");
        }

        // The trimmed text is written to a temporary file first, then the old file is removed so
        // the trimmed text fully replaces it. A failed delete is only logged.
        File tmpFile = new File(filePath + ".tmp");
        FileWriter fw = null;
        try {
            fw = new FileWriter(tmpFile);
            fw.write(content);
            // Closed before the rename so that all the text reaches the temporary file;
            // closeQuietly in finally covers the error path.
            fw.close();
            if (file.exists() && !file.delete()) {
                logMessage("saveFileStr delete file false");
            }
            if (!tmpFile.renameTo(file)) {
                logMessage("saveFileStr rename file false");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the partial temporary file is removed, and the original file has
            // not yet been deleted, so it stays as it was.
            tmpFile.delete();
        } finally {
            closeQuietly(fw);
        }
    }

    /**
     * Debug-logs the parsed bean: a header with the content and the scores, leaving out any score
     * equal to 0, then one line per sentence listing its [word,score] pairs.
     */
    private void logResultBean(EtsXmlResultBean xmlBean) {
        if (xmlBean == null) {
            logMessage("xmlBean is null");
            return;
        }

        List<EtsXmlResultBean.XmlSentenceBean> sentenceList = xmlBean.getSentenceData();
        if (sentenceList.size() == 0) {
            logMessage("xmlBean sentenceSize == 0");
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("\n********** [").append(xmlBean.getContent()).append("]");
        sb.append("\n********** [totalScore = ").append(xmlBean.getTotalScore());
        sb.append(" , exceptInfo = ").append(xmlBean.getExceptInfo());
        sb.append(" , reject = ").append(xmlBean.isReject());
        if (0.0f != xmlBean.getAccuracyScore()) {
            sb.append(" , accuracy = ").append(xmlBean.getAccuracyScore());
        }
        if (0.0f != xmlBean.getFluencyScore()) {
            sb.append(" , fluency = ").append(xmlBean.getFluencyScore());
        }
        if (0.0f != xmlBean.getIntegrityScore()) {
            sb.append(" , integrity = ").append(xmlBean.getIntegrityScore());
        }
        if (0.0f != xmlBean.getStandardScore()) {
            sb.append(" , standard = ").append(xmlBean.getStandardScore());
        }
        if (0.0f != xmlBean.getStressScore()) {
            sb.append(" , stress = ").append(xmlBean.getStressScore());
        }
        sb.append("]");

        for (EtsXmlResultBean.XmlSentenceBean sentenceBean : sentenceList) {
            sb.append("\n********** ");
            for (EtsXmlWordBean wordBean : sentenceBean.getWordData()) {
                sb.append("[").append(wordBean.getContent()).append(",").append(wordBean.getScore()).append("]");
            }
        }

        logMessage("xmlBean toString = " + sb.toString());
    }

    /**
     * Reads the whole file in 2048-byte chunks and decodes once at the end, so a multi-byte UTF-8
     * character split across chunks still decodes correctly. Returns null for an empty path, a
     * missing file or an IO error.
     */
    private String readFile(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        String result = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();

            byte[] buffer = new byte[2048];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }

            byte[] data = bos.toByteArray();
            result = new String(data, StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            logError("xmlFile FileNotFoundException path = " + filePath, e);
        } catch (IOException e) {
            e.printStackTrace();
            logError("xmlFile IOException path = " + filePath, e);
        } finally {
            closeQuietly(fis);
            closeQuietly(bos);
        }

        return result;
    }

    // Cuts away anything outside the xml_result element and rewrites the file if it changed
    private String extractXmlResult(String content, String filePath) {
        if (content == null || content.length() == 0) {
            return null;
        }

        String startTag = "<xml_result>";
        String endTag = "</xml_result>";
        boolean needWrite = false;

        // Trims only when the start tag is found past position 0; a missing tag (-1) or one at the
        // very start leaves the text as it is.
        int start = content.indexOf(startTag);
        if (start > 0) {
            content = content.substring(start);
            needWrite = true;
        }

        // Uses the last end tag and keeps it. For junk<xml_result>a</xml_result>x the start trim
        // leaves 27 characters, the end tag sits at 13, end becomes 26 and the trailing x is cut.
        int end = content.lastIndexOf(endTag);
        if (end > 0) {
            end += endTag.length();
            if (end != content.length()) {
                content = content.substring(0, end);
                needWrite = true;
            }
        }

        // The file is rewritten only if something was cut, so a file that already holds just the
        // element is not touched.
        if (needWrite) {
            writeFile(content, filePath);
        }

        return content;
    }

    /**
     * Compares the first is_rejected value in the text with true through StorageHelper.isEquals; a
     * missing attribute reaches it as an empty string.
     */
    public boolean findIsReject(String str) {
        String isReject = findAttribute(str, "is_rejected");
        logMessage("findIsReject isRejected = " + isReject);
        return StorageHelper.isEquals("true", isReject);
    }

    /**
     * Takes the first total_score in the text, whichever element it belongs to, and passes it
     * through StorageHelper's toFloatSafe and clampScore.
     */
    public float findTotalScore(String content) {
        String totalScore = findAttribute(content, "total_score");
        logMessage("findTotalScore totalScore = " + totalScore);
        float score = StorageHelper.toFloatSafe(totalScore);
        return StorageHelper.clampScore(score);
    }

    /**
     * Rounds to two decimals half-up after widening the float to its exact binary value. For
     * example, 85.456 gives 85.46, and 0.125, which is exact in binary, rounds up to 0.13. Null or
     * unparseable text gives 0.
     */
    private float parseScore(String value) {
        if (value == null) return 0f;
        try {
            float v = Float.parseFloat(value + "");
            BigDecimal bd = new BigDecimal(v);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bd.floatValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String findExceptInfo(String content) {
        String exceptInfo = findAttribute(content, "except_info");
        logMessage("findExceptInfo exceptInfo = " + exceptInfo);
        return exceptInfo;
    }

    /**
     * Finds name="value" with a regex and returns the value of the first match, or an empty string
     * when the text is empty or nothing matches. The value must contain no whitespace, so
     * except_info="a b" is not found, and attrName goes into the pattern unescaped.
     */
    public static String findAttribute(String content, String attrName) {
        if (StorageHelper.isEmpty(content)) {
            return "";
        }

        try {
            Pattern pattern = Pattern.compile(attrName + "=\"([\\S]*)\"");
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                return matcher.group(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
