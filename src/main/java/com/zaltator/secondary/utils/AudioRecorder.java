/*
 * Captures 16 kHz 16-bit PCM from the microphone into a temporary file, converts it to a WAV
 * target file, and reports progress, data, volume and outcome to a PointListener2. A caller takes
 * the single shared instance and calls prepare with an id and a target file to begin. It ends the
 * recording with stopRecording, calling cancel first if the result should be discarded.
 * startRecording rebuilds the AudioRecord, then launches a RecordFileWriter thread that reads and
 * writes until the volatile recording flag clears, plus a RecordProgressThread that polls the same
 * flag. Each writer compares its captured recorder with the shared field, so an older writer stops
 * once a newer recording replaces it.
 */
package com.zaltator.secondary.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.zaltator.secondary.listener.PointListener2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
    /**
     * Lazily created by getInstance; the constructor already builds an AudioRecord.
     */
    private static AudioRecorder instance;
    /**
     * Mean square of the last read buffer, written by the writer thread and sampled by the
     * progress thread every 100 ms.
     */
    private int volume;
    /**
     * Shared run flag: the writer loop and the progress loop run only while it is true, and
     * stopRecording, releaseRecorder or the writer's give-up path clear it.
     */
    private volatile boolean recording;
    private File targetFile;
    private File tempFile;
    private AudioRecord recorder;
    private int bufferSize;
    /**
     * Read by the writer when it logs and calls back, so a later prepare changes the id that an
     * earlier writer reports.
     */
    private String seqId;
    /**
     * Set by cancel and cleared on each startRecording; the writer checks it once, after its read
     * loop ends, to discard the file instead of converting it.
     */
    private boolean stopRequested = false;
    /**
     * Counts consecutive AudioRecord construction failures; it is reset only on success.
     */
    private int retryCount = 0;

    private AudioRecorder() {
        initRecorder();
    }

    /**
     * Does not stop capture by itself. It must be set before the writer's read loop ends, normally
     * before stopRecording, for the recording to be discarded, and no listener callback follows a
     * discard.
     */
    public void cancel() {
        stopRequested = true;
    }

    /**
     * Only clears the flag: the writer sees it, leaves its loop and releases the recorder, and the
     * progress task ends on its next check.
     */
    public void stopRecording() {
        if (!recording) return;
        recording = false;
    }


    /**
     * Double-checked locking, so concurrent first calls construct one instance.
     */
    public static AudioRecorder getInstance() {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the recorder for a new recording and starts the worker threads; prepare must have
     * set tempFile and targetFile first.
     */
    private void startRecording(final PointListener2 pointListener2) {
        // 检查目录是否存在，不存在就创建目录
        // 保存文件路径（临时文件路径）
        File parentFile = tempFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // 目标文件路径
        File targetParentFile = targetFile.getParentFile();
        if (!targetParentFile.exists()) {
            targetParentFile.mkdirs();
        }
        // 释放上一次的资源
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        initRecorder();
        volume = 0;
        // A cancel left over from the previous recording must not discard this one.
        stopRequested = false;
        if (null != recorder && !isRecording()) {
            // Set before startRecording so the writer and progress loops see it as soon as they
            // start.
            recording = true;


            long timeout = 0;
            // Polls every 10 ms for at most 2000 ms, i.e. 200 sleeps, while the new recorder
            // reports STATE_UNINITIALIZED.
            while (isUninitialized() && timeout < 2000) {
                SystemClock.sleep(10);
                timeout += 10;
            }

            if (null != recorder) {
                try {
                    recorder.startRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Threads start only if the recorder really entered RECORDSTATE_RECORDING; with a
                // listener, a failed start clears the flag, reports onPointStop and skips the
                // progress task.
                if (isRecording()) {
                    new Thread(newWriterThread(pointListener2)).start();
                } else if (pointListener2 != null) {
                    recording = false;
                    pointListener2.onPointStop();
                    return;
                }
            }
        }
        // If initRecorder left recorder null, releaseRecorder had already cleared recording, so
        // this task returns at once.
        if (pointListener2 != null) {
            ThreadPoolManager.executeCached(newProgressThread(pointListener2));
        }
    }

    /**
     * Resets the recorder and the flag even if stop or release throws; stop is called only in the
     * recording state.
     */
    private void releaseRecorder() {
        try {
            if (isRecording()) {
                recorder.stop();
            }
            if (null != recorder) {
                recorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder = null;
        recording = false;
    }

    public boolean isUninitialized() {
        return null != recorder && recorder.getState() == AudioRecord.STATE_UNINITIALIZED;
    }

    public boolean isRecording() {
        return null != recorder && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    /**
     * Creates a microphone recorder at 16000 Hz, default input channel, 16-bit PCM, with the
     * minimum buffer size, which also sizes every read and the WAV conversion.
     */
    private void initRecorder() {
        // 实例化AudioRecord
        releaseRecorder();
        bufferSize = AudioRecord.getMinBufferSize(16000,
                AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    16000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
            retryCount = 0;
        } catch (Exception e) {
            // On a construction failure this waits 100 ms and retries recursively: from a count of
            // 0 that is four attempts in all, after which recorder stays null. Because the count
            // is reset only on success, a later call that fails gets no retry until one attempt
            // succeeds.
            SystemClock.sleep(100);
            retryCount++;
            if (retryCount < 4) {
                initRecorder();
            }
        }
    }

    /**
     * Reports elapsed time in 100 ms ticks with the current volume until recording clears; time
     * counts ticks, so the first report is 100, and time spent in the callback is not added.
     */
    class RecordProgressThread implements Runnable {
        private int time = 0;
        private final PointListener2 listener2;

        RecordProgressThread(final PointListener2 listener2) {
            this.listener2 = listener2;
        }

        @Override
        public void run() {
            while (recording) {
                time += 100;
                listener2.onPointProgress(time, volume);
                SystemClock.sleep(100);
            }
        }
    }

    private RecordProgressThread newProgressThread(final PointListener2 listener2) {
        return new RecordProgressThread(listener2);
    }

    /**
     * The temp file sits beside the target: a target b.wav in directory d gives d/b.wav~temp.
     */
    public void prepare(String seqId, File targetFile, PointListener2 pointListener2) {
        this.seqId = seqId;
        // 临时文件为目标文件名加 "~temp"
        File parentFile = targetFile.getParentFile();
        String name = targetFile.getName();
        tempFile = new File(parentFile, name + "~temp");
        this.targetFile = targetFile;
        startRecording(pointListener2);
    }

    /**
     * Holds its own recorder and file references, so a later prepare that replaces the shared
     * fields doesn't redirect this thread; bufferSize and seqId are still read from the shared
     * fields.
     */
    class RecordFileWriter implements Runnable {
        private AudioRecord recorder;
        private final File targetFile;
        private final File tempFile;
        /**
         * Set when the read loop gives up after repeated empty reads with a listener present; run
         * then skips conversion.
         */
        private boolean finished = false;
        private final PointListener2 listener;

        RecordFileWriter(File tempFile, File targetFile, AudioRecord recorder,
                         final PointListener2 listener) {
            this.tempFile = tempFile;
            this.targetFile = targetFile;
            this.recorder = recorder;
            this.listener = listener;
        }

        private void release() {
            // Releases the shared recorder only if it is still this thread's recorder, leaving a
            // newer recording untouched.
            if (recorder == AudioRecorder.this.recorder) {
                releaseRecorder();
            }
            recorder = null;
        }

        private void writeAudio() {
            FileOutputStream fileOutputStream = null;
            try {
                byte[] audioData = new byte[bufferSize];
                try {
                    fileOutputStream = new FileOutputStream(tempFile);
                    int failCount = 0;
                    // A newer recording replaces the recorder; this writer then stops without
                    // touching the new recording's flag.
                    while (recording && recorder == AudioRecorder.this.recorder) {
                        // Reads up to bufferSize bytes. The codes ERROR_INVALID_OPERATION,
                        // ERROR_BAD_VALUE and ERROR skip writing. Any other negative result passes
                        // the check: Math.max then writes zero bytes, while the listener still
                        // gets the raw count.
                        int result = recorder.read(audioData, 0, bufferSize);
                        if (AudioRecord.ERROR_INVALID_OPERATION != result
                                && AudioRecord.ERROR_BAD_VALUE != result
                                && AudioRecord.ERROR != result) {
                            fileOutputStream.write(audioData, 0, Math.max(result, 0));
                            if (null != listener) {
                                listener.onPointData(audioData, result);

                            }
                            calculateVolume(audioData, result);
                        }
                        // 连续读取不到数据超过10次则结束录音
                        if (failCount > 10) {
                            if (null != listener) {
                                recording = false;
                                finished = true;
                                listener.onPointStop();

                            }
                            break;
                        } else if (result < 1) {
                            failCount++;
                        } else {
                            failCount = 0;
                        }
                    }
                    // This is skipped when an IOException is thrown; the catch below releases the
                    // recorder on that path.
                    release();
                } catch (IOException e) {
                    e.printStackTrace();
                    release();
                }
            } finally {
                // Runs on every path, so the stream is closed whether the loop ended normally or
                // by IOException.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void run() {
            FileLogUtils.debug("RecordUtils", "RecordFileThread start");
            finished = false;
            if (null != listener) {
                listener.onPrepared();
            }
            // Taken after onPrepared, so the 300 ms minimum below measures the read loop and
            // cleanup only.
            long startTime = System.currentTimeMillis();
            boolean isSuccess = true;
            writeAudio();

            // A cancelled recording is dropped: the temp file is deleted and no listener callback
            // is made.
            if (isStopRequested()) {
                SpeechManager.getInstance().stopEvaluate();
                deleteFile(tempFile);
                FileLogUtils.debug("RecordUtils", "RecordFileThread getNotCallBack seqId = " + seqId);
                return;
            }

            long lastRecordTime = System.currentTimeMillis();
            // Converts only when more than 2048 bytes (1024 16-bit samples) were written, the loop
            // did not give up, and at least 300 ms passed; anything else is treated as empty and
            // reported through onPointStart.
            if (null != tempFile && tempFile.length() > 2048 && !finished && lastRecordTime - startTime >= 300) {
                // pcmToWav gets the same rate, buffer size and 16-bit depth used to record, and
                // the raw file is deleted whichever way the conversion ends.
                isSuccess = FileUtils2.pcmToWav(tempFile, targetFile, 16000L, bufferSize,
                        (byte) 16);
                deleteFile(tempFile);
                if (isSuccess) {
                    // On success the listener is handed to SpeechManager, and onPointError(seqId)
                    // is posted to the main thread.
                    SpeechManager.getInstance().setRecordListener(listener);

                    ToastUtils2.runOnMainThread(() -> {
                        if (null != listener) {
                            listener.onPointError(seqId);
                        }
                    });
                } else {
                    FileLogUtils.debug("RecordUtils", "RecordFileThread recordError seqId = " + seqId);
                    SpeechManager.getInstance().stopEvaluate();
                    if (null != listener) {
                        listener.onPointPause();
                    }
                }
            } else {
                deleteFile(tempFile);
                FileLogUtils.debug("RecordUtils", "RecordFileThread recordEmpty seqId = " + seqId);
                SpeechManager.getInstance().stopEvaluate();
                if (null != listener) {
                    listener.onPointStart();
                }
            }
        }
    }

    private RecordFileWriter newWriterThread(PointListener2 listener2) {
        return new RecordFileWriter(tempFile, targetFile, recorder, listener2);
    }

    /**
     * Mean of squared signed bytes, not of 16-bit samples; e.g. bytes 10 and -10 give (100+100)/2
     * = 100. A count of 0 gives 0/0.0, which is NaN, and the int cast turns that into 0; a
     * negative count skips the loop and also yields 0.
     */
    private void calculateVolume(byte[] buffer, int bufferReadResult) {
        int v = 0;
        for (int i = 0; i < bufferReadResult; ++i) {
            v += buffer[i] * buffer[i];
        }

        volume = (int) (v / (double) bufferReadResult);
    }

    private void deleteFile(File tempFile) {
        FileUtils2.deleteRecursively(tempFile);
    }

    private boolean isStopRequested() {
        return stopRequested;
    }
}
