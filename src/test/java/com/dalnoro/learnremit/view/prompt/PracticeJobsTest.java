/*
 * Drives the practice screens under Robolectric against the stub server, then checks both what the
 * screens show and what the server stored. Every test signs in again after freshStart. It then
 * either taps its way in from the promote tab or opens a screen directly with the extras the
 * screen before it would pass. The helpers build on each other: textbooks() opens the grade 7
 * list, categories() taps its first row, and unitTwo() goes on to unit 2's question. Tests seed or
 * edit server state through server().app().state(...) before the screen that reads it opens.
 */
package com.dalnoro.learnremit.view.prompt;

import static com.dalnoro.learnremit.TestSupport.next;
import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.signedIn;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnoro.learnremit.MainActivity;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.TestSupport;
import com.dalnoro.learnremit.view.activities.CardPaymentProActivity;
import com.dalnoro.learnremit.view.activities.PayInstructionsProActivity;
import com.dalnoro.learnremit.view.activities.PaymentOrderProActivity;
import com.dalnoro.learnremit.view.fragment.PromoteFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The listening and speaking practice: choosing region, grade and textbook the first time, a
 * charged textbook, answering a unit (saved and scored), the free answers per question and the
 * VIP gate of the study record.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobsTest {

    @Before
    public void freshStart() throws Exception {
        // Runs before each test, and each test then calls signedIn, so none relies on a session
        // left by another.
        TestSupport.newProcess();
    }

    /** A second for the screens' tap debouncing. */
    private static void pause() {
        // Idles the main looper while moving its clock a second forward, so tasks delayed by up to
        // a second also run, and the next tap comes a full second after the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View row(RecyclerView list, int row) {
        // Waits until the list holds more than row children, because getChildAt returns null for
        // an index it does not have yet. Children are the rows on screen, so the index matches the
        // adapter position only while the list is unscrolled, as it is in these tests.
        waitUntil(() -> list.getChildCount() > row);
        return list.getChildAt(row);
    }

    private static String text(View root, int id) {
        // Throws a ClassCastException if the id names a view that is not a TextView, and a
        // NullPointerException if root has no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The textbooks of grade 7 in 东城区, as region and grade choice open them. */
    private static MaterialsSelectionActivity textbooks() {
        // These are the extras the grade choice passes: district 110101, which the first test
        // reaches by tapping, grade 7, and the label for both.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialsSelectionActivity.class)
                .putExtra("areaId", "110101").putExtra("gradeId", "7").putExtra("opinion", "东城区-七年级");
        return Robolectric.buildActivity(MaterialsSelectionActivity.class, intent).setup().get();
    }

    /** The free textbook's categories, its material stored on the device. */
    private static CategorySelectionActivity categories() {
        MaterialsSelectionActivity textbooks = textbooks();
        // Tapping the textbook list is debounced too, so the clock moves on before row 0 is
        // tapped; row 0 is the free textbook with no lock.
        pause();
        row(textbooks.findViewById(R.id.rv_materials), 0).performClick();
        return next(CategorySelectionActivity.class);
    }

    @Test
    public void theFirstPracticeChoosesRegionGradeAndTextbook() {
        MainActivity main = signedIn("13800000001", "pass1001");
        main.findViewById(R.id.navigation_promote).performClick();
        // Lets the fragment change posted by the navigation tap run before the fragment is looked
        // up by its class name.
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag(PromoteFragment.class.getName()).getView()
                .findViewById(R.id.btn_prompt_listener).performClick();
        RegionSelectionActivity region = next(RegionSelectionActivity.class);
        RecyclerView tree = region.findViewById(R.id.rv_list);
        // Tapping the first province opens it, and its city appears as row 1; tapping that city
        // puts its first district at row 2. Each idle lets the list change settle before the next
        // row is read.
        row(tree, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(tree, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("东城区", text(row(tree, 2), R.id.title));
        row(tree, 2).performClick();
        GradeSelectionActivity grade = next(GradeSelectionActivity.class);
        // The district's id travels on as areaId, the same value textbooks() passes by hand.
        assertEquals("110101", grade.getIntent().getStringExtra("areaId"));
        row(grade.findViewById(R.id.rv_grade), 0).performClick();
        MaterialsSelectionActivity textbooks = next(MaterialsSelectionActivity.class);
        RecyclerView list = textbooks.findViewById(R.id.rv_materials);
        assertEquals("人教版七年级上册", text(row(list, 0), R.id.tv_materials_name));
        // Row 0 is free and shows no lock; row 1 is charged and shows one, which the next test
        // relies on.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_lock).getVisibility());
        pause();
        row(list, 0).performClick();
        CategorySelectionActivity categories = next(CategorySelectionActivity.class);
        // The free textbook's edition id, e1, becomes the categories screen's materialsId.
        assertEquals("e1", categories.getIntent().getStringExtra("materialsId"));
        assertEquals("同步练习", text(row(categories.findViewById(R.id.rv_list), 0), R.id.tv_category_name));
        // The server keeps the choice per user under key 1001, the key the other tests also read
        // and seed for this account.
        JsonObject choice = server().app().state("practiceChoices").getAsJsonObject().getAsJsonObject("1001");
        assertEquals("e1", choice.get("editionId").getAsString());
        assertEquals("7", choice.get("gradeId").getAsString());
    }

    @Test
    public void aChargedTextbookIsToBeBoughtFirst() {
        signedIn("13800000001", "pass1001");
        MaterialsSelectionActivity textbooks = textbooks();
        pause();
        // Row 1 is the charged textbook, so the tap goes to the payment page, not to the
        // categories.
        row(textbooks.findViewById(R.id.rv_materials), 1).performClick();
        PayInstructionsProActivity pay = next(PayInstructionsProActivity.class);
        // Source 7 marks a textbook purchase; the exam set purchase further down carries 8. The
        // edition id and the price travel as extras, and the price string reaches the order page
        // unchanged.
        assertEquals("7", pay.getIntent().getStringExtra("Source"));
        assertEquals("e2", pay.getIntent().getStringExtra("ftfdJcId"));
        assertEquals("29.90", pay.getIntent().getStringExtra("price"));
        ((EditText) pay.findViewById(R.id.et_recommend_code)).setText("2025");
        // The referral code typed above has to reach the order request as referralCode.
        pay.findViewById(R.id.tv_pay).performClick();
        PaymentOrderProActivity order = next(PaymentOrderProActivity.class);
        assertEquals("29.90", text(order.getWindow().getDecorView(), R.id.tv_moneys));
        // the white title lies on the page's picture, nothing white under it
        for (View bar = (View) order.findViewById(R.id.tv_title).getParent(); bar.getId() != R.id.fl_layout; bar = (View) bar.getParent()) {
            // Checks each view from the title's parent up to fl_layout: it must have no background
            // or a fully transparent ColorDrawable, and any other drawable type fails the cast.
            assertTrue(bar.getBackground() == null || ((ColorDrawable) bar.getBackground()).getColor() == Color.TRANSPARENT);
        }
        order.findViewById(R.id.btn_buy_reviews).performClick();
        waitUntil(() -> server().lastCall("/api/appFtfdJcByWxApi") != null);
        // The logged order call carries the textbook chosen on the list and the code typed on the
        // payment page.
        assertEquals("e2", server().lastCall("/api/appFtfdJcByWxApi").params.get("ftfdJcId"));
        assertEquals("2025", server().lastCall("/api/appFtfdJcByWxApi").params.get("referralCode"));
        order.findViewById(R.id.iv_card).performClick();
        CardPaymentProActivity card = next(CardPaymentProActivity.class);
        ((EditText) card.findViewById(R.id.et_card_no)).setText("LR20250001");
        ((EditText) card.findViewById(R.id.et_card_pwd)).setText("123456");
        card.findViewById(R.id.tv_pay).performClick();
        // The server turns down this card number and password, and the page reports it with this
        // toast; the reply comes later, hence the wait.
        waitUntil(() -> ShadowToast.showedToast("卡号或密码错误"));
        // Even a refused card payment names the textbook and the grade.
        assertEquals("e2", server().lastCall("/api/cardPay").params.get("ftfdJcId"));
        assertEquals("7", server().lastCall("/api/cardPay").params.get("gradeId"));
        // Creating the order left an unpaid e2 order first in user 1001's list on the server.
        assertEquals("e2", server().app().state("unpaidOrders").getAsJsonObject().getAsJsonArray("1001").get(0).getAsJsonObject().get("ftfdJcId").getAsString());
    }

    @Test
    public void aWithdrawnTextbookReloadsTheListOnce() {
        signedIn("13800000001", "pass1001");
        MaterialsSelectionActivity textbooks = textbooks();
        RecyclerView list = textbooks.findViewById(R.id.rv_materials);
        // The row is taken while the list still holds both textbooks, so the tap below aims at an
        // entry the server no longer has.
        View withdrawn = row(list, 1);
        // Removes the charged textbook on the server only; the screen's list stays as it was.
        server().app().state("editions").getAsJsonArray().remove(1);
        pause();
        withdrawn.performClick();
        // Waits for both the toast and a changed item count; waiting for the toast alone could
        // read the list before it reloads.
        waitUntil(() -> ShadowToast.showedToast("教材已更新，请重新选择") && list.getAdapter().getItemCount() != 2);
        // After the reload the list holds the one textbook the server still has.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aUnitIsAnsweredSavedAndScored() {
        signedIn("13800000001", "pass1001");
        ChoiceQuestionActivity question = unitTwo();
        RecyclerView options = question.findViewById(R.id.rv_choice);
        assertEquals("On the desk", text(row(options, 0), R.id.tv_options_content));
        // Option A is both chosen and correct here, as the saved record shows below.
        row(options, 0).performClick();
        // Moves the clock past the tap debouncing before tapping next.
        pause();
        question.findViewById(R.id.tv_next_question).performClick();

        ResultAnalysisActivity result = next(ResultAnalysisActivity.class);
        assertNotNull(result);
        // The first record the server stores for user 1001 holds the question, the user's option
        // and the right option.
        JsonObject saved = server().app().state("learnRecords").getAsJsonObject().getAsJsonArray("1001").get(0).getAsJsonObject();
        assertEquals("q102", saved.get("questionsId").getAsString());
        assertEquals("A", saved.get("userOptionNumber").getAsString());
        assertEquals("A", saved.get("rightNumber").getAsString());
    }

    /** Unit 2's question of the free textbook, as the unit list opens it. */
    private static ChoiceQuestionActivity unitTwo() {
        CategorySelectionActivity categories = categories();
        // Opens the units of row 0 (同步练习 in the first test) through its picture view,
        // iv_category_bg.
        row(categories.findViewById(R.id.rv_list), 0).findViewById(R.id.iv_category_bg).performClick();
        UnitSelectActivity units = next(UnitSelectActivity.class);
        // Row 1 is Unit 2, whose question is q102 in the other tests.
        assertEquals("Unit 2 This is my sister", text(row(units.findViewById(R.id.rv_list), 1), R.id.tv_unit_name));
        row(units.findViewById(R.id.rv_list), 1).performClick();
        return next(ChoiceQuestionActivity.class);
    }

    /**
     * Builds one learn record in the shape the server stores: a wrong answer B to a question whose
     * right option is A, for edition e1, grade 7, training type 1 and stem type 2. created is a
     * fixed epoch-millisecond time, so seeded records never depend on the clock.
     */
    private static JsonObject answer(String questionsId) {
        JsonObject record = new JsonObject();
        record.addProperty("questionsId", questionsId);
        record.addProperty("trainingType", "1");
        record.addProperty("editionId", "e1");
        record.addProperty("gradeId", "7");
        record.addProperty("stemType", "2");
        record.addProperty("rightNumber", "A");
        record.addProperty("userOptionNumber", "B");
        record.addProperty("created", 1766019600000L);
        return record;
    }

    @Test
    public void theFreeAnswersOfAQuestionRunOut() {
        signedIn("13800000001", "pass1001");
        // The records are seeded before the screens open, so the answer count the question page
        // asks for already includes them.
        var records = server().app().state("learnRecords").getAsJsonObject();
        var mine = new com.google.gson.JsonArray();
        // Three earlier answers to q102 are enough here to use up its free answers.
        for (int i = 0; i < 3; i++) {
            mine.add(answer("q102"));
        }
        records.add("1001", mine);
        ChoiceQuestionActivity question = unitTwo();
        // The question page asks for the count of earlier answers, and the option is tapped only
        // after that request is in.
        waitUntil(() -> server().lastCall("/api/learnRecordCount") != null);
        // Lets the count's reply be applied before the tap, so the tap is judged against it.
        TestSupport.settle();
        row(question.findViewById(R.id.rv_choice), 0).performClick();
        // The tap gets a refusal toast instead of an answer.
        assertEquals("本题已超过答题次数，请尝试下一题", ShadowToast.getTextOfLatestToast());
        assertEquals("q102", server().lastCall("/api/learnRecordCount").params.get("questionsId"));
    }

    @Test
    public void aTextbookWithoutFreeAnswersAsksForVipAndTheStudyRecordToo() {
        signedIn("13800000001", "pass1001");
        // Sets the first edition's free answers to 0 before the categories screen reads it.
        server().app().state("editions").getAsJsonArray().get(0).getAsJsonObject().addProperty("freeTimes", "0");
        CategorySelectionActivity categories = categories();
        // Tapping row 0's study record link brings up a dialog instead of the record.
        row(categories.findViewById(R.id.rv_list), 0).findViewById(R.id.tv_category_record).performClick();
        // The dialog comes up later, so the test waits for it and for its confirm button.
        waitUntil(() -> TestSupport.dialog() != null && TestSupport.dialog().findViewById(R.id.tv_confirm) != null);
        TestSupport.dialog().findViewById(R.id.tv_confirm).performClick();
        OpenVipActivity vip = next(OpenVipActivity.class);
        // The VIP page is told where it was opened from: record here, question below.
        assertEquals("record", vip.getIntent().getStringExtra("studyType"));
        assertEquals("月卡会员", text(row(vip.findViewById(R.id.rv_list), 0), R.id.tv_vip_type));

        // The categories activity is still alive behind the VIP page, so its row can be tapped
        // again.
        row(categories.findViewById(R.id.rv_list), 0).findViewById(R.id.iv_category_bg).performClick();
        UnitSelectActivity units = next(UnitSelectActivity.class);
        row(units.findViewById(R.id.rv_list), 1).performClick();
        ChoiceQuestionActivity question = next(ChoiceQuestionActivity.class);
        waitUntil(() -> TestSupport.dialog() != null && TestSupport.dialog().findViewById(R.id.tv_confirm) != null);
        TestSupport.dialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("question", next(OpenVipActivity.class).getIntent().getStringExtra("studyType"));
    }

    @Test
    public void theStudyRecordShowsEachAnswerToAQuestion() {
        signedIn("13800000001", "pass1001");
        var mine = new com.google.gson.JsonArray();
        mine.add(answer("q102"));
        // One wrong answer to q102 is seeded before the record screen opens.
        server().app().state("learnRecords").getAsJsonObject().add("1001", mine);
        // Opened directly with the edition, grade and training type of the seeded record.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyRecordActivity.class)
                .putExtra("materialsId", "e1").putExtra("gradeId", "7").putExtra("trainingType", "1");
        StudyRecordActivity record = Robolectric.buildActivity(StudyRecordActivity.class, intent).setup().get();
        RecyclerView answers = record.findViewById(R.id.rv_record);
        // Row 1 holds the seeded answer, with the user's option and the right option each on its
        // own labelled line.
        View first = row(answers, 1);
        assertEquals("您的答案：B", text(first, R.id.tv_record_yours));
        assertEquals("正确答案：A", text(first, R.id.tv_record_right));
        // The record list is asked for one question at a time, here q102.
        assertEquals("q102", server().lastCall("/api/getFtfdLearnRecordNewList").params.get("questionsId"));
    }

    @Test
    public void examSetsOpenForAnsweringOrToBeBought() {
        signedIn("13800000001", "pass1001");
        CategorySelectionActivity categories = categories();
        // Row 2's category leads to the exam sets.
        row(categories.findViewById(R.id.rv_list), 2).findViewById(R.id.iv_category_bg).performClick();
        ExamSelectActivity exams = next(ExamSelectActivity.class);
        RecyclerView sets = exams.findViewById(R.id.rv_list);
        assertEquals("期末模拟卷（付费）", text(row(sets, 1), R.id.tv_unit_name));
        row(sets, 1).performClick();
        // Reads the payment page's intent as it was started, without building that screen.
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An exam set purchase carries Source 8 and names the set in ftfdSjId; a textbook purchase
        // carries 7 and ftfdJcId.
        assertEquals("8", pay.getStringExtra("Source"));
        assertEquals("s2", pay.getStringExtra("ftfdSjId"));
        row(sets, 0).performClick();
        ChoiceQuestionActivity question = next(ChoiceQuestionActivity.class);
        // Exam questions use training type 3; the seeded unit records carry 1.
        assertEquals("3", question.getIntent().getStringExtra("trainingType"));
        assertEquals("Mary", text(row(question.findViewById(R.id.rv_choice), 0), R.id.tv_options_content));
    }

    @Test
    public void aReadAloudQuestionIsRecordedScoredAndSaved() {
        signedIn("13800000001", "pass1001");
        // Grants the microphone permission so the page can record without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone hears a steady voice: a 220 Hz tone
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Each sample is two bytes, low byte first, and a final odd byte is left as it
                // was. Worked example: sample 18 is about a quarter of the 16000 / 220 ≈
                // 72.7-sample period, so its value is close to the 8000 peak.
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 220 * sample++ / 16000.0));
                    audioData[offsetInBytes + i] = (byte) value;
                    audioData[offsetInBytes + i + 1] = (byte) (value >> 8);
                }
                // Reports the whole requested size as read, so the recorder never waits for data.
                return sizeInBytes;
            }
        });
        CategorySelectionActivity categories = categories();
        row(categories.findViewById(R.id.rv_list), 1).findViewById(R.id.iv_category_bg).performClick();
        PatternSelectActivity patterns = next(PatternSelectActivity.class);
        // Row 1 of the pattern list is 朗读, the read-aloud kind.
        assertEquals("朗读", text(row(patterns.findViewById(R.id.rv_list), 1), R.id.tv_pattern_name));
        row(patterns.findViewById(R.id.rv_list), 1).performClick();
        PatternQuestionSelectActivity grid = next(PatternQuestionSelectActivity.class);
        row(grid.findViewById(R.id.recycler), 0).performClick();
        ChoiceQuestionActivity question = next(ChoiceQuestionActivity.class);
        // The voice button is shown only after the question has loaded.
        waitUntil(() -> question.findViewById(R.id.ll_voice_answer).getVisibility() == View.VISIBLE);

        pause();
        question.findViewById(R.id.ll_voice_answer).performClick();
        // After the first tap the label reads 点击停止 while recording goes on.
        waitUntil(() -> text(question.getWindow().getDecorView(), R.id.tv_voice).equals("点击停止"));
        // Three seconds of looper time pass while the tone is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.settle();
        pause();
        // The second tap stops the recording, and the score then appears in tv_analysis_overall.
        question.findViewById(R.id.ll_voice_answer).performClick();
        TextView overall = question.findViewById(R.id.tv_analysis_overall);
        waitUntil(() -> overall != null && overall.getText().length() > 0);
        pause();
        // Going on to the next question saves the answer.
        question.findViewById(R.id.tv_next_question).performClick();
        waitUntil(() -> server().lastCall("/api/saveLearnRecord") != null);
        var saved = server().lastCall("/api/saveLearnRecord").params;
        assertEquals("q103", saved.get("questionsId"));
        assertEquals("5", saved.get("stemType"));
        // The saved score is the one the page showed, stored with question q103 and stem type 5.
        assertEquals(overall.getText().toString(), saved.get("overall"));
    }
}
