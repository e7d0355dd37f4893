/*
 * Case-insensitive string tests that classify question types, play types and local file paths,
 * either by exact name or by suffix; every method returns false for null. Some tests trim
 * surrounding spaces before comparing and the rest do not, so the same padded value can match one
 * test and fail another.
 */
package com.zaltator.secondary.utils;

public class QuestionTypeUtils {
    public static boolean isAudioFile(final String localPath) {
        // Matches the suffix file.audio, so both myfile.audio and file.audio pass, but a.audio
        // does not.
        return localPath != null && localPath.toLowerCase().endsWith("file.audio");
    }

    /**
     * 判断是文字播放类型
     */
    public static boolean isChangeText(String playType) {
        // Trimmed, so " ChangeText " matches.
        return null != playType && "changetext".equals(playType.trim().toLowerCase());
    }

    public static boolean isCheckAnswers(String questionType) {
        // Not trimmed: "check_answers " with a trailing space fails.
        return questionType != null && "check_answers".equals(questionType.toLowerCase());
    }

    public static boolean isChoose(final String questionType) {
        return questionType != null && "choose".equals(questionType.toLowerCase());
    }

    public static boolean isFillInBlanks(String questionType) {
        return questionType != null && "fill_in_the_blanks".equals(questionType.toLowerCase());
    }

    public static boolean isHtmlFile(final String localPath) {
        // Suffix test on the lowered path, so PAGE.HTML matches.
        return localPath != null && localPath.toLowerCase().endsWith(".html");
    }

    public static boolean isListenJudge(String questionType) {
        return questionType != null && "listen_judge".equals(questionType.toLowerCase());
    }

    public static boolean isListeningLyrics(final String questionType) {
        return questionType != null && "listening_lyrics".equals(questionType.toLowerCase());
    }

    public static boolean isPause(String playType) {
        return playType != null && "pause".equals(playType.trim().toLowerCase());
    }

    public static boolean isUserAudio(String localPath) {
        // Whole-value match after trimming, unlike the suffix tests: a path ending in /user.audio
        // does not pass.
        return localPath != null && "user.audio".equals(localPath.trim().toLowerCase());
    }

    public static boolean isPractise(String questionType) {
        return questionType != null && "practise".equals(questionType.toLowerCase());
    }

    /**
     * 是否是 read chapter 这种类型
     */
    public static boolean isReadChapter(String mQuestionType) {
        return mQuestionType != null && "read_chapter".equals(mQuestionType.toLowerCase());
    }

    /**
     * 是否是其他特殊的 read chapter
     */
    public static boolean isReadChapterSpecial(String mQuestionType) {
        // Matches only the exact special value; isReadChapter and isChapterType do not match it.
        return mQuestionType != null && "read_chapter_special".equals(mQuestionType.trim().toLowerCase());
    }

    public static boolean isReadSentence(String mQuestionType) {
        return mQuestionType != null && "read_sentence".equals(mQuestionType.toLowerCase());
    }

    public static boolean isReadWord(String mQuestionType) {
        return mQuestionType != null && "read_word".equals(mQuestionType.toLowerCase());
    }

    public static boolean isRecordFile(final String localPath) {
        return localPath != null && localPath.toLowerCase().endsWith(".record");
    }

    public static boolean isScript(String questionType) {
        return questionType != null && "script".equals(questionType.toLowerCase());
    }

    public static boolean isReadSentenceOrWord(String mQuestionType) {
        // True for read_sentence or read_word, neither of them trimmed.
        return isReadSentence(mQuestionType) || isReadWord(mQuestionType);
    }

    public static boolean isVideoFile(final String localPath) {
        return localPath != null && localPath.toLowerCase().endsWith(".video");
    }

    public static boolean isWait(String playType) {
        // Unlike the other play-type tests, wait is compared without trimming.
        return null != playType && "wait".equals(playType.toLowerCase());
    }

    /**
     * 结束步骤：the flow step that only finishes its item and advances.
     */
    public static boolean isFinishType(String playType) {
        return null != playType && "finish".equals(playType.trim().toLowerCase());
    }

    /**
     * 文字提示步骤：its file name "viewpng'text'" carries the text shown.
     */
    public static boolean isViewPngType(String playType) {
        return null != playType && "viewpng".equals(playType.trim().toLowerCase());
    }

    /**
     * A step that plays sound only: an audio file, or a video whose fileparams is "1".
     */
    public static boolean matchesAudio(String playType, String fileParams) {
        // playType goes through the path-suffix helpers, so a value ending in file.audio matches,
        // as does one ending in .video when fileParams is exactly "1".
        return isAudioFile(playType) || (isVideoFile(playType) && "1".equals(fileParams));
    }

    public static boolean isChapterType(String questionType) {
        // Untrimmed match of read_chapter, simple_expression or topic; read_chapter_special is not
        // included.
        return null != questionType && ("read_chapter".equals(questionType.toLowerCase())
                || "simple_expression".equals(questionType.toLowerCase())
                || "topic".equals(questionType.toLowerCase()));
    }

    public static boolean isHtmlOrVideoFile(String localPath, String showType) {
        // HTML always counts; a video counts unless showType is exactly "1", including when
        // showType is null.
        return isHtmlFile(localPath) || (isVideoFile(localPath) && (!"1".equals(showType)));

    }
}
