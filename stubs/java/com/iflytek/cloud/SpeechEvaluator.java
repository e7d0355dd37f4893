/*
 * Stand-in for the iFlytek MSC SDK's SpeechEvaluator ("ets" speech evaluation; the vendor's SDK is
 * served by no registry). It collects the 16 kHz 16-bit mono PCM written during a session and, when
 * the session stops, sends it with the session's parameters (category, res_id, region, aue) to the
 * evaluation server named by SpeechUtility's server_url, which scores it and keeps the audio and
 * the result XML. The answer comes back through EvaluatorListener on the main thread: the events
 * 20001 session_id, 20002 downloadkey (audio) and 20003 resultkey (XML), then onResult with the XML,
 * or onError with the server's error code. There is one evaluator until it is destroyed: the
 * screens create it again while a session of the one before may still be running.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {

    private static final int ERROR_NETWORK = 10114;

    private static SpeechEvaluator evaluator;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private EvaluatorListener listener;
    private volatile boolean evaluating;
    private int session;

    private SpeechEvaluator() {
    }

    /** Null until SpeechUtility.createUtility has run; then the evaluator, until it is destroyed. */
    public static synchronized SpeechEvaluator createEvaluator(Context context, Object initListener) {
        if (evaluator == null && SpeechUtility.get() != null) {
            evaluator = new SpeechEvaluator();
        }
        return evaluator;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        this.listener = listener;
        audio = new ByteArrayOutputStream();
        evaluating = true;
        mainHandler.post(listener::onBeginOfSpeech);
        return 0;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        if (!evaluating) {
            return -1;
        }
        synchronized (this) {
            audio.write(data, offset, length);
        }
        return 0;
    }

    public void stopEvaluating() {
        if (!evaluating) {
            return;
        }
        final byte[] pcm;
        synchronized (this) {
            pcm = audio.toByteArray();
        }
        final EvaluatorListener target = listener;
        final int current = session;
        mainHandler.post(target::onEndOfSpeech);
        new Thread(() -> submit(pcm, target, current), "SpeechEvaluator").start();
    }

    /** Ends the session; what its evaluation answers later is not reported. */
    public void cancel() {
        session++;
        evaluating = false;
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    public boolean destroy() {
        synchronized (SpeechEvaluator.class) {
            if (evaluator == this) {
                evaluator = null;
            }
        }
        evaluating = false;
        listener = null;
        return true;
    }

    private void submit(byte[] pcm, EvaluatorListener target, int current) {
        JSONObject answer;
        try {
            answer = post(pcm);
        } catch (Exception e) {
            finish(current, () -> target.onError(new SpeechError(ERROR_NETWORK, String.valueOf(e))));
            return;
        }
        int code = answer.optInt("code", ERROR_NETWORK);
        if (code != 0) {
            String message = answer.optString("message");
            finish(current, () -> target.onError(new SpeechError(code, message)));
            return;
        }
        JSONObject data = answer.optJSONObject("data");
        String sid = answer.optString("sid");
        finish(current, () -> {
            target.onEvent(20001, 0, 0, bundle("session_id", sid));
            target.onEvent(20002, 0, 0, bundle("downloadkey", data.optString("audio_key")));
            target.onEvent(20003, 0, 0, bundle("resultkey", data.optString("result_key")));
            target.onResult(new EvaluatorResult(data.optString("result")), true);
        });
    }

    /** Ends the session, then reports on the main thread. */
    private void finish(int current, Runnable report) {
        mainHandler.post(() -> {
            if (current != session) {
                return;
            }
            evaluating = false;
            report.run();
        });
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    private JSONObject post(byte[] pcm) throws Exception {
        SpeechUtility utility = SpeechUtility.get();
        StringBuilder query = new StringBuilder("appid=").append(URLEncoder.encode(utility.param("appid"), "UTF-8"));
        for (String key : new String[]{"category", "res_id", "region", "aue"}) {
            String value = params.get(key);
            if (value != null) {
                query.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(utility.param("server_url") + "?" + query).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(20_000);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(pcm);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                body.write(buffer, 0, read);
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
