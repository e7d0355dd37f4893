/*
 * Stand-in for the junzz MP3 recorder (see RecorderFactory): records 16-bit mono PCM from the
 * microphone into a WAV file. Reads are paced to the wall clock, so a source that answers at once (as
 * under Robolectric) still gives as many samples per second as the rate.
 */
package net.junzz.lib.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PcmRecorder implements Recorder {

    private static final int HEADER = 44;

    private final int sampleRate;
    private RandomAccessFile out;
    private CountDownLatch finished;
    private boolean recording;
    private volatile boolean stopRequested;

    public PcmRecorder(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public synchronized void prepare(File file) throws IOException {
        out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        out.write(new byte[HEADER]);
        finished = new CountDownLatch(1);
        recording = false;
        stopRequested = false;
    }

    @Override
    public void start() {
        CountDownLatch done;
        synchronized (this) {
            if (out == null || stopRequested) {
                return;
            }
            recording = true;
            done = finished;
        }
        // reads of a tenth of a second
        byte[] chunk = new byte[sampleRate / 10 * 2];
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(chunk.length * 2,
                AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
        try {
            record.startRecording();
            long begin = System.nanoTime();
            long bytes = 0;
            while (!stopRequested) {
                int read = record.read(chunk, 0, chunk.length);
                if (read <= 0) {
                    break;
                }
                out.write(chunk, 0, read);
                bytes += read;
                long ahead = bytes * 1000 / (sampleRate * 2L) - (System.nanoTime() - begin) / 1_000_000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                record.stop();
            }
            record.release();
            finish();
            done.countDown();
        }
    }

    @Override
    public void stop() {
        CountDownLatch done;
        synchronized (this) {
            stopRequested = true;
            if (!recording) {
                finish();
                return;
            }
            done = finished;
        }
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void release() {
        stop();
    }

    /** Writes the WAV header for the samples recorded and closes the file. */
    private synchronized void finish() {
        if (out == null) {
            return;
        }
        try {
            long data = out.length() - HEADER;
            out.seek(0);
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes((int) (data + 36)));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(sampleRate));
            out.writeInt(Integer.reverseBytes(sampleRate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes((int) data));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        out = null;
    }
}
