package com.dalnoro.learnremit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.dalnoro.learnremit.realmStore.FtfdTrainingSource;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.util.onKeyDownUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.Interceptor;
import okio.Buffer;
import stubserver.StubServer;

/**
 * What the tests and the start share: the stub server, waiting for replies on the main looper, and
 * signing in the way the login screen's second login does.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * What a new process of the app starts from: the stub server back at its seed, no scanned
     * code, no free answers counted, no tap to debounce against, no training data held in memory.
     */
    public static void newProcess() throws Exception {
        server().app().reset();
        server().clearCalls();
        ConstantUtils.query = "";
        ConstantUtils.freeTimes = 0;
        Field lastClick = onKeyDownUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, Long.MIN_VALUE / 2);
        Field written = FtfdTrainingSource.class.getDeclaredField("WRITTEN");
        written.setAccessible(true);
        ((Map<?, ?>) written.get(null)).clear();
        hostMedia();
    }

    public static StubServer server() {
        try {
            return StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Lets replies on their way arrive: the main looper runs for half a second. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * What a browser engine does for the slider captcha page loaded in the web view when the user
     * drags the slider: the page hands its captcha data to the app's JavaScript interface.
     */
    public static void slide(WebView webView) {
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            Matcher afs = Pattern.compile("data-afs='([^']*)'").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!afs.find()) {
                throw new AssertionError("no slider on the page");
            }
            Object page = shadowOf(webView).getJavascriptInterface("testInterface");
            page.getClass().getMethod("getSlideData", String.class).invoke(page, afs.group(1));
        } catch (Exception e) {
            throw new IllegalStateException("slider page", e);
        }
    }

    /** What a device's media framework knows of a stream: every media source plays three seconds. */
    public static void hostMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 10));
    }

    /**
     * The main screen as the app opens it for a user whose credentials it stored: the login
     * screen signs in again (second login, then the user's info) and starts it.
     */
    public static MainActivity signedIn(String mobile, String password) {
        Application app = RuntimeEnvironment.getApplication();
        storeCredentials(mobile, password);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(login::isFinishing);
        Intent main = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The dialog shown on top, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** What a signed-in user's app keeps: the user (mobile as its name), mobile, password, consent. */
    public static void storeCredentials(String mobile, String password) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.put(app, ConstantUtils.userName, mobile);
        SharedPreferencesUtils.put(app, ConstantUtils.mobile, mobile);
        SharedPreferencesUtils.put(app, ConstantUtils.passWord, password);
        SharedPreferencesUtils.put(app, ConstantUtils.isFirstLogin, "0");
    }

    /** The next activity the app starts (waiting for it), opened as the system would open it. */
    public static <T extends Activity> T next(Class<T> screen) {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, was " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The app's own sign-in of a seed user, by its second login: the session (which then rides on
     * the cookie), the user's info and what the login screen keeps of them.
     */
    public static void signIn(String mobile, String password) {
        server();
        Application app = RuntimeEnvironment.getApplication();
        JSONObject login = post(ConstantUtils.SecondLogin, "mobile", mobile, "password", password);
        SharedPreferencesUtils.put(app, ConstantUtils.sessionId, login.optString("sessionId"));
        SharedPreferencesUtils.put(app, ConstantUtils.logintype, "2");
        storeCredentials(mobile, password);
        JSONObject user = post(ConstantUtils.myInfo).optJSONObject("data");
        SharedPreferencesUtils.put(app, ConstantUtils.userName, user.optString("username"));
        SharedPreferencesUtils.put(app, ConstantUtils.Name, user.optString("name"));
        SharedPreferencesUtils.put(app, ConstantUtils.UId, user.optString("id"));
        SharedPreferencesUtils.put(app, ConstantUtils.UsrRole, user.optString("usrRole"));
        SharedPreferencesUtils.put(app, ConstantUtils.mobile, user.optString("mobile"));
    }

    /** The stub server's answer to a post of the app's, with the given names and values. */
    private static JSONObject post(String url, String... params) {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        PostRequest<String> request = OkGo.post(url);
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.params(params[i], params[i + 1]);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    answer.set(new JSONObject(response.body()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onError(Response<String> response) {
                throw new AssertionError(url + " failed: " + response.getException());
            }
        });
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** A file put in the device's gallery (DCIM), which the app may read and write. */
    public static File gallery(String name, String seedFile) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        return Files.copy(Paths.get("stubs/server/data/files/zwpgupl", seedFile), new File(dcim, name).toPath()).toFile();
    }

    /** From now on the app's upload of the named file is answered a second late, as on a slow network. */
    public static void slowUpload(String fileName) {
        slow(request -> {
            Buffer body = new Buffer();
            try {
                request.body().writeTo(body);
            } catch (IOException | NullPointerException e) {
                return false;
            }
            return body.readUtf8().contains("filename=\"" + fileName + "\"");
        });
    }

    /** From now on the app's requests to the path are answered a second late. */
    public static void slowRequest(String path) {
        slow(request -> request.url().encodedPath().equals(path));
    }

    private static void slow(Predicate<okhttp3.Request> which) {
        network(chain -> {
            if (which.test(chain.request())) {
                try {
                    Thread.sleep(1_000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return chain.proceed(chain.request());
        });
    }

    /** From now on the app's requests to the path fail as when the network drops. */
    public static void networkFails(String path) {
        network(chain -> {
            if (chain.request().url().encodedPath().equals(path)) {
                throw new IOException("network is down");
            }
            return chain.proceed(chain.request());
        });
    }

    private static void network(Interceptor interceptor) {
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(interceptor).build());
    }

    /** A video put in the gallery, with the size and bitrate the device's media framework reads of it. */
    public static void galleryVideo(String name) throws Exception {
        File video = gallery(name, "act/a2.png");
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath()));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000");
    }

    /** WeChat installed on the device, signed as the WeChat SDK expects it to be. */
    public static void weChatInstalled() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // the screen of WeChat's own that takes a payment, which it names to the SDK
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer, in the message its SDK makes, to the app's screen wxapi.ENTRY: the intent that opens it. */
    public static Intent weChatAnswers(BaseResp answer, String entry) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi." + entry;
        args.content = "weixin://sendresp?appid=" + ConstantUtils.APP_ID;
        args.bundle = new Bundle();
        answer.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }
}
