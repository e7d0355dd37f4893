package com.dalnoro.learnremit;

import static com.dalnoro.learnremit.TestSupport.next;
import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.signedIn;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.ScanKitActivity;
import com.dalnoro.learnremit.view.home.ActivitiesDetailActivity;
import com.dalnoro.learnremit.view.prompt.ChoiceQuestionActivity;
import com.dalnoro.learnremit.view.prompt.RegionSelectionActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A practice QR code's link opening the app: a user with a textbook lands on the scanned
 * question; one without is led to choose a textbook first. An activity's code scanned in the app.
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
    public void aLinkWithoutAQuerySignsInToTheMainScreen() {
        TestSupport.storeCredentials("13800000002", "pass1002");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.learnapp.example/"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        waitUntil(login::isFinishing);
        next(MainActivity.class);
    }

    @Test
    public void aCodeTheServerRefusesClosesTheLoadingDialog() {
        TestSupport.storeCredentials("13800000002", "pass1002");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK.replace("editionId=e1", "editionId=e9")));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        waitUntil(login::isFinishing);
        next(MainActivity.class);
        // the loading dialog is a plain Dialog, the alerts are AlertDialogs
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && !(d instanceof AlertDialog)));
    }

    @Test
    public void aFirstScanLeadsToChoosingATextbook() {
        open("13800000001", "pass1001");
        NewActivity first = next(NewActivity.class);
        first.findViewById(R.id.tv_go).performClick();
        next(RegionSelectionActivity.class);
        assertEquals(true, first.isFinishing());
    }

    @Test
    public void aScannedActivityCodeOpensTheActivitysDetail() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("https://m.learnapp.example/act?actId=a1&actChannelId=ch9&actAgencyId=ag1",
                BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File image = File.createTempFile("camera", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.image", image.getPath());
        try {
            signedIn("13800000001", "pass1001").findViewById(R.id.iv_scan).performClick();
            ScanKitActivity scan = next(ScanKitActivity.class);
            ActivitiesDetailActivity detail = next(ActivitiesDetailActivity.class);
            assertEquals("a1", detail.getIntent().getStringExtra("actId"));
            assertEquals("ag1", detail.getIntent().getStringExtra("actAgencyId"));
            assertEquals(true, scan.isFinishing());
        } finally {
            System.clearProperty("camera.image");
            image.delete();
        }
    }

    @Test
    public void aScannedQuestionMissingFromTheTextbookClosesTheLoadingDialog() {
        signedIn("13800000002", "pass1002").findViewById(R.id.iv_scan).performClick();
        ScanKitActivity scan = next(ScanKitActivity.class);
        scan.handleResult(LINK.replace("q102", "q999"));
        waitUntil(() -> server().lastCall("/api/validateEdition") != null);
        TestSupport.settle();
        assertEquals(false, ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == scan));
        assertEquals(false, scan.isFinishing());
    }
}
