/* Stand-in for the chivox speech-evaluation engine (see com.chivox.aiengine.Engine): where a session's audio comes from. */
package com.chivox.aiengine;

import java.io.File;

public abstract class AudioSrc {

    /** The microphone, recorded into saveFile (a WAV file) while the session runs. */
    public static class InnerRecorder extends AudioSrc {

        public final RecordParam recordParam = new RecordParam();

        public static class RecordParam {
            public int sampleBytes = 2;
            public int sampleRate = 16000;
            public File saveFile;
        }
    }
}
