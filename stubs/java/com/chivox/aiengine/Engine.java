/*
 * Stand-in for the chivox speech-evaluation engine (com.chivox.aiengine, a vendor SDK and cloud
 * service that no registry serves), with only the members this app calls. A session takes its
 * audio from the microphone (AudioSrc.InnerRecorder, recorded through the MP3 recorder stand-in's
 * PcmRecorder into the given WAV file) or from feed(); stop() scores it by the rule in Scorer and
 * answers onEvalResult with {"recordId", "audioUrl" (the recording's file URI, or ""), "result"}.
 * A request without a coreType is answered with onError.
 */
package com.chivox.aiengine;

import android.content.Context;
import android.net.Uri;

import net.junzz.lib.recorder.PcmRecorder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class Engine {

    private static final int ERROR_CONFIG = 60001;
    private static final int ERROR_NO_SESSION = 60002;
    private static final int ERROR_BUSY = 60003;
    private static final int ERROR_AUDIO = 60004;
    private static final int WAV_HEADER = 44;

    private Session session;

    public interface CreateCallback {
        void onSuccess(Engine engine);

        void onFail(RetValue error);
    }

    private static final class Session {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final JSONObject param;
        final EvalResultListener listener;
        final ByteArrayOutputStream fed = new ByteArrayOutputStream();
        PcmRecorder recorder;
        File file;
        int sampleRate;

        Session(JSONObject param, EvalResultListener listener) {
            this.param = param;
            this.listener = listener;
        }
    }

    private Engine() {
    }

    /** The app's keys must be configured; nothing else is checked. */
    public static void create(Context context, JSONObject cfg, CreateCallback callback) {
        if (cfg.optString("appKey").isEmpty() || cfg.optString("secretKey").isEmpty()) {
            callback.onFail(new RetValue(ERROR_CONFIG, "appKey and secretKey are required"));
        } else {
            callback.onSuccess(new Engine());
        }
    }

    public synchronized RetValue start(Context context, AudioSrc src, StringBuilder sessionId, JSONObject param,
                                       EvalResultListener listener) {
        if (session != null) {
            return new RetValue(ERROR_BUSY, "a session is running");
        }
        Session started = new Session(param, listener);
        JSONObject audio = param.optJSONObject("audio");
        started.sampleRate = audio == null ? 16000 : audio.optInt("sampleRate", 16000);
        if (src instanceof AudioSrc.InnerRecorder) {
            AudioSrc.InnerRecorder.RecordParam record = ((AudioSrc.InnerRecorder) src).recordParam;
            started.sampleRate = record.sampleRate;
            started.file = record.saveFile;
            started.recorder = new PcmRecorder(record.sampleRate);
            try {
                started.recorder.prepare(record.saveFile);
            } catch (IOException e) {
                return new RetValue(ERROR_AUDIO, e.toString());
            }
            new Thread(started.recorder::start, "aiengine-recorder").start();
        }
        session = started;
        sessionId.append(started.id);
        return new RetValue(0, "");
    }

    public synchronized RetValue feed(byte[] data, int length) {
        if (session == null || session.recorder != null) {
            return new RetValue(ERROR_NO_SESSION, "no session takes fed audio");
        }
        session.fed.write(data, 0, length);
        return new RetValue(0, "");
    }

    public RetValue stop() {
        Session stopped;
        synchronized (this) {
            stopped = session;
            session = null;
        }
        if (stopped == null) {
            return new RetValue(ERROR_NO_SESSION, "no session to stop");
        }
        String recording = stopped.file == null ? null : stopped.file.getPath();
        if (stopped.recorder != null) {
            stopped.recorder.stop();
        }
        try {
            JSONObject request = stopped.param.optJSONObject("request");
            if (request == null || request.optString("coreType").isEmpty()) {
                stopped.listener.onError(stopped.id, new EvalResult(new JSONObject().put("errId", ERROR_CONFIG)
                        .put("error", "request.coreType is required").toString(), recording));
                return new RetValue(0, "");
            }
            byte[] pcm = stopped.recorder != null ? samples(stopped.file) : stopped.fed.toByteArray();
            JSONObject answer = new JSONObject().put("recordId", stopped.id)
                    .put("audioUrl", recording == null ? "" : Uri.fromFile(stopped.file).toString())
                    .put("result", Scorer.score(pcm, stopped.sampleRate, request));
            stopped.listener.onEvalResult(stopped.id, new EvalResult(answer.toString(), recording));
            return new RetValue(0, "");
        } catch (IOException | JSONException e) {
            return new RetValue(ERROR_AUDIO, e.toString());
        }
    }

    /** Ends a running session without an answer. */
    public void destroy() {
        Session running;
        synchronized (this) {
            running = session;
            session = null;
        }
        if (running != null && running.recorder != null) {
            running.recorder.stop();
        }
    }

    private static byte[] samples(File wav) throws IOException {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(wav)) {
            long skipped = in.skip(WAV_HEADER);
            byte[] buffer = new byte[8192];
            for (int n; skipped == WAV_HEADER && (n = in.read(buffer)) > 0; ) {
                pcm.write(buffer, 0, n);
            }
        }
        return pcm.toByteArray();
    }
}
