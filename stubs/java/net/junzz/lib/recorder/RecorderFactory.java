/*
 * Stand-in for the junzz MP3 recorder (net.junzz.lib:recorder, not served by any registry): the
 * microphone, with only the members this app calls. It records through Android's AudioRecord
 * (which Robolectric's ShadowAudioRecord can feed) into 16-bit mono PCM at 32 kHz, the rate the app
 * declares for these files, in a WAV container: no MP3 encoder is served, and the file keeps the
 * name the app gives it.
 */
package net.junzz.lib.recorder;

public class RecorderFactory {

    public Recorder newRecorder(String type) {
        if (!"MP3".equals(type)) {
            throw new IllegalArgumentException("No recorder for " + type);
        }
        return new PcmRecorder(32000);
    }
}
