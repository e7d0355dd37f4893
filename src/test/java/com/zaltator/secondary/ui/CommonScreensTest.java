/*
 * Drives two shared screens under Robolectric. A picture asked for through ExamWebView's script
 * bridge opens full screen in BigImgAct and closes on a tap. MultiAnswerTipsAct closes from either
 * button, but the saved shown flag in AppPrefsUtils is set only by the not-remind button.
 */
package com.zaltator.secondary.ui;

import static com.zaltator.secondary.ui.Screens.openStarted;
import static com.zaltator.secondary.ui.Screens.tap;
import static com.zaltator.secondary.ui.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.common.BigImgAct;
import com.zaltator.secondary.ui.common.MultiAnswerTipsAct;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.widget.webview.ExamWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The module's shared screens: the big picture of a question and the multi-dimension tips. */
@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {

    @Rule
    public final ExternalResource run = Screens.run();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void questionPictureOpensFullScreenAndATapClosesIt() throws Exception {
        File paper = new File(app.getFilesDir(), "paper");
        File picture = new File(paper, "material/picture.png");
        picture.getParentFile().mkdirs();
        // The stub PNG is copied below the paper folder that becomes the page's base file, at the
        // path the bridge call names.
        Files.copy(new File("stubs/server/data/files/zwpgupl/faq/faq1.png").toPath(), picture.toPath());
        ExamWebView page = new ExamWebView(app);
        page.setmBaseFile(paper);
        // the question page's script asks for the picture it shows
        Object bridge = shadowOf(page).getJavascriptInterface("webInteraction");
        // The interface object is taken from the WebView's shadow, and its showBigImg is called by
        // reflection the way the page's script would call it, with a path relative to the page.
        bridge.getClass().getMethod("showBigImg", String.class).invoke(bridge, "../material/picture.png");

        BigImgAct big = (BigImgAct) openStarted();
        ImageView image = big.findViewById(R.id.civ_big_img);
        // 360 is the width expected of the decoded stub picture, which shows the file was found
        // and loaded.
        assertEquals(360, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        tap(image);
        assertTrue(big.isFinishing());
    }

    @Test
    public void multiDimensionTipsCloseAndCanBeSilenced() {
        Intent intent = new Intent(app, MultiAnswerTipsAct.class);
        Activity tips = Robolectric.buildActivity(MultiAnswerTipsAct.class, intent).setup().get();
        // The title must come first in the joined texts; the message argument prints all of them
        // when it does not.
        assertTrue(texts(tips), texts(tips).startsWith("多维度评分|"));
        tap(tips.findViewById(R.id.btn_ok));
        assertTrue(tips.isFinishing());
        // OK closes without saving the flag, so the tips would show again.
        assertFalse(AppPrefsUtils.isMultiAnswerTipsShowed());

        // A fresh screen is built from the same intent, since the first one is finishing.
        tips = Robolectric.buildActivity(MultiAnswerTipsAct.class, intent).setup().get();
        tap(tips.findViewById(R.id.btn_not_remind));
        assertTrue(tips.isFinishing());
        assertTrue(AppPrefsUtils.isMultiAnswerTipsShowed());
    }
}
