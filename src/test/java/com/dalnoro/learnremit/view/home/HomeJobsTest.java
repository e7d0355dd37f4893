/*
 * Robolectric tests of the home tab in MainActivity, run against the simulated server. Each test
 * signs in, reaches HomeFragment's view through its class-name tag, and waits for asynchronous
 * loads. It then taps views and checks the next started activity, toasts, dialogs, or the server's
 * recorded calls. Some tests edit server state, such as the news list or appVersion, before or
 * between sign-ins so that the next load sees the change. Load-more is triggered by reading
 * SmartRefreshLayout's private listener through reflection.
 */
package com.dalnoro.learnremit.view.home;

import static com.dalnoro.learnremit.TestSupport.next;
import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.signedIn;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnoro.learnremit.MainActivity;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.TestSupport;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.fragment.HomeFragment;
import com.dalnoro.learnremit.view.fragment.PromoteFragment;
import com.dalnoro.learnremit.view.mine.PersonalCourseActivity;
import com.dalnoro.learnremit.view.prompt.RegionSelectionActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The home page's jobs: the news list and a news item, a banner's route into the practice tab, a
 * shop link, and the update prompt decided from the versions.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void freshStart() throws Exception {
        // Tests here empty the news list and rewrite appVersion, so each needs a fresh process.
        TestSupport.newProcess();
    }

    private static View home(MainActivity main) {
        // This returns a NullPointerException if HomeFragment has not been added yet, because the
        // lookup by tag gives null.
        return main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).getView();
    }

    @Test
    public void newsComeTenAPageAndOpenTheirDetail() throws Exception {
        View home = home(signedIn("13800000001", "pass1001"));
        // The news row becomes visible once the list has loaded, so the test waits before tapping
        // it.
        waitUntil(() -> home.findViewById(R.id.ll_news).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.tv_news).performClick();
        HomeNewsActivity news = TestSupport.next(HomeNewsActivity.class);
        RecyclerView list = news.findViewById(R.id.recyclerView);
        // The first page holds 10 items.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);

        SmartRefreshLayout more = news.findViewById(R.id.swipe_refresh);
        // loadMoreListener is a private library field; reading it lets the test fire load-more
        // without a drag gesture. Renaming the field would throw NoSuchFieldException.
        Field listener = SmartRefreshLayout.class.getDeclaredField("loadMoreListener");
        listener.setAccessible(true);
        ((OnLoadMoreListener) listener.get(more)).onLoadMore(more);
        // The second page adds 2 items, so 10 + 2 = 12.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        ((OnLoadMoreListener) listener.get(more)).onLoadMore(more);
        // A third load finds nothing and shows the no-more-data toast, and the count stays at 12.
        waitUntil(() -> ShadowToast.showedToast("没有更多数据了"));
        assertEquals(12, list.getAdapter().getItemCount());

        // Scrolling to the top and idling lays out row 0, the item with id n1.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        HomeNewsDetailsActivity detail = next(HomeNewsDetailsActivity.class);
        assertEquals("n1", detail.getIntent().getStringExtra("id"));
        ImageView picture = detail.findViewById(R.id.iv_news_pic);
        // The picture loads asynchronously, so the test waits until it is set as a bitmap.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals("n1", server().lastCall("/api/GetNewsDetail").params.get("id"));
    }

    @Test
    public void withoutNewsTheHomePageHidesTheNewsRow() {
        // The news state is emptied in place before sign-in, so the home page's first request
        // finds no items.
        JsonArray news = server().app().state("news").getAsJsonArray();
        while (news.size() > 0) {
            news.remove(0);
        }
        View home = home(signedIn("13800000001", "pass1001"));
        // Waiting for the request and then settling means the hidden row is not just a response
        // still in flight.
        waitUntil(() -> server().lastCall("/api/GetNewsList") != null);
        TestSupport.settle();
        assertEquals(View.GONE, home.findViewById(R.id.ll_news).getVisibility());
    }

    @Test
    public void aBannersRouteOpensThePracticeTabAndItsFirstStep() {
        MainActivity main = signedIn("13800000001", "pass1001");
        ViewPager banners = home(main).findViewById(R.id.viewpager);
        // Both banners must be in the adapter and a page must be laid out before a child can be
        // clicked.
        waitUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2 && banners.getChildCount() > 0);
        // The jump to the first page skips the smooth scroll, so no animation has to finish.
        banners.setCurrentItem(0, false);
        banners.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner's route switches to the practice tab, opens RegionSelectionActivity, and
        // requests /api/ftfdIndex.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(PromoteFragment.class.getName()).isVisible());
        assertNotNull(next(RegionSelectionActivity.class));
        assertNotNull(server().lastCall("/api/ftfdIndex"));
    }

    @Test
    public void aShopLinkOpensInTheCoursePageOnceSignedInToTheShop() {
        View home = home(signedIn("13800000001", "pass1001"));
        RecyclerView research = home.findViewById(R.id.recycler_view);
        // Along with two items, the test waits for a shop token saved in preferences, which the
        // link needs before it opens.
        waitUntil(() -> research.getChildCount() == 2
                && !"".equals(SharedPreferencesUtils.get(RuntimeEnvironment.getApplication(), ConstantUtils.token_key, "")));
        // The second item is a shop link, and its URL is passed to the course page as xeUrl.
        research.getChildAt(1).performClick();
        PersonalCourseActivity course = next(PersonalCourseActivity.class);
        assertEquals("https://xiaoeknow.learnapp.example/course/ld01", course.getIntent().getStringExtra("xeUrl"));
    }

    @Test
    public void aNewerVersionAsksToUpdateOptionallyOrByForce() {
        PackageInfo market = new PackageInfo();
        market.packageName = "com.xiaomi.market";
        // Installing a package with this store name makes the update Intent target it, as checked
        // by getPackage below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
        signedIn("13800000001", "pass1001");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message comes from the server's version notes, and an optional update can be
        // cancelled.
        assertEquals("新增跟读练习", shadowOf(optional).getMessage().toString());
        assertTrue(shadowOf(optional).isCancelable());
        // The store Intent starts through the main looper, so the looper is idled before the
        // Intent is read.
        optional.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.dalnoro.learnremit", store.getDataString());
        assertEquals("com.xiaomi.market", store.getPackage());

        JsonObject version = server().app().state("appVersion").getAsJsonObject();
        // With isUp set to "1", the update is forced: the dialog cannot be cancelled and its
        // negative button is hidden.
        version.addProperty("isUp", "1");
        // reset clears the recorded dialogs, so the latest one comes from the next sign-in.
        ShadowAlertDialog.reset();
        signedIn("13800000001", "pass1001");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping update on the forced dialog shows a new dialog, so the user stays blocked.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != forced && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With the server's versionCode set to "1", no dialog appears. The test waits for the
        // version call and settles so that a missing dialog is not just a late one.
        version.addProperty("versionCode", "1");
        ShadowAlertDialog.reset();
        signedIn("13800000001", "pass1001");
        waitUntil(() -> server().lastCall("/api/appVersion") != null);
        TestSupport.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
