package com.dalnoro.learnremit.weigth.chivox;

/**
 * The speech-evaluation core types the practice screen asks for.
 */
public class Config {

    /** Reading a passage aloud, scored word by word (follow-reading, stem type 8). */
    public static final String CoreTypePred = "en.pred.score";
    /** Reading aloud in an exam (stem types 5, 18, 19). */
    public static final String CortypePredExam = "en.pred.exam";
    /** Answering a spoken situation with keywords and reference answers (stem types 6, 20). */
    public static final String CortypeScneExam = "en.scne.exam";
}
