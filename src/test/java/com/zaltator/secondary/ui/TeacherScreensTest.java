/*
 * Drives the teacher flow under Robolectric. A sign-in through transfer is answered 40001 for a
 * wrong session and ok for the matching one, and leaves a token in AppPrefsUtils. The main teacher
 * screen then opens each homework page in a WebView whose URL carries that token. The page's
 * script is played by calling the webInteraction bridge object directly.
 */
package com.zaltator.secondary.ui;

import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static com.zaltator.secondary.ui.Screens.openStarted;
import static com.zaltator.secondary.ui.Screens.tap;
import static com.zaltator.secondary.ui.Screens.texts;
import static com.zaltator.secondary.ui.Screens.transfer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.AppPrefsUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher's side: signed in through the transfer screen, the homework web pages with the token. */
@RunWith(RobolectricTestRunner.class)
public class TeacherScreensTest {

    @Rule
    public final ExternalResource run = Screens.run();

    /** What the page's script calls on the screen's bridge. */
    private static void pageCalls(WebView web, String method, String argument) throws Exception {
        // The bridge is reached by reflection because its class is not typed here, so a method the
        // bridge lacks throws NoSuchMethodException rather than failing to compile.
        Object bridge = shadowOf(web).getJavascriptInterface("webInteraction");
        bridge.getClass().getMethod(method, String.class).invoke(bridge, argument);
    }

    @Test
    public void teacherOpensTheHomeworkPagesWithTheToken() throws Exception {
        assertEquals("40001", transfer(false, "30001", "not-the-session"));
        assertEquals("ok", transfer(false, "30001", "xdh-session-30001"));
        // Checks that the uid given to transfer reached the teacher login endpoint as its uid
        // parameter.
        assertEquals("30001", server().lastCall("/g/teacher/login-xdh").params.get("uid"));
        String token = AppPrefsUtils.getToken();
        assertFalse(token.isEmpty());

        EtsMainTeacherAct main = (EtsMainTeacherAct) openStarted();
        assertEquals("作业|布置作业|检查作业|", texts(main));
        tap(main.findViewById(R.id.layout_work_arrange));
        EtsTeacherWorkAct arrange = (EtsTeacherWorkAct) openStarted();
        WebView web = arrange.findViewById(R.id.web);
        // The token appears twice: once for client-login itself, and once inside the callback page
        // address, which is passed unencoded.
        assertEquals("https://teacher.learnhub.example/teacher/client-login?token=" + token
                + "&callback_url=https://teacher.learnhub.example/h5/src/publish-homework.html?token=" + token,
                shadowOf(web).getLastLoadedUrl());
        // the page drives the screen: its title, then closing it
        pageCalls(web, "setTitle", "布置作业");
        // Polled with waitUntil, since a JavaScript bridge call normally runs off the UI thread,
        // so the title change can land later.
        waitUntil(() -> texts(arrange).contains("布置作业|"));
        Object bridge = shadowOf(web).getJavascriptInterface("webInteraction");
        // Called directly because closeWebView takes no argument, while pageCalls always looks up
        // and passes a single String.
        bridge.getClass().getMethod("closeWebView").invoke(bridge);
        assertTrue(arrange.isFinishing());

        // The check page differs from the arrange page only in its callback page, so only the end
        // of the URL is asserted.
        tap(main.findViewById(R.id.layout_work_check));
        EtsTeacherWorkAct check = (EtsTeacherWorkAct) openStarted();
        assertTrue(shadowOf((WebView) check.findViewById(R.id.web)).getLastLoadedUrl()
                .endsWith("callback_url=https://teacher.learnhub.example/h5/src/checkTask.html?token=" + token));
    }
}
