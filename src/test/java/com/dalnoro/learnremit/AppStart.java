package com.dalnoro.learnremit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalnoro.learnremit.util.ConstantUtils;
import com.zaltator.secondary.utils.EtsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: hosts the app in Robolectric with the stub server, the way a device would. It opens
 * the launcher activity (or -Dstart.activity=CLASS), follows every activity the app starts, prints
 * each screen's class and visible texts (and those of a dialog on top) and saves a screenshot
 * under target/screens. A person walks a job with -Dstart.actions, separated by ';':
 * tap:ID or tap:TEXT (a view's id name, or the text it shows; a dialog's first), type:ID=TEXT,
 * back, wait:SECONDS, slide:ID (drags the slider of the captcha page in that web view) and sms:ID
 * (types the last code the stub server "sent" by SMS). Without -Dstart.actions it signs the seed
 * user 13800000001 in by SMS code and ends on the main screen. -Dstart.signin=MOBILE:PASSWORD signs
 * a seed user in first (for a screen named with -Dstart.activity).
 * -Dstart.extras=KEY=VALUE,... gives the named activity its extras (whole numbers as int, true and
 * false as boolean, else text); a module screen is opened after the module's init, as the app's
 * main screen does it. The device binds the app's services and its microphone hears
 * stubs/server/data/read-aloud.wav.
 * Not named *Test: plain {@code mvn test} skips it; run it with {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The default walk from the launcher: consent, then SMS sign-in of the first seed user. */
    private static final String SIGN_IN = "tap:同意;type:mobile_et=13800000001;slide:webview;tap:get_code_bt;sms:code_et;tap:login_phone";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int screen;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.server();
        Device.bindServices(app);
        Device.hear(new File("stubs/server/data/read-aloud.wav"));
        String signIn = System.getProperty("start.signin", "");
        if (!signIn.isEmpty()) {
            String[] user = signIn.split(":", 2);
            TestSupport.signIn(user[0], user[1]);
        }
        TestSupport.hostMedia();
        String name = System.getProperty("start.activity", "");
        Intent launch = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        if (launch == null) {
            throw new IllegalStateException("no launcher activity yet: name one with -Dstart.activity=CLASS");
        }
        for (String extra : System.getProperty("start.extras", "").split(",(?=\\w+=)")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                if (pair[1].matches("-?\\d+")) {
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
        open(launch);
        String actions = System.getProperty("start.actions", name.isEmpty() ? SIGN_IN : "");
        for (String action : actions.split(";")) {
            if (!action.isBlank() && !stack.isEmpty()) {
                System.out.println("ACTION " + action.trim());
                act(action.trim());
                settle();
            }
        }
        System.out.println(stack.isEmpty() ? "the app closed" : "last screen: " + top().getClass().getName());
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        // a device's TabHost selects its first tab when it is added; Robolectric's does not
        TabHost tabs = top().findViewById(android.R.id.tabhost);
        if (tabs != null) {
            tabs.setCurrentTab(0);
        }
        settle();
    }

    /** Runs the main looper (past delayed posts and network replies), then follows what happened. */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!stack.isEmpty() && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (next == null && !stack.isEmpty()) {
                stack.peek().restart().resume();
            }
        }
        if (next != null) {
            System.out.println("  started " + next.getComponent().getClassName());
            open(next);
        } else if (!stack.isEmpty()) {
            show(top());
        }
    }

    private void act(String action) throws Exception {
        Activity activity = top();
        if (action.equals("back")) {
            activity.onBackPressed();
        } else if (action.startsWith("wait:")) {
            long ms = (long) (Double.parseDouble(action.substring(5)) * 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        } else if (action.startsWith("tap:")) {
            tap(find(activity, action.substring(4)));
        } else if (action.startsWith("slide:")) {
            TestSupport.slide((WebView) find(activity, action.substring(6)));
        } else if (action.startsWith("sms:")) {
            EditText field = (EditText) find(activity, action.substring(4));
            String mobile = ((EditText) find(activity, "mobile_et")).getText().toString();
            field.setText(TestSupport.server().app().smsCode(mobile));
        } else if (action.startsWith("type:")) {
            String[] target = action.substring(5).split("=", 2);
            ((EditText) find(activity, target[0])).setText(target[1]);
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /**
     * A finger's tap. On a row of a list that takes no click itself, the list gets the item click;
     * on a tab, its TabHost selects it (Robolectric's TabHost holds the tabs after its content).
     */
    private static void tap(View view) {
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
        view.performClick();
    }

    /** A view by id name, or else the visible view whose text is the given one; a dialog's first. */
    private static View find(Activity activity, String key) {
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        View view = null;
        for (View root : new View[]{dialog(), activity.getWindow().getDecorView()}) {
            if (root != null && view == null) {
                view = id == 0 ? null : root.findViewById(id);
                view = view != null ? view : byText(root, key);
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + key + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** The window of the dialog on top, or null. */
    private static View dialog() {
        Dialog top = TestSupport.dialog();
        return top == null ? null : top.getWindow().getDecorView();
    }

    private static View byText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                v = (View) v.getParent();
            }
            return v.isClickable() ? v : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        screen++;
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        if (dialog() != null) {
            texts.append("  dialog:\n");
            collect(dialog(), texts);
        }
        String toast = ShadowToast.getTextOfLatestToast();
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
        if (toast != null) {
            System.out.println("  toast: " + toast);
            ShadowToast.reset();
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
            String page = web.getLastLoadData() != null ? web.getLastLoadData().data : web.getLastLoadedUrl();
            out.append("  | [web] ").append(page).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
