/*
 * Keeps a display copy of a result's scores and its flattened word list, and matches words from
 * displayed text to those scored words one at a time. setResultBean or setScoreInfo copies the
 * scores and refills the word list. findWord(String) then walks that list with the cursor
 * startWord, searching up to five places either side when the expected word does not match.
 * mNotMapping counts consecutive misses and pulls the cursor back as they build up. Calls must
 * come in text order, and initFindWord resets the cursor before a new pass.
 */
package com.zaltator.secondary.xml;

import com.zaltator.secondary.utils.StorageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * xml数据解析
 *
 */

public class EtsXmlScoreBean implements Serializable{

    private EtsXmlResultBean resultBean; // xml解析
    // 要显示的初始赋值
    private List<EtsXmlWordBean> wordData = new ArrayList<>(); // xml单词
    private float currentScore = 0; // 总分
    private float accuracyScore = 0;  // 准确度
    private float integrityScore = 0; // 完整度
    private float fluencyScore = 0;  //流利度
    private float standardScore = 0; //标准度
    private float stressScore = 0; //重音度
    private boolean open = false;
    private boolean showTranslate = false;
    private boolean showNote = false;
    private boolean webFinish = false; // web界面是否加载完毕
    /**
     * Index in wordData of the word expected next. findWord(String) moves it, and setScoreInfo
     * does not reset it.
     */
    private int startWord = 0; // 单词开始查找点
    /**
     * Number of consecutive findWord(String) misses; a hit sets it back to 0.
     */
    private int mNotMapping = 0; // 没有找到单词,累计单词

    /**
     * Lowercases the text and maps curly single and double quotes to their ASCII forms before any
     * comparison.
     */
    private String normalizeText(String content) {
        String trim = content;
        return trim.toLowerCase().replace("’", "\'").replace("‘", "\'").replace("“", "\"").replace("”", "\"");
    }

    /**
     * Tries offsets 1 to 5 before the cursor first, then 1 to 5 after it, and moves startWord to
     * the first index that matches, so an earlier match wins. With startWord 10, indices 9, 8, 7,
     * 6 and 5 are checked, then 11 to 15. matchWordAt rejects indices outside the list.
     */
    private boolean seekNearbyWord(String content) {
        boolean exists = false;
        int count = 5;
        for (int i = 0; i < count; i++) {
            if (matchWordAt(content, startWord - i - 1)) {
                exists = true;
                startWord = startWord - i - 1;
                return exists;
            }
        }
        for (int i = 0; i < count; i++) {
            if (matchWordAt(content, startWord + i + 1)) {
                exists = true;
                startWord = startWord + i + 1;
                return exists;
            }
        }

        return exists;
    }

    private boolean matchCurrentOrNearby(String content) {
        boolean hasKeyword = matchWordAt(content, startWord);

        if (!hasKeyword) // 寻找其他单词
            hasKeyword = seekNearbyWord(content);

        return hasKeyword;
    }

    /**
     * Trims the word, then removes at most one leading and one trailing character that
     * StorageHelper treats as neither digit nor letter. Finally it removes ASCII and full-width
     * commas. Strings shorter than two characters are only trimmed, and null or empty input gives
     * "".
     */
    private String cleanWordText(String word) {

        if (StorageHelper.isEmpty(word)) {
            return "";
        }
        String tempText = word.trim();
        if (tempText.length() < 2) {
            return tempText.trim();
        } else {

            char charAt = tempText.charAt(0);
            if (!StorageHelper.isIntegerString("" + charAt) && !StorageHelper.isLetter(charAt))
                tempText = tempText.substring(1);

            char charAt2 = tempText.charAt(tempText.length() - 1);
            if (!StorageHelper.isIntegerString("" + charAt2) && !StorageHelper.isLetter(charAt2))
                tempText = tempText.substring(0, tempText.length() - 1);
        }

        return tempText.replaceAll(",", "").replaceAll("，", "");

    }


    /**
     * Scans linearly from position to the end for the first word whose trimmed content equals the
     * processed text. It neither reads nor moves startWord, and returns null when nothing matches
     * or either input is empty.
     */
    public EtsXmlWordBean findWord(int position, String content) {
        String sentence = content;
        if (wordData.isEmpty() || StorageHelper.isEmpty(sentence)) {
            return null;
        }
        sentence = StorageHelper.extractWordLower(sentence);
        sentence = StorageHelper.extractWordLower(sentence);
        EtsXmlWordBean word;
        for (int i = position; i < wordData.size(); i++) {
            word = wordData.get(i);
            if (sentence.trim().equals(word.getContent().trim())) {
                return word;
            }
        }
        return null;
    }

    /**
     * 查找匹配单词.
     * @param currentCheck 当前内容.
     * @return 匹配单词的数组.
     */
    public EtsXmlWordBean[] findWord(String currentCheck) {
        EtsXmlWordBean[] eword = null;
        if (wordData.isEmpty() || StorageHelper.isEmpty(currentCheck)) {
            return eword;
        }

        currentCheck = normalizeText(currentCheck);

        currentCheck = StorageHelper.extractWordLower(currentCheck);
        currentCheck = StorageHelper.extractWordLower(currentCheck);
        if (StorageHelper.isEmpty(currentCheck)) {
            return eword;
        }

        boolean hasKeyword = matchCurrentOrNearby(currentCheck);

        // Tried only after the whole token failed to match. The token is split on the em dash if
        // it contains one, otherwise on '-'. Each piece is matched in turn, advancing the cursor
        // after each hit, and a piece that fails leaves a null slot in the array.
        if (!hasKeyword && (currentCheck.contains("-") || currentCheck.contains("—"))) {
            String[] compoundWords = currentCheck.split("-");
            if (currentCheck.contains("—")) {
                compoundWords = currentCheck.split("—");
            }
            eword = new EtsXmlWordBean[compoundWords.length];
            for (int i = 0; i < compoundWords.length; i++) {
                hasKeyword = matchCurrentOrNearby(compoundWords[i]);
                if (hasKeyword) {
                    eword[i] = wordData.get(startWord);
                    startWord++;
                } else {
                    eword[i] = null;
                }
            }

        }

        // After the compound branch, hasKeyword reflects only the last piece. A partly matched
        // compound can therefore return an array with null slots while still counting as a miss
        // below.
        if (hasKeyword && eword == null) {
            eword = new EtsXmlWordBean[]{wordData.get(startWord)};
        }
        if (!hasKeyword) {
            currentCheck = cleanWordText(currentCheck);
            // On a miss, a cleaned integer token that is above 20 and not a multiple of 10, or
            // above 100, skips one extra word. So 25 and 150 skip, while 30 and 15 do not.
            if (StorageHelper.isIntegerString(currentCheck) && StorageHelper.toFloatSafe(currentCheck) > 20 &&
                    (StorageHelper.toFloatSafe(currentCheck) % 10 != 0 || StorageHelper.toFloatSafe(currentCheck) > 100)) {
                startWord++;
            }
        }

        // Every call moves the cursor at least one step here; on a hit this passes the matched
        // word.
        startWord++;
        if (!hasKeyword) {
            // With k consecutive misses the net move is 2 - k, leaving out the number skip and
            // never going below 0. The first miss advances one word, the second leaves the cursor
            // in place, and the third moves it back one. From 10, three misses give 11, 11, then
            // 10.
            startWord = (startWord - (++mNotMapping)) + 1;
            startWord = Math.max(startWord, 0);
        } else {
            mNotMapping = 0;
        }

        return eword;
    }

    /** 准确度. */
    public float getAccuracyScore() {
        return accuracyScore;
    }

    public int getAccuracyScore100() {
        return this.parseInt100(getAccuracyScore());
    }

    /** 总分 */
    public float getCurrentScore() {
        return currentScore;
    }

    public int getCurrentScore100() {
        return this.parseInt100(currentScore);
    }

    public float getFluencyScore() {
        return fluencyScore;
    }

    public int getFluencyScore100() {
        return this.parseInt100(getFluencyScore());
    }

    public float getIntegrityScore() {
        return integrityScore;
    }

    public int getIntegrityScore100() {
        return this.parseInt100(getIntegrityScore());
    }

    public EtsXmlResultBean getResultBean() {
        return resultBean;
    }

    public float getStandardScore() {
        return standardScore;
    }

    public int getStandardScore100() {
        return this.parseInt100(getStandardScore());
    }

    public int getStartWord() {
        return startWord;
    }

    public float getStressScore() {
        return stressScore;
    }

    public List<EtsXmlWordBean> getWordData() {
        if (wordData == null) {
            wordData = new ArrayList<>();
        }
        return wordData;
    }

    public int getWordSize() {
        return getWordData().size();
    }

    /** 重置单词查找起点 */
    public void initFindWord() {
        startWord = 0;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Returns true when no result has been set, otherwise the result's stored flag.
     */
    public boolean isReject() {
        if (resultBean == null) {
            return true;
        }
        return resultBean.isReject();
    }

    public boolean isShowNote() {
        return showNote;
    }

    public boolean isShowTranslate() {
        return showTranslate;
    }

    public boolean isWebFinish() {
        return webFinish;
    }

    /**
     * True when index lies within wordData and the token equals that word's content. It also
     * matches after dropping a first character, a last character or both that
     * StorageHelper.isLetter rejects; for example "yes," matches yes when the comma is rejected.
     * Single-character tokens need an exact match.
     */
    private boolean matchWordAt(String searchWord, int index) {
        boolean exists = false;
        if (wordData.size() > index && index > -1) {
            String content = wordData.get(index).getContent();

            if (searchWord.equals(content)) {
                exists = true;
            } else {
                if (searchWord.length() > 1) {
                    char charAt = searchWord.charAt(0);
                    if (!StorageHelper.isLetter(charAt) && searchWord.substring(1).equals(content)) {
                        exists = true;
                    }
                    charAt = searchWord.charAt(searchWord.length() - 1);
                    if (!StorageHelper.isLetter(charAt) && searchWord.substring(0, searchWord.length() - 1).equals(content)) {
                        exists = true;
                    }
                    charAt = searchWord.charAt(0);
                    char charAt2 = searchWord.charAt(searchWord.length() - 1);
                    if (!StorageHelper.isLetter(charAt) && !StorageHelper.isLetter(charAt2)
                            && searchWord.substring(1, searchWord.length() - 1).equals(content)) {
                        exists = true;
                    }
                }
            }
        }
        return exists;
    }

    /** 分数转化 */
    public int parseInt100(Object o) {
        return StorageHelper.toPercentScore(o);
    }

    /**
     * Clears the list in place, so a list passed to setWordData or returned earlier by getWordData
     * is emptied too. resultBean, the flags and startWord are kept.
     */
    public void resetScoreInfo() {
        currentScore = 0;
        accuracyScore = 0;
        fluencyScore = 0;
        integrityScore = 0;
        standardScore = 0;
        stressScore = 0;

        if (wordData != null) {
            wordData.clear();
        }
    }

    /**
     * @param accuracyScore 准确度.
     */
    public void setAccuracyScore(float accuracyScore) {
        this.accuracyScore = accuracyScore;
    }

    public void setCurrentScore(float currentScore) {
        this.currentScore = currentScore;
    }

    public void setFluencyScore(float fluencyScore) {
        this.fluencyScore = fluencyScore;
    }

    public void setIntegrityScore(float integrityScore) {
        this.integrityScore = integrityScore;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setResultBean(EtsXmlResultBean resultBean) {
        this.resultBean = resultBean;
        setScoreInfo(resultBean);
    }

    /** 初始化赋值 */
    public void setScoreInfo(EtsXmlResultBean resultBean) {
        // A null result resets scores and words, but the stored resultBean stays null. As a
        // result, setResultBean(null) also makes isReject() return true.
        if (resultBean == null) {
            resetScoreInfo();
            return;
        }
        currentScore = resultBean.getTotalScore();
        accuracyScore = resultBean.getAccuracyScore();
        fluencyScore = resultBean.getFluencyScore();
        integrityScore = resultBean.getIntegrityScore();
        standardScore = resultBean.getStandardScore();
        stressScore = resultBean.getStressScore();
        // The existing list is reused, so references obtained from getWordData see the new words.
        // The scores come already clamped by the result bean, while this class's own setters do
        // not clamp.
        if (wordData != null) {
            wordData.clear();
        } else {
            wordData = new ArrayList<>();
        }
        wordData.addAll(resultBean.getTotalWordData());
    }

    public void setShowNote(boolean showNote) {
        this.showNote = showNote;
    }

    public void setShowTranslate(boolean showTranslate) {
        this.showTranslate = showTranslate;
    }

    public void setStandardScore(float standardScore) {
        this.standardScore = standardScore;
    }
    
    public void setStartWord(int startWord) {
        this.startWord = startWord;
    }

    public void setStressScore(float stressScore) {
        this.stressScore = stressScore;
    }

    public void setWebFinish(boolean webFinish) {
        this.webFinish = webFinish;
    }

    public void setWordData(List<EtsXmlWordBean> wordData) {
        this.wordData = wordData;
    }

}
