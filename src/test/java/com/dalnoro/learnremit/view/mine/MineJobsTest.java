/*
 * Drives each entry of the Mine tab end to end under Robolectric, against the stub server reached
 * through TestSupport, and checks both the screens and the server state they leave behind. Each
 * test starts from freshStart, signs in as one of the stub users, then taps an entry or builds a
 * screen directly. It then walks the activities in the order the app starts them, fetching each
 * with next. Asynchronous work is met with waitUntil conditions. Results are read back through
 * server().app().state(...) for stored records and server().lastCall(...) or server().calls() for
 * the requests the app made.
 */
package com.dalnoro.learnremit.view.mine;

import static com.dalnoro.learnremit.TestSupport.next;
import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.signedIn;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnoro.learnremit.MainActivity;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.TestSupport;
import com.dalnoro.learnremit.view.VideoViewActivity;
import com.dalnoro.learnremit.view.activities.BuyReviewsActivity;
import com.dalnoro.learnremit.view.activities.ChooseUserTypeActivity;
import com.dalnoro.learnremit.view.activities.PersonalInformationActivity;
import com.dalnoro.learnremit.view.activities.PersonalProductDetailActivity;
import com.dalnoro.learnremit.view.fragment.MineFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/**
 * The Mine tab's jobs, each opened by its entry: the student record and its school search, choosing
 * an identity, feedback, messages, guided works, the user's works, the reviews they bought (their
 * work uploaded in each form, its detail) and the bound mobile and WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Runs before each test. Later asserts read fixed indexes such as the first feedback entry or
     * review(0), so each test expects the state that newProcess gives it and not what an earlier
     * test wrote.
     */
    @Before
    public void freshStart() throws Exception {
        TestSupport.newProcess();
    }

    /** The Mine tab of a signed-in user, with the entry tapped. */
    private static void tapEntry(MainActivity main, int entry) {
        // Switches to the Mine tab first. Idling the main looper lets the fragment transaction
        // run, so MineFragment can be found on the next line.
        main.findViewById(R.id.navigation_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // MineFragment is looked up with its class name as the tag, so this only works while
        // MainActivity adds it under that tag. The click starts the entry's activity, which
        // callers then pick up with next.
        main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName()).getView().findViewById(entry).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads through the decor view, so an activity and a list row share the same lookup.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static View row(RecyclerView list, int row) {
        // Rows appear only after the adapter has its data, so this waits until at least row+1
        // children exist; for example, row 1 needs two children. getChildAt counts attached views,
        // so the index matches the adapter position only while the list is not scrolled.
        waitUntil(() -> list.getChildCount() > row);
        return list.getChildAt(row);
    }

    private static JsonObject profile(String userId) {
        // Profiles are keyed by user id in the stub server's state, so profile("1001") is the
        // record of the account signed in as user 1001.
        return server().app().state("profiles").getAsJsonObject().getAsJsonObject(userId);
    }

    @Test
    public void theStudentRecordShowsAndAnEditIsSaved() {
        tapEntry(signedIn("13800000001", "pass1001"), R.id.ll_scholl_roll);
        PersonalInformationActivity record = next(PersonalInformationActivity.class);
        // The commit button's label changes once the record has loaded from the server, which is
        // the sign that the fields asserted below are filled.
        waitUntil(() -> text(record, R.id.btn_commit).equals("修改学籍信息"));
        assertEquals("李明", text(record, R.id.et_name));
        assertEquals("北京市,北京市,东城区", text(record, R.id.tv_address));
        assertEquals("东城实验中学", text(record, R.id.tv_school_name));
        assertEquals("2班", text(record, R.id.tv_stu_class));

        // The first click on the commit button switches the record into edit mode, shown by its
        // new label. The later click on the same button saves.
        record.findViewById(R.id.btn_commit).performClick();
        assertEquals("完成修改", text(record, R.id.btn_commit));
        ((EditText) record.findViewById(R.id.et_name)).setText("李小明");
        // the grade picker opens once the school's grades have come (SchoolDetail)
        waitUntil(() -> {
            // The click is repeated inside the condition until the latest dialog has the confirm
            // view, so a click made before the grades arrive does no harm.
            record.findViewById(R.id.tv_stu_grade).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.tv_address_view_commit) != null;
        });
        // Confirming keeps the picker's default grade. Choosing a grade clears the class, which
        // the next assert checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_address_view_commit).performClick();
        assertEquals("七年级", text(record, R.id.tv_stu_grade));
        assertEquals("", text(record, R.id.tv_stu_class));
        // The class picker is confirmed with its default too, which is later stored as classesId
        // 1.
        record.findViewById(R.id.tv_stu_class).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_address_view_commit).performClick();
        record.findViewById(R.id.btn_commit).performClick();

        // The save request goes to /api/saveUSR. The stored profile then has the edited name, and
        // its id field still holds the student id.
        waitUntil(() -> server().lastCall("/api/saveUSR") != null);
        assertEquals("李小明", profile("1001").get("realname").getAsString());
        assertEquals("stu1001", profile("1001").get("id").getAsString());
        assertEquals("1", profile("1001").get("classesId").getAsString());
    }

    @Test
    public void aUserWithoutIdentityChoosesOneBeforeTheRecord() {
        // User 1004 has no identity yet, so the record entry opens the identity chooser instead of
        // the record.
        tapEntry(signedIn("13800000004", "pass1004"), R.id.ll_scholl_roll);
        ChooseUserTypeActivity choose = next(ChooseUserTypeActivity.class);
        RecyclerView types = choose.findViewById(R.id.rv_list);
        assertEquals("家长", text(row(types, 1), R.id.tv_type));
        // Pressing next before any row is chosen only shows a toast and keeps the screen open.
        choose.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择您的身份", ShadowToast.getTextOfLatestToast());

        // Row 2 is the third type. Choosing it stores usrType 3 on the fourth entry of the users
        // array and opens the record with commitIs set to 20.
        row(types, 2).performClick();
        choose.findViewById(R.id.tv_next).performClick();
        waitUntil(choose::isFinishing);
        assertEquals("20", next(PersonalInformationActivity.class).getIntent().getStringExtra("commitIs"));
        assertEquals("3", server().app().state("users").getAsJsonArray().get(3).getAsJsonObject().get("usrType").getAsString());
    }

    @Test
    public void feedbackIsSentToTheServer() {
        tapEntry(signedIn("13800000001", "pass1001"), R.id.ll_feed_back);
        FeedBackActivity feedback = next(FeedBackActivity.class);
        // Submitting with empty content is refused with a toast.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("跟读题的录音按钮不够明显");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13800000001");
        feedback.findViewById(R.id.tv_submit).performClick();
        // The screen finishes after the server has taken the feedback. The entry is then the first
        // one in the feedback list, tied to user 1001 and holding the typed content.
        waitUntil(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server().app().state("feedback").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("1001", sent.get("userId").getAsString());
        assertEquals("跟读题的录音按钮不够明显", sent.get("content").getAsString());
    }

    @Test
    public void messagesAreListedUnreadFirstThenCountAsRead() {
        tapEntry(signedIn("13800000001", "pass1001"), R.id.ll_my_msg);
        MyMessageActivity messages = next(MyMessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // Unread messages come first, so the top row shows its count badge and the second row
        // hides it. Opening the list marks every message of user 1001 as read on the server, which
        // the loop checks.
        assertEquals("点评已完成", text(row(list, 0), R.id.tv_msg_name));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_msg_count).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_msg_count).getVisibility());
        for (var m : server().app().state("messages").getAsJsonObject().getAsJsonArray("1001")) {
            assertEquals("1", m.getAsJsonObject().get("isread").getAsString());
        }
    }

    @Test
    public void aTeacherOpensAGuidedWorkAndItCountsAsRead() {
        // Account 1002 is a teacher, whose Mine tab has the guided-works entry.
        MainActivity main = signedIn("13800000002", "pass1002");
        tapEntry(main, R.id.ll_guide_work);
        GuideWorkActivity works = next(GuideWorkActivity.class);
        View first = row(works.findViewById(R.id.recyclerView), 0);
        assertEquals("My Family", text(first, R.id.tv_title));
        // The badge shows the work is still unread. Opening its detail sets isGuide to 1 in the
        // server's guideWorks for user 1002.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_msg_count).getVisibility());
        first.performClick();
        GuideWorkDetailActivity detail = next(GuideWorkDetailActivity.class);
        waitUntil(() -> text(detail, R.id.tv_work_title).equals("My Family"));
        assertEquals("学校：海淀实验中学", text(detail, R.id.tv_school_name));
        assertEquals(1, server().app().state("guideWorks").getAsJsonObject().getAsJsonArray("1002").get(0)
                .getAsJsonObject().get("isGuide").getAsInt());
    }

    @Test
    public void myWorksOpenTheirDetailAndBuyingItsReviews() {
        tapEntry(signedIn("13800000002", "pass1002"), R.id.ll_my_work);
        PersonalProductActivity works = next(PersonalProductActivity.class);
        View first = row(works.findViewById(R.id.recyclerView), 0);
        assertEquals("My Family", text(first, R.id.tv_match_name));
        // Tapping the title opens the work's detail screen.
        first.findViewById(R.id.tv_match_name).performClick();
        PersonalProductDetailActivity detail = next(PersonalProductDetailActivity.class);
        waitUntil(() -> text(detail, R.id.tv_sht_title).equals("My Family"));
        assertEquals("This is my family.", text(detail, R.id.tv_content));
        // The row view is still held from the list after the detail was started, so its buy button
        // can be clicked without going back. It passes the work's act id to BuyReviewsActivity.
        first.findViewById(R.id.tv_buy_review).performClick();
        assertEquals("a1", next(BuyReviewsActivity.class).getIntent().getStringExtra("actId"));
    }

    @Test
    public void aBoughtReviewIsUploadedSubmittedAndAReviewedOneShowsTheComment() {
        tapEntry(signedIn("13800000001", "pass1001"), R.id.ll_my_reviews);
        PersonalReviewsActivity reviews = next(PersonalReviewsActivity.class);
        RecyclerView list = reviews.findViewById(R.id.recyclerView);
        // The first bought review is only saved, so tapping its title opens the upload hub rather
        // than the detail.
        assertEquals("仅保存", text(row(list, 0), R.id.tv_work_state));
        row(list, 0).findViewById(R.id.tv_match_name).performClick();
        UploadShtActivity upload = next(UploadShtActivity.class);
        upload.findViewById(R.id.ll_upload_words).performClick();
        UploadShtWordsActivity words = next(UploadShtWordsActivity.class);
        ((EditText) words.findViewById(R.id.et_title)).setText("My Summer Holiday");
        ((EditText) words.findViewById(R.id.et_desc)).setText("请老师点评");
        ((EditText) words.findViewById(R.id.et_content)).setText("I went to the beach.");
        // The words screen finishes on submit and returns to the hub. The hub's save then sends
        // the review, which is stored with the typed text and status 1.
        words.findViewById(R.id.tv_right).performClick();
        waitUntil(words::isFinishing);
        upload.findViewById(R.id.btn_save).performClick();
        waitUntil(upload::isFinishing);
        JsonObject saved = review(0);
        assertEquals("I went to the beach.", saved.get("wsText").getAsString());
        assertEquals("1", saved.get("status").getAsString());

        // The second review is already reviewed, so its evaluation button opens the comment
        // screen. The comment text arrives there after a request.
        assertEquals("已点评", text(row(list, 1), R.id.tv_work_state));
        row(list, 1).findViewById(R.id.tv_to_eval).performClick();
        LookShtActivity comment = next(LookShtActivity.class);
        waitUntil(() -> text(comment, R.id.tv_content).startsWith("发音清楚"));
        assertEquals("查看点评", text(comment, R.id.tv_title));
        // The comment screen stays open once its content has loaded.
        assertFalse(comment.isFinishing());
    }

    /** The upload hub of the bought review r1 (only saved so far), as the reviews list opens it. */
    private static UploadShtActivity uploadHub() {
        // Signing in first gives the hub a session. Building the activity with setup() takes it
        // through its lifecycle to resumed, skipping the Mine tab and the reviews list.
        signedIn("13800000001", "pass1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadShtActivity.class)
                .putExtra("shtId", "r1").putExtra("status", "3");
        return Robolectric.buildActivity(UploadShtActivity.class, intent).setup().get();
    }

    private static JsonObject review(int index) {
        // Reviews are stored as one array per user id. The tests that use uploadHub read index 0
        // as the review that the hub edits.
        return server().app().state("reviews").getAsJsonObject().getAsJsonArray("1001").get(index).getAsJsonObject();
    }

    @Test
    public void aReviewsWorkCanBeARecording() {
        // RECORD_AUDIO is granted on the shadow application before the hub is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        uploadHub().findViewById(R.id.ll_upload_voice).performClick();
        UploadShtVoiceActivity voice = next(UploadShtVoiceActivity.class);
        // Submitting with an empty title is refused with a toast before anything is recorded.
        voice.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) voice.findViewById(R.id.et_title)).setText("My Summer Holiday");
        ((EditText) voice.findViewById(R.id.et_desc)).setText("请老师点评朗读");
        voice.findViewById(R.id.ll_record).performClick();
        assertEquals("点击停止录音", text(voice, R.id.tv_record));
        // Advances the main looper clock by two seconds, so the recording has some length before
        // the second click stops it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        voice.findViewById(R.id.ll_record).performClick();
        // Stopping starts the upload of the recording. The state text changes once that upload has
        // returned.
        waitUntil(() -> text(voice, R.id.tv_voice_state).equals("录音已上传"));
        voice.findViewById(R.id.tv_right).performClick();
        waitUntil(voice::isFinishing);
        JsonObject saved = review(0);
        // wsType 2 marks a voice work. Its first audio path must start with /works/ and end in
        // .mp3.
        assertEquals(2, saved.get("wsType").getAsInt());
        String path = saved.getAsJsonArray("wsAudioList").get(0).getAsString();
        assertTrue(path.startsWith("/works/") && path.endsWith(".mp3"));
    }

    @Test
    public void theBoundMobileChangesWithCodesSentToTheOldAndTheNewNumber() {
        tapEntry(signedIn("13800000001", "pass1001"), R.id.iv_bind_setting);
        BindSettingActivity settings = next(BindSettingActivity.class);
        // The bound number is shown masked, with the country code, once the settings have loaded.
        waitUntil(() -> text(settings, R.id.tv_bind_phone).equals("+86  138****0001"));
        settings.findViewById(R.id.iv_change_bind_phone).performClick();
        ChangeBindPhoneActivity old = next(ChangeBindPhoneActivity.class);
        // TestSupport.slide acts on the webview before the code is asked for. The get-code button
        // is pressed only after it.
        TestSupport.slide(old.findViewById(R.id.webview));
        old.findViewById(R.id.tv_get_code).performClick();
        // The SMS code is read back from the stub server, so the test types exactly the code the
        // app asked to be sent.
        waitUntil(() -> server().app().smsCode("13800000001") != null);
        ((EditText) old.findViewById(R.id.tv_code)).setText(server().app().smsCode("13800000001"));
        // Verifying the old number opens BindPhoneActivity with type 1, where the new number is
        // entered.
        old.findViewById(R.id.btn_bind).performClick();

        BindPhoneActivity fresh = next(BindPhoneActivity.class);
        assertEquals(1, fresh.getIntent().getIntExtra("type", 0));
        ((EditText) fresh.findViewById(R.id.tv_phone)).setText("13900000009");
        TestSupport.slide(fresh.findViewById(R.id.webview));
        fresh.findViewById(R.id.tv_get_code).performClick();
        waitUntil(() -> server().app().smsCode("13900000009") != null);
        ((EditText) fresh.findViewById(R.id.tv_code)).setText(server().app().smsCode("13900000009"));
        fresh.findViewById(R.id.btn_bind).performClick();
        // SuccessActivity follows. The first user's stored mobile is then the new number.
        assertNotNull(next(com.dalnoro.learnremit.view.activities.SuccessActivity.class));
        assertEquals("13900000009", server().app().state("users").getAsJsonArray().get(0).getAsJsonObject().get("mobile").getAsString());
    }

    @Test
    public void aReviewsWorkCanBePicturesFromTheGallery() throws Exception {
        // Two images are placed in the gallery before the picture screen opens.
        TestSupport.gallery("p1.png", "act/a1.png");
        TestSupport.gallery("p2.png", "act/a2.png");
        uploadHub().findViewById(R.id.ll_upload_pic).performClick();
        UploadShtPicActivity pictures = next(UploadShtPicActivity.class);
        ((EditText) pictures.findViewById(R.id.et_title)).setText("My Summer Holiday");
        ((EditText) pictures.findViewById(R.id.et_desc)).setText("请老师点评");
        // Picking from the first grid row starts one upload per picture, which gives the two calls
        // to /api/UpLoadShtIdFile waited for below.
        row(pictures.findViewById(R.id.recycler), 0).performClick();
        waitUntil(() -> server().calls().stream().filter(c -> c.path.equals("/api/UpLoadShtIdFile")).count() == 2);
        // settle lets both upload answers be handled before submitting, so both stored paths are
        // in the list that is sent.
        TestSupport.settle();
        pictures.findViewById(R.id.tv_right).performClick();
        waitUntil(pictures::isFinishing);
        // wsType 1 marks a picture work. Both uploaded images are kept.
        assertEquals(1, review(0).get("wsType").getAsInt());
        assertEquals(2, review(0).getAsJsonArray("wsImgList").size());
    }

    @Test
    public void aReviewsPictureWhoseUploadWasRefusedIsDeletedAndTheOtherIsSubmitted() throws Exception {
        // the first picture is empty, which the server refuses, and its answer comes last
        Files.write(TestSupport.gallery("p1.png", "act/a1.png").toPath(), new byte[0]);
        TestSupport.gallery("p2.png", "act/a2.png");
        // slowUpload delays the answer for p1, so the grid is filled and p2's upload can finish
        // first.
        TestSupport.slowUpload("p1.png");
        uploadHub().findViewById(R.id.ll_upload_pic).performClick();
        UploadShtPicActivity pictures = next(UploadShtPicActivity.class);
        ((EditText) pictures.findViewById(R.id.et_title)).setText("My Summer Holiday");
        ((EditText) pictures.findViewById(R.id.et_desc)).setText("请老师点评");
        RecyclerView grid = pictures.findViewById(R.id.recycler);
        row(grid, 0).performClick();
        // The wait counts both upload calls, whichever answer comes first.
        waitUntil(() -> server().calls().stream().filter(c -> c.path.equals("/api/UpLoadShtIdFile")).count() == 2);
        TestSupport.settle();
        // Row 0 is the refused picture. Deleting it leaves only p2, whose stored name ends in
        // -p2.png.
        row(grid, 0).findViewById(R.id.tv_delete).performClick();
        pictures.findViewById(R.id.tv_right).performClick();
        waitUntil(pictures::isFinishing);
        assertEquals(1, review(0).getAsJsonArray("wsImgList").size());
        assertTrue(review(0).getAsJsonArray("wsImgList").get(0).getAsString().endsWith("-p2.png"));
    }

    @Test
    public void aReviewsWorkCanBeACompressedVideoThenPlayedFromItsDetail() throws Exception {
        // A video is placed in the gallery for the video picker's first row.
        TestSupport.galleryVideo("v1.mp4");
        UploadShtActivity hub = uploadHub();
        hub.findViewById(R.id.ll_upload_video).performClick();
        UploadShtVideoActivity video = next(UploadShtVideoActivity.class);
        row(video.findViewById(R.id.recycler), 0).performClick();
        waitUntil(() -> server().lastCall("/api/UpLoadShtIdFile") != null);
        // The picked video is uploaded with wsType 3 in the request parameters.
        assertEquals("3", server().lastCall("/api/UpLoadShtIdFile").params.get("wsType"));
        // settle lets the upload answer be handled before the title is typed and the work
        // submitted.
        TestSupport.settle();
        ((EditText) video.findViewById(R.id.et_title)).setText("My Dubbing");
        ((EditText) video.findViewById(R.id.et_desc)).setText("请老师点评配音");
        video.findViewById(R.id.tv_right).performClick();
        waitUntil(video::isFinishing);
        assertEquals(3, review(0).get("wsType").getAsInt());
        String path = review(0).getAsJsonArray("wsVideoList").get(0).getAsString();
        // The hub is still alive after the video screen finishes, and its right button opens the
        // review's detail.
        hub.findViewById(R.id.tv_right).performClick();
        ShtDetailActivity detail = next(ShtDetailActivity.class);
        // The video frame is shown once the detail has loaded. Play then starts VideoViewActivity
        // with the statics host prefix joined to the stored video path.
        waitUntil(() -> detail.findViewById(R.id.fl_video).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.iv_video_play).performClick();
        assertEquals("https://statics.example/zwpgupl" + path, next(VideoViewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void aVideoWhoseSizeCannotBeReadIsReportedAndTheScreenStaysUsable() throws Exception {
        // The gallery entry v1.mp4 holds picture bytes, so the video's size cannot be read.
        TestSupport.gallery("v1.mp4", "act/a2.png");
        uploadHub().findViewById(R.id.ll_upload_video).performClick();
        UploadShtVideoActivity video = next(UploadShtVideoActivity.class);
        row(video.findViewById(R.id.recycler), 0).performClick();
        // The failure is reported with a toast. The latest dialog must no longer be showing
        // afterwards.
        waitUntil(() -> "process error!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aReviewedWorksDetailShowsItAndLeadsToTheComment() {
        tapEntry(signedIn("13800000001", "pass1001"), R.id.ll_my_reviews);
        PersonalReviewsActivity reviews = next(PersonalReviewsActivity.class);
        // Row 1 is the reviewed work, and its title opens the detail screen rather than the upload
        // hub.
        row(reviews.findViewById(R.id.recyclerView), 1).findViewById(R.id.tv_match_name).performClick();
        ShtDetailActivity detail = next(ShtDetailActivity.class);
        waitUntil(() -> text(detail, R.id.tv_sht_title).equals("A Letter to My Friend"));
        assertEquals("Dear Tom, how are you?", text(detail, R.id.tv_content));
        assertEquals("已点评", text(detail, R.id.tv_flag));
        // The look-reviews button passes the same review id, r2, to the comment screen.
        detail.findViewById(R.id.btn_look_reviews).performClick();
        assertEquals("r2", next(LookShtActivity.class).getIntent().getStringExtra("shtId"));
    }

    @Test
    public void aSchoolOfTheChosenDistrictAndTypeIsSearchedByNameForTheRecord() {
        tapEntry(signedIn("13800000001", "pass1001"), R.id.ll_scholl_roll);
        PersonalInformationActivity record = next(PersonalInformationActivity.class);
        waitUntil(() -> text(record, R.id.btn_commit).equals("修改学籍信息"));
        record.findViewById(R.id.btn_commit).performClick();
        // The address picker is opened in edit mode.
        record.findViewById(R.id.tv_address).performClick();
        // the districts come from the app's city list, read in the background
        waitUntil(() -> TestSupport.dialog() != null && TestSupport.dialog().findViewById(R.id.tv_address_view_commit) != null);
        // Confirming keeps the picker's default district, the same address the record already had.
        TestSupport.dialog().findViewById(R.id.tv_address_view_commit).performClick();
        assertEquals("北京市,北京市,东城区", text(record, R.id.tv_address));
        record.findViewById(R.id.tv_school_type).performClick();
        // Confirming the type picker's default gives the first school type. Its request to
        // /api/SchoolDetail carries type 1.
        TestSupport.dialog().findViewById(R.id.tv_address_view_commit).performClick();
        assertEquals("小学", text(record, R.id.tv_school_type));
        // Waiting on the request's type parameter makes sure the school list for the new type has
        // been asked for. settle then lets its answer be handled before the search opens.
        waitUntil(() -> "1".equals(server().lastCall("/api/SchoolDetail").params.get("type")));
        TestSupport.settle();
        record.findViewById(R.id.tv_school_name).performClick();
        SearchSchoolActivity search = next(SearchSchoolActivity.class);
        RecyclerView schools = search.findViewById(R.id.recyclerView);
        assertEquals("东城第二小学", text(row(schools, 1), R.id.tv_school_name));
        ((EditText) search.findViewById(R.id.et_search)).setText("第二");
        waitUntil(() -> schools.getChildCount() == 1);
        row(schools, 0).performClick();
        assertTrue(search.isFinishing());
        // The result is handed to the record through its shadow, using the search's own intent,
        // result code and result intent.
        shadowOf(record).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("东城第二小学", text(record, R.id.tv_school_name));
        record.findViewById(R.id.tv_stu_grade).performClick();
        TestSupport.dialog().findViewById(R.id.tv_address_view_commit).performClick();
        record.findViewById(R.id.tv_stu_class).performClick();
        TestSupport.dialog().findViewById(R.id.tv_address_view_commit).performClick();
        record.findViewById(R.id.btn_commit).performClick();
        waitUntil(() -> server().lastCall("/api/saveUSR") != null);
        // After the save, the profile carries the picked school's id.
        assertEquals("s4", profile("1001").get("schoolId").getAsString());
    }

    @Test
    public void weChatIsUnboundThenBindingItAsksWeChat() throws Exception {
        // Marks WeChat as installed before the settings screen opens.
        TestSupport.weChatInstalled();
        tapEntry(signedIn("13800000002", "pass1002"), R.id.iv_bind_setting);
        BindSettingActivity settings = next(BindSettingActivity.class);
        waitUntil(() -> text(settings, R.id.tv_bind_wx).equals("芳芳老师"));
        // Unbinding replaces the bound nickname with the binding hint once the server has
        // answered.
        settings.findViewById(R.id.iv_remove_bind_wx).performClick();
        waitUntil(() -> text(settings, R.id.tv_bind_wx).equals("绑定微信后可使用微信进行登录"));
        // Binding starts an activity in the WeChat package whose intent extras carry the
        // snsapi_userinfo auth scope.
        settings.findViewById(R.id.iv_bind_wx).performClick();
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
    }
}
