package com.dalnoro.learnremit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalnoro.learnremit.util.ConstantUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zaltator.secondary.utils.EtsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: hosts the app in Robolectric with the stub server, the way a device would. It opens
 * the launcher activity (or -Dstart.activity=CLASS, or the activity that takes -Dstart.link=URL),
 * follows every activity the app starts, prints each screen's class and visible texts (and those
 * of a popup or dialog on top; a web page with the functions the app called on it), each toast as
 * it shows, and saves a screenshot under target/screens. A person walks a job with
 * -Dstart.actions, separated by ';': tap:ID or tap:TEXT (#N for the n-th), type:ID=TEXT, back (the
 * back key), relaunch, wait:SECONDS, script:METHOD=ARG|ARG (a page's script calls the app's
 * bridge), swipe:ID, pull:ID, slide:ID (drags the slider of the captcha page in that web view),
 * sms:ID (types the last code the stub server "sent" by SMS) and push:JSON (a push notification
 * opened). Without -Dstart.actions it signs the seed user 13800000001 in by SMS code and ends on
 * the main screen. -Dstart.signin=MOBILE:PASSWORD signs a seed user in first, as the app's own
 * sign-in leaves it (for a screen named with -Dstart.activity). -Dstart.extras=KEY=VALUE,... gives
 * the named activity its extras (whole numbers an int holds as int, true and false as boolean,
 * else text); a module screen is opened after the module's init, as the app's main screen does it.
 * -Dstart.gallery=FILE,... puts files into the gallery. The device binds the app's services, its
 * microphone hears stubs/server/data/read-aloud.wav, it allows what a screen asks, hands a result
 * back, reports the screen in front, makes a shown SurfaceView's surface, finishes loading the
 * pages the app loads, keeps time still while the app waits for a page's answer, gives media the
 * length of their files, and has WeChat (answering unpaid, opening mini programs) and a market.
 * Not named *Test: plain {@code mvn test} skips it; run it with {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.DeviceWebView.class)
public class AppStart {

    /** The default walk from the launcher: consent, then SMS sign-in of the first seed user. */
    private static final String SIGN_IN = "tap:同意;type:mobile_et=13800000001;slide:webview;tap:get_code_bt;sms:code_et;tap:login_phone";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The screens opened with startActivityForResult, whose result goes back to the one beneath. */
    private final Set<Activity> forResult = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * The app's calls to a page that wait for the page's answer, and the bridge method by which
     * its script gives it (as the module's code reads them); other calls ask nothing back.
     */
    private static final Map<String, String> ANSWERS = Map.of("getChoice(", "getAnswerList",
            "kttb_getAllInputAnswer(", "getAllInputAnswer", "typeof goBackUrl", "hasBackUrlMethod");
    /** The pages the app has loaded that have not finished loading yet, with their address. */
    private static final Map<WebView, String> LOADING = new WeakHashMap<>();
    /** Each page's address and the functions the app has called on it since. */
    private static final Map<WebView, List<String>> PAGES = new WeakHashMap<>();
    /** The call of the app's that each page has not answered yet. */
    private static final Map<WebView, String> AWAITING = new WeakHashMap<>();
    private WebView asked;
    private final Set<SurfaceHolder.Callback> surfaceTold = Collections.newSetFromMap(new IdentityHashMap<>());
    private int screen;
    private int toastsShown;

    /** The device's web engine: it takes each address or script the app loads into a page. */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        @RealObject
        private WebView page;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            if (!url.startsWith("javascript:")) {
                LOADING.put(page, url);
                PAGES.put(page, new ArrayList<>(List.of(url)));
                return;
            }
            for (String call : ANSWERS.keySet()) {
                if (url.contains(call)) {
                    AWAITING.put(page, url);
                    System.out.println("  the app asks the page " + url);
                }
            }
            Matcher function = Pattern.compile("^javascript:(?!if\\()([\\w.]+)\\(").matcher(url);
            List<String> calls = PAGES.computeIfAbsent(page, p -> new ArrayList<>(List.of("")));
            if (function.find() && !calls.contains(function.group(1))) {
                calls.add(function.group(1));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.server();
        Device.bindServices(app);
        Device.hear(new File("stubs/server/data/read-aloud.wav"));
        TestSupport.weChatInstalled();
        Robolectric.buildContentProvider(WeChatProvider.class).create("com.tencent.mm.sdk.comm.provider");
        // a market of the server's list, as a plain stand-in: it is asked for the app's store page
        PackageInfo market = new PackageInfo();
        market.packageName = "com.xiaomi.market";
        shadowOf(app.getPackageManager()).installPackage(market);
        for (String file : System.getProperty("start.gallery", "").split(",")) {
            if (!file.isBlank()) {
                gallery(Paths.get(file.trim()));
            }
        }
        String signIn = System.getProperty("start.signin", "");
        if (!signIn.isEmpty()) {
            String[] user = signIn.split(":", 2);
            TestSupport.signIn(user[0], user[1]);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length(source), 10));
        String name = System.getProperty("start.activity", "");
        String link = System.getProperty("start.link", "");
        Intent launch = !link.isEmpty() ? viewLink(link) : name.isEmpty() ? launcher()
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        if (launch == null) {
            throw new IllegalStateException("no launcher activity yet: name one with -Dstart.activity=CLASS");
        }
        for (String extra : System.getProperty("start.extras", "").split(",(?=\\w+=)")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                if (pair[1].matches("-?\\d+") && new BigInteger(pair[1]).bitLength() < 32) {
                    launch.putExtra(pair[0], Integer.parseInt(pair[1]));
                } else if (pair[1].equals("true") || pair[1].equals("false")) {
                    launch.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
                } else {
                    launch.putExtra(pair[0], pair[1]);
                }
            }
        }
        if (name.startsWith("com.zaltator.secondary.")) {
            EtsManager.getInstance().init(app, ConstantUtils.EtsManagerType, ConstantUtils.EST_ChannelId);
        }
        open(launch, false);
        String actions = System.getProperty("start.actions", name.isEmpty() && link.isEmpty() ? SIGN_IN : "");
        for (String action : actions.split(";")) {
            if (!action.isBlank() && !stack.isEmpty()) {
                System.out.println("ACTION " + action.trim());
                act(action.trim());
                settle();
            }
        }
        toasts();
        System.out.println(stack.isEmpty() ? "the app closed" : "last screen: " + top().getClass().getName());
    }

    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** A link the system opens: the activity whose VIEW filter takes it. */
    private static Intent viewLink(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        if (taker == null) {
            throw new IllegalArgumentException("no activity opens " + url);
        }
        return view.setClassName(taker.activityInfo.packageName, taker.activityInfo.name);
    }

    /**
     * A file of the user's put into the gallery (DCIM). Of an MP4 the media framework reads the
     * width and height of its video track, its duration and bit rate from the file's own header.
     */
    private static void gallery(Path file) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File copy = Files.copy(file, new File(dcim, file.getFileName().toString()).toPath()).toFile();
        ByteBuffer mp4 = ByteBuffer.wrap(Files.readAllBytes(file));
        if (mp4.limit() > 8 && mp4.getInt(4) == 0x66747970) { // "ftyp"
            long[] header = mp4Header(mp4);
            DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(copy.getPath()));
            long ms = header[0];
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(header[2]));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(header[3]));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE,
                    String.valueOf(ms == 0 ? 0 : copy.length() * 8000 / ms));
        }
    }

    /** An MP4's duration in ms and its video's width and height, from its header. */
    private static long[] mp4Header(ByteBuffer mp4) {
        long[] header = new long[4];
        mp4Boxes(mp4, 0, mp4.limit(), header);
        header[0] = header[1] == 0 ? 0 : header[0] * 1000 / header[1];
        return header;
    }

    /** Reads the boxes between from and to: mvhd gives duration and time scale, a video track's tkhd its size. */
    private static void mp4Boxes(ByteBuffer mp4, int from, int to, long[] header) {
        for (int at = from; at + 8 <= to; ) {
            int size = mp4.getInt(at);
            String type = new String(new byte[]{mp4.get(at + 4), mp4.get(at + 5), mp4.get(at + 6), mp4.get(at + 7)});
            size = size == 0 ? to - at : size;
            if (size < 8) {
                return;
            }
            boolean v1 = mp4.get(at + 8) == 1;
            if (type.equals("moov") || type.equals("trak")) {
                mp4Boxes(mp4, at + 8, Math.min(at + size, to), header);
            } else if (type.equals("mvhd")) {
                header[1] = Integer.toUnsignedLong(mp4.getInt(at + (v1 ? 28 : 20)));
                header[0] = v1 ? mp4.getLong(at + 32) : Integer.toUnsignedLong(mp4.getInt(at + 24));
            } else if (type.equals("tkhd") && header[2] == 0) {
                header[2] = mp4.getInt(at + size - 8) >>> 16;
                header[3] = mp4.getInt(at + size - 4) >>> 16;
            }
            at += size;
        }
    }

    /**
     * What the device's media framework knows of a source: the length its file gives (an MP3's
     * bit rate and size, a WAV's data, an MP4's header), from the server or the device; else 3 s.
     */
    private static int length(DataSource source) {
        try {
            Field name = DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            String at = (String) name.get(source);
            ByteBuffer media;
            try (InputStream in = at.startsWith("http") ? new URL(at).openStream()
                    : Files.newInputStream(Paths.get(at.startsWith("file:") ? Uri.parse(at).getPath() : at))) {
                media = ByteBuffer.wrap(in.readAllBytes());
            }
            long ms = 0;
            if (media.limit() > 8 && media.getInt(4) == 0x66747970) { // "ftyp"
                ms = mp4Header(media)[0];
            } else if (media.limit() > 44 && media.getInt(0) == 0x52494646) { // "RIFF": the data chunk at its byte rate
                media.order(ByteOrder.LITTLE_ENDIAN);
                for (int chunk = 12; chunk + 8 <= media.limit(); chunk += 8 + media.getInt(chunk + 4)) {
                    ms = media.getInt(chunk) == 0x61746164 ? media.getInt(chunk + 4) * 1000L / media.getInt(28) : ms; // "data"
                }
            } else {
                // MP3: after an ID3 tag, the first frame of layer III; an Xing or Info frame (as
                // encoders write first) counts the frames, else the bit rate gives the length
                int frame = media.limit() > 10 && media.getShort(0) == 0x4944 && media.get(2) == '3' ? 10
                        + ((media.get(6) & 0x7f) << 21 | (media.get(7) & 0x7f) << 14 | (media.get(8) & 0x7f) << 7 | media.get(9) & 0x7f) : 0;
                int header = frame + 40 <= media.limit() ? media.getInt(frame) : 0;
                int version = header >> 19 & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
                int rate = new int[]{44100, 48000, 32000, 0}[header >> 10 & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
                int[] kbps = version == 3 ? new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}
                        : new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
                for (int tag : new int[]{frame + 13, frame + 21, frame + 36}) {
                    if ((header >>> 21) == 0x7ff && rate > 0 && (media.getInt(tag) == 0x58696e67 || media.getInt(tag) == 0x496e666f)
                            && (media.getInt(tag + 4) & 1) != 0) { // "Xing", "Info", with the frame count
                        ms = media.getInt(tag + 8) * (version == 3 ? 1152L : 576L) * 1000 / rate;
                    }
                }
                ms = ms == 0 && (header >>> 21) == 0x7ff && kbps[header >> 12 & 15] > 0 ? (media.limit() - frame) * 8L / kbps[header >> 12 & 15] : ms;
            }
            return ms > 0 ? (int) ms : 3000;
        } catch (Exception e) {
            return 3000;
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void open(Intent intent, boolean asked) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        inFront(intent.getComponent());
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (asked) {
            forResult.add(top());
        }
        // a device's TabHost selects its first tab when it is added; Robolectric's does not
        TabHost tabs = top().findViewById(android.R.id.tabhost);
        if (tabs != null) {
            tabs.setCurrentTab(0);
        }
        settle();
    }

    /** The window makes the surface of each shown SurfaceView, and tells its callbacks once. */
    private void surfaces() {
        List<View> shown = new ArrayList<>();
        if (!stack.isEmpty()) {
            all(top().getWindow().getDecorView(), view -> view instanceof SurfaceView && view.isShown(), shown);
        }
        for (View view : shown) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (surfaceTold.add(callback)) {
                    callback.surfaceCreated(holder);
                }
            }
        }
    }

    /** The device reports the screen in front when the app asks. */
    private static void inFront(ComponentName screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Lets four seconds pass as on a device (past delayed posts and network replies), or less when
     * the app asks a page something, which its script answers at once; then follows what happened.
     */
    private void settle() throws Exception {
        // a screen that finishes goes at once, as on a device, so its timers stop with it
        for (int i = 0; i < 80 && !pageAsked() && (stack.isEmpty() || !top().isFinishing()); i++) {
            tick();
            // the user answers a permission request at once, while the screen's clock runs on
            ShadowActivity.IntentForResult request = stack.isEmpty() ? null : shadowOf(top()).peekNextStartedActivityForResult();
            if (request != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                allow(shadowOf(top()).getNextStartedActivityForResult().intent);
            }
        }
        ShadowActivity.IntentForResult started = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
        Intent next = started == null ? null : started.intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start, in the other list
        String away = next == null || next.getComponent() == null ? null : next.getComponent().getPackageName();
        if (next != null && !RuntimeEnvironment.getApplication().getPackageName().equals(away) && !"com.tencent.mm".equals(away)) {
            System.out.println("  asked the device for " + next.toUri(0));
            next = null;
        }
        if (next != null && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // the screens of the task close before the new one opens as its root
            closeAll();
        }
        boolean resumed = false;
        while (!stack.isEmpty() && top().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            if (forResult.remove(done) && !stack.isEmpty()) {
                shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            if (next == null && !stack.isEmpty()) {
                inFront(top().getComponentName());
                stack.peek().restart().resume();
                resumed = true;
            }
        }
        if (resumed) {
            // the screen in front again gets the replies to what it asks on its return before it is seen
            settle();
        } else if (next != null && "com.tencent.mm".equals(away) || next == null && WeChatProvider.miniProgram) {
            WeChatProvider.miniProgram = false;
            weChat(next);
        } else if (next != null) {
            System.out.println("  started " + next.getComponent().getClassName());
            open(next, started.requestCode >= 0);
        } else if (!stack.isEmpty()) {
            show(top());
        }
    }

    private void closeAll() {
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
        forResult.clear();
    }

    /** Fifty milliseconds pass as on a device. */
    private void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        pagesLoaded();
        surfaces();
        toasts();
        Thread.sleep(50);
    }

    /**
     * A page the app loaded finishes loading a moment later, as a web engine tells its client: it
     * starts, then finishes; one whose address can't be had fails first.
     */
    private static void pagesLoaded() {
        for (Map.Entry<WebView, String> load : new ArrayList<>(LOADING.entrySet())) {
            WebView page = load.getKey();
            String url = load.getValue();
            LOADING.remove(page);
            WebViewClient client = shadowOf(page).getWebViewClient();
            if (client == null || shadowOf(page).wasDestroyCalled()) {
                continue;
            }
            client.onPageStarted(page, url, null);
            if (!reachable(url)) {
                client.onReceivedError(page, new WebResourceRequest() {
                    public Uri getUrl() {
                        return Uri.parse(url);
                    }

                    public boolean isForMainFrame() {
                        return true;
                    }

                    public boolean isRedirect() {
                        return false;
                    }

                    public boolean hasGesture() {
                        return false;
                    }

                    public String getMethod() {
                        return "GET";
                    }

                    public Map<String, String> getRequestHeaders() {
                        return Collections.emptyMap();
                    }
                }, new WebResourceError() {
                    public int getErrorCode() {
                        return WebViewClient.ERROR_HOST_LOOKUP;
                    }

                    public CharSequence getDescription() {
                        return "net::ERR_NAME_NOT_RESOLVED";
                    }
                });
            }
            client.onPageFinished(page, url);
        }
    }

    /** Whether the address of a page can be had: a file that exists, or a server that answers. */
    private static boolean reachable(String url) {
        try {
            if (url.startsWith("file:")) {
                return new File(Uri.parse(url).getPath()).exists();
            }
            return !url.startsWith("http") || ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /** The user allows what the screen asks for, and the screen gets its answer. */
    private void allow(Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        System.out.println("  allowed " + String.join(", ", names));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
    }

    /**
     * WeChat on the device, as a plain stand-in: it answers a sign-in request with a code, a
     * payment request as not paid and a mini program's launch (request null) as opened, through the
     * app's .wxapi screens, with the message its SDK makes.
     */
    private void weChat(Intent request) throws Exception {
        BaseResp answer;
        String screen;
        if (request == null) {
            answer = new WXLaunchMiniProgram.Resp();
            screen = "WXEntryActivity";
        } else if (request.getIntExtra("_wxapi_command_type", 0) == 5) {
            answer = new PayResp();
            answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            screen = "WXPayEntryActivity";
        } else {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = "wx-code-" + SystemClock.uptimeMillis();
            answer = auth;
            screen = "WXEntryActivity";
        }
        System.out.println("  WeChat answers " + answer.getClass().getName().replaceAll(".*\\.", "").replace('$', '.') + " through " + screen);
        Intent entry = TestSupport.weChatAnswers(answer, screen);
        shadowOf(top()).getNextStartedActivityForResult();
        open(entry, false);
    }

    /** WeChat's provider, which its SDK asks to launch a mini program: WeChat opens it. */
    public static class WeChatProvider extends ContentProvider {
        static boolean miniProgram;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().equals("/launchWXMiniprogram")) {
                System.out.println("  WeChat opens the mini program " + args[1] + " at " + args[2]);
                miniProgram = true;
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void act(String action) throws Exception {
        Activity activity = top();
        Application app = RuntimeEnvironment.getApplication();
        if (action.equals("back")) {
            // the back key, to a shown dialog first; the screen's default is its back
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            Window.Callback window = shownDialog(activity) != null ? shownDialog(activity) : activity;
            window.dispatchKeyEvent(down);
            window.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        } else if (action.equals("relaunch")) {
            closeAll();
            open(launcher(), false);
        } else if (action.startsWith("wait:")) {
            // time passes as on a device, until a page is asked something by the app
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(action.substring(5)) * 1000);
            while (System.currentTimeMillis() < end && !pageAsked()) {
                tick();
            }
        } else if (action.startsWith("tap:")) {
            tap(find(activity, action.substring(4)), action.substring(4).replaceFirst("#\\d+$", ""));
        } else if (action.startsWith("swipe:") || action.startsWith("pull:")) {
            View list = find(activity, action.substring(action.indexOf(':') + 1));
            boolean up = action.startsWith("swipe:");
            if (up && list instanceof AbsListView) {
                ((AbsListView) list).scrollListBy(1 << 20);
            } else if (up) {
                list.scrollBy(0, 1 << 20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            drag(list, up ? 0.8f : 0.1f, up ? 0.2f : 0.9f);
        } else if (action.startsWith("slide:")) {
            TestSupport.slide((WebView) find(activity, action.substring(6)));
        } else if (action.startsWith("sms:")) {
            EditText field = (EditText) find(activity, action.substring(4));
            field.setText(TestSupport.server().app().smsCode(TestSupport.server().lastCall("/api/getCode").params.get("username")));
        } else if (action.startsWith("type:")) {
            String[] target = action.substring(5).split("=", 2);
            ((EditText) find(activity, target[0])).setText(target[1]);
        } else if (action.startsWith("push:")) {
            JSONObject push = new JSONObject(action.substring(5));
            app.sendBroadcast(new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                    .putExtra("title", push.optString("title")).putExtra("summary", push.optString("summary"))
                    .putExtra("extraMap", String.valueOf(push.optJSONObject("extras"))));
        } else if (action.startsWith("script:")) {
            script(activity, action.substring(7));
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /**
     * The page's script calls the app's bridge: METHOD or METHOD=ARG|ARG..., on the shown page that
     * the app has asked something (by a javascript: URL), else on the first shown page with it.
     */
    private void script(Activity activity, String call) throws Exception {
        String[] parts = call.split("=", 2);
        String[] args = parts.length == 1 ? new String[0] : parts[1].split("\\|", -1);
        List<View> pages = bridgePages(activity);
        WebView page = pageAsked() ? asked : pages.isEmpty() ? null : (WebView) pages.get(0);
        if (page == null) {
            throw new IllegalArgumentException("no web page with a bridge on " + activity.getClass().getSimpleName());
        }
        for (Map.Entry<String, String> answer : ANSWERS.entrySet()) {
            if (answer.getValue().equals(parts[0]) && AWAITING.getOrDefault(page, "").contains(answer.getKey())) {
                // the answer to the call the app waits for; another script leaves that call open
                AWAITING.remove(page);
                asked = null;
            }
        }
        Object bridge = shadowOf(page).getJavascriptInterface("webInteraction");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(parts[0]) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    values[i] = type == int.class ? (Object) Integer.parseInt(args[i])
                            : type == boolean.class ? (Object) Boolean.parseBoolean(args[i]) : args[i];
                }
                method.invoke(bridge, values);
                return;
            }
        }
        throw new IllegalArgumentException("the bridge has no " + parts[0] + " with " + args.length + " arguments");
    }

    /**
     * Whether the app waits for a page of an open screen to answer a call; that page is kept in
     * asked, also when its screen has closed meanwhile.
     */
    private boolean pageAsked() {
        asked = AWAITING.containsKey(asked) ? asked : null;
        for (ActivityController<? extends Activity> screen : stack) {
            for (View page : bridgePages(screen.get())) {
                asked = asked == null && AWAITING.containsKey(page) ? (WebView) page : asked;
            }
        }
        return asked != null;
    }

    /** The web pages of the screen with the app's bridge. */
    private static List<View> bridgePages(Activity activity) {
        List<View> pages = new ArrayList<>();
        all(activity.getWindow().getDecorView(), view -> view instanceof WebView
                && shadowOf((WebView) view).getJavascriptInterface("webInteraction") != null, pages);
        return pages;
    }

    /**
     * A finger's tap. On a link inside a text, the link; on a row of a list that takes no click
     * itself, the list gets the item click; on a tab, its TabHost selects it (Robolectric's TabHost
     * holds the tabs after its content); on any other view that takes no click, a touch at its
     * centre goes to its window, so the view beneath takes it.
     */
    private static void tap(View view, String key) {
        ClickableSpan link = view instanceof TextView ? link((TextView) view, key) : null;
        if (link != null) {
            link.onClick(view);
            return;
        }
        for (View row = view; !view.isClickable() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
            if (row.getParent() instanceof TabHost) {
                ((TabHost) row.getParent()).setCurrentTab(((TabHost) row.getParent()).indexOfChild(row) - 1);
                return;
            }
        }
        if (view.isClickable()) {
            view.performClick();
        } else {
            drag(view, 0.5f, 0.5f);
        }
    }

    /** A finger put on the view at a fraction of its height and lifted at another, in ten moves. */
    private static void drag(View view, float from, float to) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y0 = at[1] + view.getHeight() * from;
        float y1 = at[1] + view.getHeight() * to;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; y0 != y1 && i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** The link inside the text that covers exactly that text, or null. */
    private static ClickableSpan link(TextView view, String text) {
        if (view.getText() instanceof Spanned) {
            Spanned spanned = (Spanned) view.getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(text)) {
                    return span;
                }
            }
        }
        return null;
    }

    /**
     * A view by id name, or else a visible view that shows the text (or a link with it); the n-th
     * of several with KEY#n. A shown popup's views come first, then a dialog's.
     */
    private static View find(Activity activity, String key) {
        String[] target = key.split("#(?=\\d+$)");
        int n = target.length == 2 ? Integer.parseInt(target[1]) : 1;
        int id = activity.getResources().getIdentifier(target[0], "id", activity.getPackageName());
        for (View root : new View[]{popup(activity), dialog(activity), activity.getWindow().getDecorView()}) {
            List<View> found = new ArrayList<>();
            if (root != null && id != 0) {
                all(root, view -> view.getId() == id, found);
            }
            if (root != null && found.isEmpty()) {
                byText(root, target[0], found);
            }
            if (found.size() >= n) {
                return found.get(n - 1);
            }
        }
        throw new IllegalArgumentException("no view " + key + " on " + activity.getClass().getSimpleName());
    }

    /** The window of the popup shown on top of the activity (over its window, or made of its views), or null. */
    private static View popup(Activity activity) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View root = popup == null || !popup.isShowing() ? null : popup.getContentView().getRootView();
        boolean over = root != null && root.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) root.getLayoutParams()).token == activity.getWindow().getDecorView().getWindowToken();
        return root != null && (over || owner(popup.getContentView().getContext()) == activity) ? root : null;
    }

    /** The window of the dialog shown on top of the activity, or null. */
    private static View dialog(Activity activity) {
        Dialog top = shownDialog(activity);
        return top == null ? null : top.getWindow().getDecorView();
    }

    /** The dialog shown on top of the activity, or null. */
    private static Dialog shownDialog(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && owner(shown.get(i).getContext()) == activity) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static Context owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static void all(View view, Predicate<View> test, List<View> found) {
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), test, found);
            }
        }
    }

    private static void byText(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && link((TextView) view, text) != null) {
            found.add(view);
        } else if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                v = (View) v.getParent();
            }
            found.add(v.isClickable() ? v : view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                byText(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private void show(Activity activity) throws Exception {
        screen++;
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        if (popup(activity) != null) {
            texts.append("  popup:\n");
            collect(popup(activity), texts);
        }
        if (dialog(activity) != null) {
            texts.append("  dialog:\n");
            collect(dialog(activity), texts);
        }
        toasts();
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("SCREEN " + screen + ": " + activity.getClass().getName() + " -> " + png);
        System.out.print(texts);
    }

    /** A toast is printed as it shows, also when its screen or the app closes. */
    private void toasts() {
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  | ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            List<String> page = PAGES.getOrDefault(view, List.of(String.valueOf(web.getLastLoadedUrl())));
            out.append("  | [web] ").append(web.getLastLoadData() != null ? web.getLastLoadData().data : page.get(0));
            out.append(page.size() > 1 ? " <- " + String.join(", ", page.subList(1, page.size())) : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
