/* Stand-in for the junzz MP3 recorder (see net.junzz.lib.recorder.RecorderFactory). */
package net.junzz.lib.recorder;

import java.io.File;
import java.io.IOException;

public interface Recorder {

    /** Creates the file the next recording goes to. */
    void prepare(File file) throws IOException;

    /** Records on the calling thread until stop() is called. */
    void start();

    /** Ends the recording; the file is complete when this returns. */
    void stop();

    void release();
}
