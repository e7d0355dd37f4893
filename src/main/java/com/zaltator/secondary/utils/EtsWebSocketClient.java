/*
 * Streams a recorded audio file over a WebSocket to a remote evaluation endpoint and reports one
 * PointResult through a callback. startPoint checks its inputs, builds a signed URL with
 * buildAuthUrl, starts the timeout watcher and opens the socket. onOpen then triggers
 * sendAudioFrames, which runs on its own thread and sends a start frame followed by audio chunks
 * every 40 ms until end of file. Server messages, socket close or failure, send errors and the
 * watcher all lead into finishPoint and tryFinish, which deliver the result at most once and
 * cancel the socket. The volatile flags and elapsedMs are shared between the OkHttp callback
 * thread, the sender thread and the watcher thread.
 */
package com.zaltator.secondary.utils;

import android.util.Base64;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

/**
 * 领域解答评测 数据上传
 */

public class EtsWebSocketClient {
    /**
     * Set by every finish path and by cancelPoint; the sender loop and onServerMessage check it to
     * stop sending and to ignore later messages.
     */
    private volatile boolean stopSendFrame = false;
    /**
     * When true, tryFinish returns early, so no callback fires after cancelPoint.
     */
    private volatile boolean pointCancelled = false;
    private volatile boolean pointFinished = false;
    /**
     * Guards tryFinish so listener.onResult runs at most once.
     */
    private volatile boolean finishNotified = false;
    private PointCallback listener;
    /**
     * Reset by startPoint and written by validation, message parsing and the timeout watcher; code
     * -10000 means no outcome has been decided yet.
     */
    private final PointResult result = new PointResult();
    private volatile WebSocket webSocket = null;
    private String recordPath = "";
    private String resId = "";
    private String category = "";
    private String region = "";
    /**
     * Milliseconds since the last activity (start of sending, a server message, or finishPoint);
     * the watcher fails the point once it passes 15000. The watcher's increment is synchronized on
     * this, the same lock that resetElapsed takes.
     */
    private volatile int elapsedMs = 0;
    private final String logTag = "EtsWebSocket";

    private void logWithState(String msg) {
        logDebug(msg + " , stopSendFrame = " + stopSendFrame + " , pointFinish = " + pointFinished + " , pointCancel = " + pointCancelled);
    }

    private void logDebug(String msg) {
        FileLogUtils.debug(logTag, msg);
    }

    /**
     * Synchronized so a reset cannot interleave with the watcher's read-modify-write of elapsedMs.
     */
    private synchronized void resetElapsed() {
        elapsedMs = 0;
    }

    /**
     * Closing, closed and failure events all route to finishPoint; onOpen starts sending, and each
     * text message is parsed and then restarts the inactivity clock.
     */
    private final WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            finishPoint("onClosed code = " + code + " , reason = " + reason);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            finishPoint("onClosing code = " + code + " , reason = " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            // OkHttp may pass a null response to onFailure, so code and message are logged only
            // when one exists.
            finishPoint(response == null ? "onFailure null" : ("onFailure code = " + response.code() + " , msg = " + response.message()));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            onServerMessage(text);
            // Reset after parsing, so a server that keeps answering never reaches the 15 s
            // timeout.
            resetElapsed();
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            sendAudioFrames(webSocket);
        }
    };

    /**
     * Returns at once after starting a thread, which sends the start frame and then reads the file
     * in 10240-byte chunks: the first with aus 1, middle ones with aus 2, and at end of file a
     * final frame with aus 4, status 2 and an empty payload.
     */
    public void sendAudioFrames(WebSocket webSocket) {
        int timeDelay = 40;
        logWithState("sendFrame start");
        // If finishPoint or cancelPoint ran before the socket opened, nothing is sent.
        if (stopSendFrame) {
            return;
        }
        resetElapsed();

        // A separate thread because the loop sleeps between frames and must not block the OkHttp
        // callback thread.
        new Thread(() -> {
            sendStartFrame(webSocket);
            FileInputStream fis = null;
            int audioStatusFirst = 1;
            int audioStatusNext = 2;
            int audioStatusLast = 4;
            try {
                fis = new FileInputStream(recordPath);
                int available = fis.available();
                // Skips the first 44 bytes only when available() reports more than that; a shorter
                // file is streamed from offset 0.
                if (available > 44) {
                    fis.skip(44);
                }
                // 40 * 256 = 10240 bytes; at 16 kHz 16-bit samples, as declared in the start
                // frame, and assuming one channel, that is 10240 / 32000 = 0.32 s of audio per
                // chunk.
                byte[] bytes = new byte[40 * 256];
                int sendPhase = 0;//0发送first,1发送中间帧 ,2发送last
                int read = -1;
                int framePartCount = 0;

                while (true) {
                    if (stopSendFrame) {
                        logDebug("sendFrame stopSend");
                        break;
                    }
                    read = fis.read(bytes);
                    // End of file switches straight to the last phase, so Arrays.copyOf never
                    // receives -1; if the first read already hits end of file, only the last frame
                    // is sent, with no first frame.
                    if (read == -1) {
                        sendPhase = 2;
                    }

                    if (sendPhase == 0) {
                        sendAudioChunk(webSocket, audioStatusFirst, 1, base64Encode(Arrays.copyOf(bytes, read)));
                        logDebug("sendFrame sendFirst " + available + " >> " + (available / 1024) + "kb");
                        sendPhase = 1;
                        framePartCount = 0;
                    } else if (sendPhase == 1) {
                        // Counts middle frames only, so the sendLast log adds one for the first
                        // frame: 25 chunks read give 1 first plus 24 middle and log 25.
                        framePartCount++;
                        sendAudioChunk(webSocket, audioStatusNext, 1, base64Encode(Arrays.copyOf(bytes, read)));
                    } else {
                        sendAudioChunk(webSocket, audioStatusLast, 2, "");
                        logDebug("sendFrame sendLast " + (framePartCount + 1));
                        break;
                    }
                    // framePartCount is still 0 right after the first frame, so that frame is
                    // logged too, then every 10th middle frame.
                    if ((framePartCount % 10) == 0) {
                        logDebug("sendFrame framePartCount = " + framePartCount);
                    }
                    // With 40 ms between 0.32 s chunks, audio is sent about eight times faster
                    // than real time.
                    Thread.sleep(timeDelay);

                }
            } catch (Exception e) {
                // Any I/O, interrupt or send error ends the point; if no result was set, tryFinish
                // turns the still -10000 code into -9991.
                e.printStackTrace();
                finishPoint("sendFrame Exception");
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Polls every 100 ms until pointFinished. The field this.elapsedMs is the inactivity clock
     * that other paths reset, while the local elapsedMs counts total run time for logging. When
     * the field passes 15000 ms, the result becomes -9993 and the loop ends.
     */
    public void startTimeoutWatch() {
        logDebug("looperPointTime start");
        new Thread(() -> {
            int timeDelay = 100;
            int maxWaitTime = 15 * 1000;

            int elapsedMs = 0;
            while (!pointFinished) {
                if (this.elapsedMs > maxWaitTime) {
                    result.setResult(-9993, "point overtime");// 超时啦
                    pointFinished = true;
                    break;
                }
                // The local counter moves in 100 ms steps, so this logs every 2000 ms of total
                // time.
                if (elapsedMs % 2000 == 0) {
                    logDebug("looperPointTime [" + this.elapsedMs + "," + elapsedMs + "]");
                }
                try {
                    Thread.sleep(timeDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                elapsedMs += timeDelay;
                synchronized (this) {
                    this.elapsedMs += timeDelay;
                }
            }
            // Reached after both a timeout and a normal finish; this is also how a final server
            // message, which only sets pointFinished, ends up notifying the listener within about
            // 100 ms.
            finishPoint("looperPointTime end totalTime = " + elapsedMs);
        }).start();
    }

    /**
     * Shared terminal path for every source. It marks the point finished, stops sending, clears
     * the inactivity clock and leaves tryFinish to decide whether to notify, so repeated calls
     * only log and set flags.
     */
    public void finishPoint(String from) {
        logWithState(from);
        resetElapsed();
        if (!pointFinished) {
            pointFinished = true;
        }
        stopSendFrame = true;
        tryFinish();
    }

    /**
     * Sets finished and cancelled so tryFinish never calls the listener. The socket is dropped
     * under the instance lock, which tryFinish also holds.
     */
    public void cancelPoint() {
        logDebug("setCancelPoint");
        pointCancelled = true;
        pointFinished = true;
        stopSendFrame = true;
        synchronized (this) {
            if (webSocket != null) {
                webSocket.cancel();
                webSocket = null;
            }
        }
    }

    /**
     * Checks run in order and the first failure wins: blank res id -9998, blank category -9997,
     * missing file -9996, no network -9995, empty signed URL -9994. Any failure finishes at once
     * through finishPoint, so the callback runs synchronously on the caller's thread.
     */
    public void startPoint(String recordPath, String pprResId, String category, String region, PointCallback callback) {
        logDebug("startPoint \r\n pprResId = " + pprResId + "\r\n category = " + category + "\r\n region = " + region + "\r\n recordPath = " + recordPath);
        this.recordPath = recordPath;
        this.resId = pprResId;
        this.category = category;
        this.region = region;
        this.listener = callback;
        // Per-run state is reset before validation so an early finishPoint sees fresh flags and a
        // fresh result.
        stopSendFrame = false;
        pointCancelled = false;
        pointFinished = false;
        result.reset();
        resetElapsed();
        String authUrl = "";
        if (isBlank(pprResId)) {
            result.setResult(-9998, "pprResId empty");
        } else if (isBlank(category)) {
            result.setResult(-9997, "category empty");
        } else if (!new File(recordPath).exists()) {
            result.setResult(-9996, "record not exist");
        } else if (!NetworkUtils.isNetworkConnected()) {
            result.setResult(-9995, "net error");  // 无网络啦！
        } else {
            // Turns the signed https URL into wss; buildAuthUrl returns an empty string on error,
            // which the blank check below catches.
            authUrl = buildAuthUrl().replace("http://", "ws://").replace("https://", "wss://");
            if (isBlank(authUrl)) {
                result.setResult(-9994, "authUrl empty"); // auth_url_empty
            }
        }
        int pointErrorCode = result.getCode();
        String pointErrorMsg = result.getMsg();
        // -10000 is the value reset() sets, so it means no check above set an error.
        if (pointErrorCode != -10000) {
            finishPoint("startPoint err [" + pointErrorCode + " , " + pointErrorMsg + "]");
            return;
        }
        // 不记录带签名的查询参数
        logDebug("startPoint authUrl = " + authUrl.split("\\?", 2)[0]);
        // Started before connecting so that a connection which never opens still fails after 15 s
        // without activity.
        startTimeoutWatch();
        Request request = new Request.Builder().url(authUrl).build();
        // The connection opens asynchronously, and all further events arrive on webSocketListener.
        WebSocket webSocket1 = new OkHttpClient.Builder().build().newWebSocket(request, webSocketListener);
        webSocket = webSocket1;
    }

    /**
     * First message of the session, with data.status 0 and empty audio. It carries category, res
     * id, region when not blank, and fixed settings that declare raw 16 kHz L16 audio for the
     * chunks that follow.
     */
    private void sendStartFrame(WebSocket webSocket) {
        JsonBuilder business = new JsonBuilder()
                .putString("category", category)
                .putString("res_id", resId)
                .putString("ent", "ets")
                .putString("language", "en_us")
                .putString("plev", "0")
                .putString("ppr_from", "gts")
                .putString("result_level", "complete")
                .putString("audiostorage", "1")
                .putString("resultstorage", "1")
                .putString("tte", "utf-8")
                .putString("cmd", "ssb")
                .putString("ssm", "1")
                .putString("auf", "audio/L16;rate=16000")
                .putString("aue", "raw")
                .putString("ssb_txt", "ets")
                .putString("text", "ets");
        if (!isBlank(region)) {
            business.putString("region", region);
        }
        JsonBuilder data = new JsonBuilder()
                .putInt("status", 0).putString("data", "");
        JsonBuilder json = new JsonBuilder().putObject("common", new JsonBuilder()
                        .putString("app_id", "YOUR_APP_ID"))
                .putObject("business", business)
                .putObject("data", data);
        logDebug("sendFrame ssb " + json.toString());
        webSocket.send(json.toString());

    }

    /**
     * Ignores messages once any stop flag is set. A message ends the point when its code is
     * nonzero or data.status is 2; any other message only resets the timeout in onMessage. A JSON
     * error leaves the defaults, so the message is ignored unless a nonzero code was read before
     * the error.
     */
    private void onServerMessage(String msgContent) {
        if (stopSendFrame || pointFinished || pointCancelled) {
            logWithState("onMessage parseMessage stopSend return 1");
        } else {
            int pointErrorCode = 0;// point错误码
            String sid = "";
            String msg = "";
            String xk = "";
            String meepoKey = "";
            String dk = "";
            int dataStatus = 0;
            try {
                JSONObject jsonObject = new JSONObject(msgContent);
                pointErrorCode = jsonObject.has("code") ? jsonObject.getInt("code") : 0;
                msg = jsonObject.has("message") ? jsonObject.getString("message") : "";
                sid = jsonObject.has("sid") ? jsonObject.getString("sid") : "";
                if (pointErrorCode == 0 && jsonObject.has("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data.has("status") && data.getInt("status") == 2) {
                        dataStatus = 2;
                        // The base64 field data.data is decoded into text and later stored as the
                        // result's resultXml.
                        dk = data.has("data") ? base64Decode(data.getString("data")) : "";
                        xk = data.has("result_key") ? data.getString("result_key") : "";
                        if (data.has("meepo_key")) {
                            meepoKey = data.getString("meepo_key");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logError("onMessage parseMessage", e);
            }
            // Example: {"code":1,"message":"m","sid":"s"} stops sending and stores code 1 with
            // message m. A final success instead stores dk, xk and meepo_key as resultXml,
            // resultKey and audioKey.
            if (pointErrorCode != 0 || dataStatus == 2) {
                stopSendFrame = true;
                result.update(pointErrorCode, msg, sid, dk, xk, meepoKey);
                if (pointErrorCode == 0) {
                    // A success is accepted only with all four values present; otherwise it
                    // becomes -9992.
                    if (isBlank(dk) || isBlank(sid) || isBlank(xk) || isBlank(meepoKey)) {
                        result.setResult(-9992, "point result param empty");
                    }
                }
                // Only the flag is set here; the watcher sees it, leaves its loop and calls
                // finishPoint, which notifies.
                pointFinished = true;
                logDebug("onMessage parseMessage end " + result.toString());
            }
        }
    }

    /**
     * Signs three lines (host, a GMT date and the GET request line) with HMAC-SHA256 using the
     * secret. It base64-encodes the signature into an authorization string, base64-encodes that
     * string again, and adds it as a query parameter along with date and host. Any exception
     * returns an empty string.
     */
    private String buildAuthUrl() {
        try {
            String hostUrl = "https://ise-api-dz-ets.xf-yun.com/v2/open-ise";
            String apiKey = "YOUR_API_KEY";
            String apiSecret = "YOUR_API_SECRET";

            Charset charsetUtf8 = StandardCharsets.UTF_8;
            URL url = new URL(hostUrl);
            // Locale.US and GMT keep the date text independent of device settings, so it matches
            // the date sent in the query.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            String preStr = "host: " + url.getHost() + "\n" +
                    "date: " + date + "\n" +
                    "GET " + url.getPath() + " HTTP/1.1";

            Mac mac = Mac.getInstance("hmacsha256");
            SecretKeySpec spec = new SecretKeySpec(apiSecret.getBytes(charsetUtf8), "hmacsha256");
            mac.init(spec);
            byte[] hexDigits = mac.doFinal(preStr.getBytes(charsetUtf8));
            String sha = base64Encode(hexDigits);
            String authorization = String.format("hmac username=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\""
                    , apiKey, "hmac-sha256", "host date request-line", sha);
            String base64 = base64Encode(authorization.getBytes(charsetUtf8));
            HttpUrl parsed = HttpUrl.parse(hostUrl);
            HttpUrl url1 = Objects.requireNonNull(parsed)
                    .newBuilder()
                    .addQueryParameter("authorization", base64)
                    .addQueryParameter("date", date)
                    .addQueryParameter("host", url.getHost())
                    .build();
            return url1.toString();
        } catch (Exception e) {
            e.printStackTrace();
            logError("getAuthUrl", e);
        }
        return "";
    }

    private boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * aus marks the chunk position (1 first, 2 middle, 4 last), while data.status is 1 for audio
     * in progress and 2 for the end; sendAudioFrames supplies both.
     */
    public void sendAudioChunk(WebSocket webSocket, int aus, int audioStatus, String base64Audio) {
        JsonBuilder business = new JsonBuilder()
                .putString("cmd", "auw")
                .putInt("aus", aus)
                .putString("aue", "raw");
        JsonBuilder data = new JsonBuilder()
                .putInt("status", audioStatus)
                .putString("data", base64Audio)
                .putInt("data_type", 1)
                .putString("encoding", "raw");

        JsonBuilder json = new JsonBuilder()
                .putObject("business", business)
                .putObject("data", data);

        webSocket.send(json.toString());
    }

    /**
     * NO_WRAP keeps line breaks out of JSON string values; null input or an encoding error gives
     * an empty string.
     */
    private String base64Encode(byte[] bytes) {
        String result = "";
        if (bytes != null) {
            try {
                result = new String(Base64.encode(bytes, Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Decodes into a String with the platform default charset; null or invalid input gives an
     * empty string.
     */
    private String base64Decode(String base64) {
        String result = "";
        if (base64 != null) {
            try {
                result = new String(Base64.decode(base64, Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void logError(String error, Throwable throwable) {
        FileLogUtils.logWithStack(logTag, error, throwable);
    }

    /**
     * Synchronized so concurrent finish calls from the socket, sender and watcher threads produce
     * one notification. A result still at -10000 means the run ended with no outcome and becomes
     * -9991. The listener runs on whichever thread got here first, while the lock is held.
     */
    public synchronized void tryFinish() {
        if (pointCancelled) {
            return;
        }
        if (pointFinished && !finishNotified) {
            finishNotified = true;
            if (result.getCode() == -10000) {// 确保结束前是失败态
                result.setResult(-9991, "point net fail");
            }
            if (listener != null) {
                listener.onResult(result);
            }
            try {
                if (webSocket != null) {
                    webSocket.cancel();
                    webSocket = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public interface PointCallback {
        void onResult(PointResult result);
    }

    public static class JsonBuilder {
        private final JsonObject json = new JsonObject();

        public JsonBuilder putString(String key, String value) {
            json.addProperty(key, value);
            return this;
        }

        public JsonBuilder putInt(String key, int value) {
            json.addProperty(key, value);
            return this;
        }

        public JsonBuilder putObject(String key, JsonBuilder value) {
            json.add(key, value.json);
            return this;
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }

    /**
     * Code -10000 means undecided; codes -9991 to -9998 are set locally, 0 is a success accepted
     * by onServerMessage, and any other value comes from the server.
     */
    public static class PointResult {
        private int code = -10000;
        private String msg = "";
        private String sid = "";
        private String resultXml = "";
        private String resultKey = "";
        private String audioKey = "";

        public void update(int code, String msg, String sid, String resultXml, String resultKey, String audioKey) {
            setResult(code, msg);
            this.sid = sid;
            this.resultXml = resultXml;
            this.resultKey = resultKey;
            this.audioKey = audioKey;
        }

        public String getAudioKey() {
            return audioKey;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getSid() {
            return sid;
        }

        public String getResultKey() {
            return resultKey;
        }

        public String getResultXml() {
            return resultXml;
        }

        @Override
        public String toString() {
            return "\r\n code = " + code + " , sid = " + sid + " , msg = " + msg + " , xk = " + resultKey + " , dk = " + audioKey;
        }

        public void setResult(int err, String msg) {
            this.code = err;
            this.msg = msg;
        }

        public void reset() {
            setResult(-10000, "init");
            sid = "";
            resultXml = "";
            resultKey = "";
            audioKey = "";
        }
    }
}
