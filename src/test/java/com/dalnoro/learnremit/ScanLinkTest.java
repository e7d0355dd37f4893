package com.dalnoro.learnremit;

import static com.dalnoro.learnremit.TestSupport.next;
import static com.dalnoro.learnremit.TestSupport.signedIn;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.prompt.ChoiceQuestionActivity;
import com.dalnoro.learnremit.view.prompt.RegionSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A practice QR code's link opening the app: a user with a textbook lands on the scanned
 * question; one without is led to choose a textbook first.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanLinkTest {

    private static final String LINK = "https://m.learnapp.example/qr?questionsId=q102&gradeId=7&districtId=110108"
            + "&editionId=e1&setsQuestionsId=&trainingType=1&stemType=2";

    @Before
    public void freshStart() throws Exception {
        TestSupport.newProcess();
    }

    /** The link opens the login screen, which signs the stored user in and opens the main screen. */
    private static MainActivity open(String mobile, String password) {
        TestSupport.storeCredentials(mobile, password);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        waitUntil(login::isFinishing);
        return next(MainActivity.class);
    }

    @Test
    public void aUserWithATextbookLandsOnTheScannedQuestion() {
        open("13800000002", "pass1002");
        ChoiceQuestionActivity question = next(ChoiceQuestionActivity.class);
        assertEquals("1", question.getIntent().getStringExtra("trainingType"));
        assertEquals(1, question.getIntent().getIntExtra("questionListIndex", -1));
        RecyclerView options = question.findViewById(R.id.rv_choice);
        waitUntil(() -> options.getChildCount() == 3);
        assertEquals("On the desk", ((TextView) options.getChildAt(0).findViewById(R.id.tv_options_content)).getText().toString());
    }

    @Test
    public void aFirstScanLeadsToChoosingATextbook() {
        open("13800000001", "pass1001");
        NewActivity first = next(NewActivity.class);
        first.findViewById(R.id.tv_go).performClick();
        next(RegionSelectionActivity.class);
        assertEquals(true, first.isFinishing());
    }
}
