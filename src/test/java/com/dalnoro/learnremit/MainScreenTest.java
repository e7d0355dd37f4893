package com.dalnoro.learnremit;

import static com.dalnoro.learnremit.TestSupport.next;
import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.signedIn;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.fragment.HomeFragment;
import com.dalnoro.learnremit.view.fragment.MineFragment;
import com.dalnoro.learnremit.view.fragment.PromoteFragment;
import com.dalnoro.learnremit.view.fragment.SignUpFragment;
import com.dalnoro.learnremit.view.prompt.TeachListenActivity;
import com.dalnoro.learnremit.view.prompt.TeachListenAudioActivity;
import com.dalnoro.learnremit.view.prompt.TeachListenSecondActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen after signing in: the home page's content from the server, the tabs, and
 * signing out from the Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void freshStart() throws Exception {
        TestSupport.newProcess();
    }

    private static Fragment shown(MainActivity main, Class<? extends Fragment> tab) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tab.getName());
        assertNotNull(fragment);
        return fragment;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomePageShowsBannersNewsActivitiesAndResearch() {
        MainActivity main = signedIn("13800000001", "pass1001");
        View home = shown(main, HomeFragment.class).getView();
        RecyclerView activities = home.findViewById(R.id.rv_act);
        RecyclerView research = home.findViewById(R.id.recycler_view);
        ViewPager banners = home.findViewById(R.id.viewpager);
        waitUntil(() -> activities.getAdapter().getItemCount() == 2 && research.getAdapter().getItemCount() == 2
                && home.findViewById(R.id.ll_news).getVisibility() == View.VISIBLE && banners.getAdapter() != null);
        assertEquals("春季英语朗读大赛开始报名", text(home, R.id.tv_news));
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_more_news).getVisibility());
        assertEquals("app.home", server().lastCall("/api/bannerList").params.get("genre"));
        assertFalse(shown(main, MineFragment.class).isVisible());
    }

    @Test
    public void theTabsShowTheirPagesAndCourseOpensTheShop() {
        MainActivity main = signedIn("13800000001", "pass1001");
        main.findViewById(R.id.navigation_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View mine = shown(main, MineFragment.class).getView();
        assertTrue(shown(main, MineFragment.class).isVisible());
        assertEquals("李明", text(mine, R.id.tv_user_name));
        assertEquals("ID：lm1001", text(mine, R.id.tv_user_id));
        assertEquals("手机：13800000001", text(mine, R.id.tv_user_phone));
        waitUntil(() -> mine.findViewById(R.id.tv_msg_count).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.tv_guide_work_count).getVisibility());
        // the Mine tab carries the badge (one child more than the other tabs), whichever count came last
        TestSupport.settle();
        assertEquals(((ViewGroup) main.findViewById(R.id.navigation_home)).getChildCount() + 1,
                ((ViewGroup) main.findViewById(R.id.navigation_my)).getChildCount());

        main.findViewById(R.id.navigation_activities).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, SignUpFragment.class).isVisible());
        TabLayout tabs = shown(main, SignUpFragment.class).getView().findViewById(R.id.tabs);
        assertEquals("排行榜", tabs.getTabAt(1).getText().toString());

        main.findViewById(R.id.navigation_promote).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, PromoteFragment.class).isVisible());

        main.findViewById(R.id.navigation_course).performClick();
        assertNotNull(next(CourseActivity.class));
    }

    @Test
    public void signingOutEndsTheSessionAndReturnsToTheLogin() {
        MainActivity main = signedIn("13800000001", "pass1001");
        main.findViewById(R.id.navigation_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(main, MineFragment.class).getView().findViewById(R.id.ll_logout).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确定退出登录？", text(dialog, R.id.tv_content));
        dialog.findViewById(R.id.tv_confirm).performClick();

        waitUntil(main::isFinishing);
        assertNotNull(next(LoginActivity.class));
        assertEquals("", SharedPreferencesUtils.get(RuntimeEnvironment.getApplication(), ConstantUtils.userName, ""));
        assertNotNull(server().lastCall("/api/appLogout"));
    }

    @Test
    public void aListeningCourseLinkOpensTheCoursesAndPlayingOneIsRecorded() {
        signedIn("13800000001", "pass1001");
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "listenread");
        Robolectric.buildActivity(MainActivity.class, link).setup();
        TeachListenActivity courses = next(TeachListenActivity.class);
        RecyclerView first = courses.findViewById(R.id.recyclerView);
        waitUntil(() -> first.getChildCount() == 1);
        assertEquals("英语听力入门", text(first.getChildAt(0), R.id.tv_name));
        first.getChildAt(0).performClick();
        TeachListenSecondActivity units = next(TeachListenSecondActivity.class);
        RecyclerView second = units.findViewById(R.id.recyclerView);
        waitUntil(() -> second.getChildCount() == 1);
        second.getChildAt(0).performClick();
        TeachListenAudioActivity lessons = next(TeachListenAudioActivity.class);
        RecyclerView audio = lessons.findViewById(R.id.recyclerView);
        waitUntil(() -> audio.getChildCount() == 2);
        assertEquals("Lesson 2 Good morning", text(audio.getChildAt(1), R.id.tv_audio_title));
        audio.getChildAt(1).findViewById(R.id.iv_btn).performClick();
        assertTrue(audio.getChildAt(1).findViewById(R.id.iv_btn).isSelected());
        waitUntil(() -> server().lastCall("/api/SaveOptCrseWatch") != null);
        assertEquals("c112", server().lastCall("/api/SaveOptCrseWatch").params.get("thirdId"));
    }
}
