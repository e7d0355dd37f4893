/*
 * Drives the sign-in flows through Robolectric. Each test starts from TestSupport.newProcess,
 * builds activities from intents, clicks views by id and polls waitUntil until the background
 * requests to the test server have finished. The launch helper follows splash to login. The
 * requestCode helper performs consent, mobile number, slider and code request in the order the
 * login screen demands. Assertions read the next started activity, toasts, the SharedPreferences
 * values written on sign-in, and the server's recorded calls and per-mobile SMS codes.
 */
package com.dalnoro.learnremit.view;

import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoro.learnremit.MainActivity;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.SplashActivity;
import com.dalnoro.learnremit.TestSupport;
import com.dalnoro.learnremit.ThirdPushPopupActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.activities.PrivateAgreementActivity;
import com.dalnoro.learnremit.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Signing in as the app starts: the launcher leads to the login screen, the user agrees to the
 * terms, drags the captcha slider, gets a code by SMS and signs in; stored credentials sign in again
 * (also when a push is opened; signed out, a push opens the login with its link); WeChat sign-in;
 * the agreement's links.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Robolectric's application, used both for shadowOf queries on started activities and as the
     * context for preference reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() throws Exception {
        // Runs before every test. Tests that need stored credentials add them afterwards with
        // storeCredentials, so they must come after this reset.
        TestSupport.newProcess();
    }

    /** The login screen as the launcher opens it. */
    private LoginActivity launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen only moves on after delayed work, so the main looper is advanced one
        // second before asking for the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the splash's own intent so that any extras it set are
        // kept.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** Consent, mobile, slider and "get code": the code the stub server sent. */
    private String requestCode(LoginActivity login, String mobile) {
        // The latest dialog is the consent prompt; the code request below is only made after
        // agreeing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_vip).performClick();
        ((EditText) login.findViewById(R.id.mobile_et)).setText(mobile);
        // The slider must be dragged before the code is requested; without it the request is
        // refused, as the next test shows.
        TestSupport.slide(login.findViewById(R.id.webview));
        login.findViewById(R.id.get_code_bt).performClick();
        // the code is sent and the token that the sign-in hands on is stored
        waitUntil(() -> server().app().smsCode(mobile) != null && !"String".equals(SharedPreferencesUtils.get(app, "token", "String")));
        return server().app().smsCode(mobile);
    }

    @Test
    public void theSmsCodeSignsTheUserInAndOpensTheMainScreen() {
        LoginActivity login = launch();
        String code = requestCode(login, "13800000001");
        // The slider's web view has loaded the configured slide URL.
        assertEquals(ConstantUtils.slideUrl, shadowOf((WebView) login.findViewById(R.id.webview)).getLastLoadedUrl());
        ((EditText) login.findViewById(R.id.code_et)).setText(code);
        login.findViewById(R.id.login_phone).performClick();

        // A successful sign-in finishes the login screen and starts the main screen.
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("李明", SharedPreferencesUtils.get(app, ConstantUtils.Name, ""));
        assertEquals("1001", SharedPreferencesUtils.get(app, ConstantUtils.UId, ""));
        assertEquals("pass1001", SharedPreferencesUtils.get(app, ConstantUtils.passWord, ""));
        // The fallback "1" differs from the expected "0", so this passes only if sign-in wrote the
        // flag.
        assertEquals("0", SharedPreferencesUtils.get(app, ConstantUtils.isFirstLogin, "1"));
    }

    @Test
    public void aWrongCodeOrNoSliderIsRefused() {
        LoginActivity login = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_vip).performClick();
        ((EditText) login.findViewById(R.id.mobile_et)).setText("13800000001");
        login.findViewById(R.id.get_code_bt).performClick();
        // Without the slider, the tap only shows a toast, and the server holds no code for the
        // number.
        assertEquals("请先滑动滑块", ShadowToast.getTextOfLatestToast());
        assertNull(server().app().smsCode("13800000001"));

        // The main looper is advanced two seconds before the second attempt with the slider.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        requestCode(login, "13800000001");
        ((EditText) login.findViewById(R.id.code_et)).setText("000000");
        login.findViewById(R.id.login_phone).performClick();
        // A code the server did not send is refused with a toast, and no screen is started.
        waitUntil(() -> ShadowToast.showedToast("验证码错误"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storedCredentialsSignInAgainAndAPushLinkIsHandedOn() {
        // With credentials stored, the login screen signs in by itself from onCreate with no taps.
        TestSupport.storeCredentials("13800000002", "pass1002");
        Intent push = new Intent(app, LoginActivity.class).putExtra("xeUrl", "page=3&clickBtn=1").putExtra("title", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, push).setup().get();

        waitUntil(login::isFinishing);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen gets type "xeUrl" plus the link unchanged from the login intent's extra.
        assertEquals("xeUrl", main.getStringExtra("type"));
        assertEquals("page=3&clickBtn=1", main.getStringExtra("xeUrl"));
        assertEquals("王芳", SharedPreferencesUtils.get(app, ConstantUtils.Name, ""));
        assertEquals("2", SharedPreferencesUtils.get(app, ConstantUtils.UsrRole, ""));
        // Signing in again goes through the SecondLogin endpoint, not the SMS code path.
        assertNotNull(server().lastCall("/api/SecondLogin"));
    }

    @Test
    public void anOpenedPushSignsInAgainAndOpensItsPage() {
        TestSupport.storeCredentials("13800000001", "pass1001");
        // The broadcast is limited to the app's package, and the openUrl inside extraMap is what
        // reaches the main screen as xeUrl.
        app.sendBroadcast(new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("title", "点评已完成").putExtra("summary", "快去查看吧")
                .putExtra("extraMap", "{\"openUrl\":\"https://m.learnapp.example/news/1\"}"));
        // Idling delivers the broadcast, whose receiver starts the login screen taken by next
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        LoginActivity login = TestSupport.next(LoginActivity.class);
        waitUntil(login::isFinishing);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("xeUrl", main.getStringExtra("type"));
        assertEquals("https://m.learnapp.example/news/1", main.getStringExtra("xeUrl"));
    }

    @Test
    public void aPushOpenedThroughThePhoneMakersChannelSignsInAgainAndOpensItsPage() {
        TestSupport.storeCredentials("13800000001", "pass1001");
        Intent popup = new Intent(app, ThirdPushPopupActivity.class).putExtra("title", "点评已完成")
                .putExtra("summary", "快去查看吧").putExtra("extraMap", "{\"openUrl\":\"page=3&clickBtn=1\"}");
        // The popup screen parses the same extras as the broadcast and leads to the login screen.
        Robolectric.buildActivity(ThirdPushPopupActivity.class, popup).setup();
        LoginActivity login = TestSupport.next(LoginActivity.class);
        waitUntil(login::isFinishing);
        assertEquals("page=3&clickBtn=1", shadowOf(app).getNextStartedActivity().getStringExtra("xeUrl"));
    }

    @Test
    public void weChatSignInAsksWeChatAndTheServerRefusesItsCode() throws Exception {
        // The SDK's install check must pass; otherwise the WeChat button would not start the auth
        // request.
        TestSupport.weChatInstalled();
        LoginActivity login = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_vip).performClick();
        login.findViewById(R.id.login_wx).performClick();
        // The auth request goes out as an intent whose extras carry the scope.
        assertEquals("snsapi_userinfo", shadowOf(app).getNextStartedActivity().getStringExtra("_wxapi_sendauth_req_scope"));
        // WeChat answers through the app's WXEntryActivity
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-1";
        // The answer is delivered by building the entry activity from an intent made by
        // weChatAnswers.
        Robolectric.buildActivity(WXEntryActivity.class, TestSupport.weChatAnswers(answer, "WXEntryActivity")).setup();
        waitUntil(() -> ShadowToast.showedToast("登录服务不可用，请使用短信验证码登录"));
        // The code from the answer is passed to the authorize endpoint, which refuses it, and the
        // screen shows a toast.
        assertEquals("wx-code-1", server().lastCall("/api/wxLoginAuthorize").params.get("code"));
    }

    @Test
    public void aMessageWeChatsSdkRefusesClosesTheEntryScreen() {
        // An intent without an SDK payload makes the entry screen finish during setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void aPushOpenedThroughThePhoneMakersChannelWhileSignedOutOpensTheLoginWithItsLink() {
        Intent popup = new Intent(app, ThirdPushPopupActivity.class).putExtra("title", "点评已完成")
                .putExtra("summary", "快去查看吧").putExtra("extraMap", "{\"openUrl\":\"page=3&clickBtn=1\"}");
        ThirdPushPopupActivity opened = Robolectric.buildActivity(ThirdPushPopupActivity.class, popup).setup().get();
        // Signed out, the popup finishes and hands its openUrl to the login screen as the xeUrl
        // extra.
        assertTrue(opened.isFinishing());
        assertEquals("page=3&clickBtn=1", TestSupport.next(LoginActivity.class).getIntent().getStringExtra("xeUrl"));
    }

    @Test
    public void theAgreementsLinksLieOnTheirTitles() {
        PrivateAgreementActivity agreement = Robolectric.buildActivity(PrivateAgreementActivity.class).setup().get();
        Spanned text = (Spanned) ((TextView) agreement.findViewById(R.id.tv_content)).getText();
        // The spans are returned in text order, so index 0 is the user agreement's title and index
        // 1 the privacy policy's.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
    }
}
