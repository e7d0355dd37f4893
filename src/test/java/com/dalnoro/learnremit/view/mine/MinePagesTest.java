/*
 * Opens the Mine tab's simpler pages directly with Robolectric, each with a bare intent to its
 * class, and checks what they show once the stub server answers. The pages covered are the about
 * text, the FAQ image, the agreement and policy pages, system settings, and the two order lists.
 * Order tests sign in first, and a test without signing in expects a toast asking the user to sign
 * in again. Content that arrives asynchronously is met with TestSupport.waitUntil.
 */
package com.dalnoro.learnremit.view.mine;

import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.signIn;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalnoro.learnremit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The pages of the Mine tab, opened with the intents MineFragment builds, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {

    private static <T extends Activity> T open(Class<T> screen) {
        // server() is called before the activity is built, so the stub server is in place when the
        // activity starts its requests. setup() takes the activity to resumed.
        server();
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // The row index is that of an attached child view, counted from zero.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void aboutUsShowsTheServersText() {
        AboutOurActivity about = open(AboutOurActivity.class);
        WebView content = about.findViewById(R.id.tv_content);
        // The about text is put into the WebView with loadDataWithBaseURL, so the shadow records
        // it as data rather than as a loaded URL.
        waitUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        assertEquals("关于我们", title(about));
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("英语听说练习"));
    }

    @Test
    public void faqShowsTheImageTheServerNames() {
        QuestionActivity faq = open(QuestionActivity.class);
        ImageView image = faq.findViewById(R.id.image);
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // 360 is the width of the decoded bitmap. The recorded request path shows that the image
        // came from the stub server.
        assertEquals(360, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertNotNull(server().lastCall("/zwpgupl/faq/faq1.png"));
    }

    @Test
    public void agreementAndPolicyLoadTheirPages() {
        AgreeMentActivity agreement = open(AgreeMentActivity.class);
        assertEquals("用户协议", title(agreement));
        // The agreement loads a fixed page URL. Tapping agree finishes the screen.
        assertEquals("https://m.protocol-site.example/protocol",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        agreement.findViewById(R.id.tv_agree).performClick();
        assertTrue(agreement.isFinishing());

        PrivacyPolicyActivity policy = open(PrivacyPolicyActivity.class);
        assertEquals("https://m.app-site.example/protectPolicy",
                shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void systemSettingsShowsItsTitleAndCloses() {
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        assertEquals("系统设置", title(settings));
        settings.findViewById(R.id.iv_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void listeningOrdersAreListedAndReloadedOnPull() throws Exception {
        signIn("13800000001", "pass1001");
        ListenerOrderActivity orders = open(ListenerOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("听说练习月卡", rowText(list, 0, R.id.tv_order_name));
        assertEquals("订单号：FT202512160001", rowText(list, 0, R.id.tv_order_num));
        assertEquals("¥298.00", rowText(list, 1, R.id.tv_order_price));

        // The call count before the pull marks the index where the reload's first request lands.
        int calls = server().calls().size();
        SwipeRefreshLayout pull = orders.findViewById(R.id.mSwiperLayout);
        // SwipeRefreshLayout offers no public way to fire its listener, so reflection reads the
        // private mListener field and calls onRefresh as a pull would. This depends on that
        // internal field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitUntil(() -> server().calls().size() > calls);
        assertEquals("/api/ftfdOrder", server().calls().get(calls).path);
        // The refresh indicator must be off once the reload has been handled.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void personalOrdersAreListedWithTheirBadges() {
        signIn("13800000001", "pass1001");
        PersonalOrderActivity orders = open(PersonalOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        // User 1001 has three orders, so the no-data view stays hidden.
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("英语听说一年级上册课程", rowText(list, 0, R.id.tv_order_name));
        assertTrue(rowText(list, 1, R.id.tv_order_pay_time).startsWith("支付时间：2025-12-17"));
        assertEquals(View.GONE, orders.findViewById(R.id.layout_no_data).getVisibility());
    }

    @Test
    public void personalOrdersWithoutOrdersShowTheNoDataView() {
        // User 1002 has no orders, so the no-data view is shown with its button hidden.
        signIn("13800000002", "pass1002");
        PersonalOrderActivity orders = open(PersonalOrderActivity.class);
        View noData = orders.findViewById(R.id.layout_no_data);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("暂无订单信息", ((TextView) noData.findViewById(R.id.tv_prompt)).getText().toString());
        assertEquals(View.GONE, noData.findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void ordersWithoutASessionAskToSignInAgain() {
        // No signIn is done here, so the order request goes out without a session.
        ListenerOrderActivity orders = open(ListenerOrderActivity.class);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
