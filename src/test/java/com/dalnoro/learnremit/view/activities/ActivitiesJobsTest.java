/*
 * Walks the contest flows of the activities tab end to end with Robolectric. Each test signs in a
 * user through TestSupport, opens a screen, taps views by id, and waits with waitUntil for the
 * test server's answers to be drawn. It then checks the screens that follow and the server's
 * recorded calls, and reads the per-user state the server keeps under signUps, works and
 * unpaidOrders. The users differ by what the server holds for them: 13800000001 (id 1001) has not
 * signed up, 13800000003 (1003) has, and 13800000004 (1004) owes a fee. The tab, row and pick
 * helpers do the navigation, and uploadScreen opens an upload screen directly with the extras the
 * upload hub passes.
 */
package com.dalnoro.learnremit.view.activities;

import static com.dalnoro.learnremit.TestSupport.next;
import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.signedIn;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnoro.learnremit.MainActivity;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.TestSupport;
import com.dalnoro.learnremit.view.fragment.SignUpFragment;
import com.dalnoro.learnremit.view.home.ActivitiesDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;

/**
 * The contests (活动 tab): signing up for a group, the activity's page and uploading a work (text,
 * pictures, a video; then the guide page and the channel), a paid sign-up and an owed fee that stay
 * unpaid, the ranking of a group and the reviewing teachers.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesJobsTest {

    @Before
    public void freshStart() throws Exception {
        // Called before every test, so each sign-in and server state starts over.
        TestSupport.newProcess();
    }

    private static View row(RecyclerView list, int row) {
        // getChildAt only counts laid-out children, so this waits until the list has drawn more
        // than row items; row is a visible index, not an adapter position.
        waitUntil(() -> list.getChildCount() > row);
        return list.getChildAt(row);
    }

    private static String text(View root, int id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page of the 活动 tab (0 activities, 1 ranking, 2 reviews) of a signed-in user. */
    private static View tab(MainActivity main, int page) {
        // Tapping the bottom navigation item shows SignUpFragment, which is found by its
        // class-name tag once the looper has run the transaction.
        main.findViewById(R.id.navigation_activities).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment signUp = main.getSupportFragmentManager().findFragmentByTag(SignUpFragment.class.getName());
        ViewPager pager = signUp.getView().findViewById(R.id.viewPager);
        // false jumps straight to the page without animation, and the idle that follows lets the
        // pager attach its fragment.
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager keeps neighbouring pages alive, so a fragment is chosen only if its view is a
        // child of the pager and its class matches the page index. For example, page 1 picks
        // RankFragment. findFirst().get() throws if none matches.
        return signUp.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().getParent() == pager
                        && pager.indexOfChild(f.getView()) >= 0
                        && f.getClass() == new Class<?>[]{ActivitiesFragment.class, RankFragment.class, CommentFragment.class}[page])
                .findFirst().get().getView();
    }

    private static boolean hasValues(View view) {
        // A picker counts as filled when its displayed values exist and the first is not empty; an
        // empty values array would throw here.
        if (view instanceof NumberPicker) {
            String[] values = ((NumberPicker) view).getDisplayedValues();
            return values != null && !values[0].isEmpty();
        }
        // Groups are searched depth first and return as soon as any descendant is filled; any
        // other view counts as empty.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasValues(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The list popup shown on top, its row tapped. */
    private static void pick(int position) {
        // Works on the popup shown most recently, so it must be called right after the tap that
        // opens the list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.listView);
        // A fresh row view from the adapter is passed with the position used as both position and
        // id, which is enough for the click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void signingUpForAGroupOpensTheActivitysPage() {
        View activities = tab(signedIn("13800000001", "pass1001"), 0);
        // The first card is the unpaid contest that this user can still sign up for.
        View first = row(activities.findViewById(R.id.bt_rv_list), 0);
        assertEquals("春季英语朗读大赛", text(first, R.id.tv_match_name));
        first.performClick();
        ActivitiesDetailActivity detail = next(ActivitiesDetailActivity.class);
        ImageView picture = detail.findViewById(R.id.iv_activities_pic);
        // The detail screen is ready once its picture has loaded as a bitmap.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        detail.findViewById(R.id.tv_sign_up).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The group popup's second entry is the junior group, which the server stores as
        // groupClassify g2.
        pick(1);
        RegisterActivitiesActivity register = next(RegisterActivitiesActivity.class);
        assertEquals("报名组别：初中组", text(register.getWindow().getDecorView(), R.id.tv_group));
        // This group shows the row for the teacher's mobile number.
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_teach_mob).getVisibility());
        ((EditText) register.findViewById(R.id.et_name)).setText("李明");
        ((EditText) register.findViewById(R.id.et_school)).setText("东城实验中学");
        // A free sign-up leads straight to the activity's page, with the activity id as an extra.
        register.findViewById(R.id.tv_submit).performClick();

        ImportActivitiesPageActivity page = next(ImportActivitiesPageActivity.class);
        assertEquals("a1", page.getIntent().getStringExtra("actId"));
        // The server keeps sign-ups per user id, and 1001 is the id of 13800000001.
        JsonObject signUp = server().app().state("signUps").getAsJsonObject().getAsJsonArray("1001").get(0).getAsJsonObject();
        assertEquals("g2", signUp.get("groupClassify").getAsString());
        assertEquals("13800000001", signUp.get("mobile").getAsString());
    }

    @Test
    public void aSignedUpUserUploadsATextWork() {
        View activities = tab(signedIn("13800000003", "pass1003"), 0);
        // This user has already signed up, so tapping the card opens the activity's page instead
        // of the detail screen.
        row(activities.findViewById(R.id.bt_rv_list), 0).performClick();
        ImportActivitiesPageActivity page = next(ImportActivitiesPageActivity.class);
        waitUntil(() -> server().lastCall("/api/GetActUser") != null);
        page.findViewById(R.id.iv_upload_work).performClick();
        UploadProductActivity upload = next(UploadProductActivity.class);
        // the tiles hand on the user's sign-up, which comes with the screen's GetActUser
        waitUntil(() -> upload.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE
                && server().calls().stream().filter(c -> c.path.equals("/api/GetActUser")).count() == 2);
        // Lets the remaining background work and looper tasks finish before tapping a tile.
        TestSupport.settle();
        upload.findViewById(R.id.ll_upload_words).performClick();
        UploadWordsActivity words = next(UploadWordsActivity.class);
        // The title arrives pre-filled from the server, so the wait ends only once that answer is
        // drawn.
        waitUntil(() -> text(words.getWindow().getDecorView(), R.id.et_title).equals("My School"));
        ((EditText) words.findViewById(R.id.et_content)).setText("I love my school. It is big and beautiful.");
        words.findViewById(R.id.tv_right).performClick();
        waitUntil(() -> server().lastCall("/api/UpActWorks") != null);
        // The submitted work is stored under user 1003, with the typed text and the pre-filled
        // title.
        JsonObject work = server().app().state("works").getAsJsonObject().getAsJsonArray("1003").get(0).getAsJsonObject();
        assertEquals("I love my school. It is big and beautiful.", work.get("wsText").getAsString());
        assertEquals("My School", work.get("wsTitle").getAsString());
    }

    @Test
    public void aPaidSignUpGoesToPaymentAndStaysUnpaid() {
        View activities = tab(signedIn("13800000001", "pass1001"), 0);
        // The second card is a paid contest: its sign-up opens the register screen directly, with
        // no group popup.
        row(activities.findViewById(R.id.bt_rv_list), 1).performClick();
        ActivitiesDetailActivity detail = next(ActivitiesDetailActivity.class);
        ImageView picture = detail.findViewById(R.id.iv_activities_pic);
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        detail.findViewById(R.id.tv_sign_up).performClick();
        RegisterActivitiesActivity register = next(RegisterActivitiesActivity.class);
        // The fee line is built from the contest's fee of 20 plus a second line saying what it
        // pays for.
        assertEquals("报名费：¥20\n报名费用于作品评审", text(register.getWindow().getDecorView(), R.id.tv_fee));
        ((EditText) register.findViewById(R.id.et_name)).setText("李明");
        ((EditText) register.findViewById(R.id.et_school)).setText("东城实验中学");
        register.findViewById(R.id.tv_submit).performClick();

        PaymentOrderActivity pay = next(PaymentOrderActivity.class);
        // Source "3" marks a sign-up payment; the reviews test below sees "1" and the owed fee
        // "2".
        assertEquals("3", pay.getIntent().getStringExtra("Source"));
        assertEquals("20", text(pay.getWindow().getDecorView(), R.id.tv_moneys));
        // Checking the Alipay box sends the order to the Ali endpoint; without it the WeChat
        // endpoint is used, as in the later tests.
        pay.findViewById(R.id.cb_ali).performClick();
        pay.findViewById(R.id.btn_buy_reviews).performClick();
        waitUntil(() -> server().lastCall("/api/SignupByAliApi") != null);
        // After the order request, two more seconds pass so that any later screen change would
        // have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        JsonArray orders = server().app().state("unpaidOrders").getAsJsonObject().getAsJsonArray("1001");
        assertEquals("a2", orders.get(0).getAsJsonObject().get("actId").getAsString());
        JsonObject signUp = server().app().state("signUps").getAsJsonObject().getAsJsonArray("1001").get(0).getAsJsonObject();
        assertEquals("0", signUp.get("signupPayStatus").getAsString());
        // The order is recorded as unpaid, the sign-up keeps pay status "0", and no screen is
        // opened after payment.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theRankingOfAGroupPutsMostVotesFirst() {
        View rank = tab(signedIn("13800000001", "pass1001"), 1);
        rank.findViewById(R.id.tv_check_rank).performClick();
        // Checking before choosing an activity and a group only shows a toast.
        assertEquals("请输入查询信息", ShadowToast.getTextOfLatestToast());
        // the activities' picker has them once GetRankAct has answered
        waitUntil(() -> {
            // The picker may open before GetRankAct has answered, so each try reopens it and
            // dismisses it while its wheels are still empty.
            rank.findViewById(R.id.tv_activities_name).performClick();
            Dialog picker = TestSupport.dialog();
            // The wheels are found as the first child of the content frame of the window holding
            // the commit button.
            ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.tv_address_view_commit).getRootView()
                    .findViewById(android.R.id.content)).getChildAt(0);
            boolean filled = hasValues(wheels);
            if (!filled) {
                picker.dismiss();
            }
            return filled;
        });
        // Confirming with the wheels untouched takes their first value, the spring contest.
        TestSupport.dialog().findViewById(R.id.tv_address_view_commit).performClick();
        assertEquals("春季英语朗读大赛", text(rank, R.id.tv_activities_name));
        // the groups' popup lists them once GetRankGroup has answered
        waitUntil(() -> {
            // The same retry works for the group popup until its list holds both groups.
            rank.findViewById(R.id.tv_activities_group).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && ((ListView) popup.getContentView().findViewById(R.id.listView)).getAdapter().getCount() == 2) {
                return true;
            }
            if (popup != null) {
                popup.dismiss();
            }
            return false;
        });
        // Entry 1 is the junior group, sent to GetRankList as groupsId g2.
        pick(1);
        assertEquals("初中组", text(rank, R.id.tv_activities_group));
        rank.findViewById(R.id.tv_check_rank).performClick();
        RankActivity ranking = next(RankActivity.class);
        RecyclerView list = ranking.findViewById(R.id.recyclerView);
        // Rows are ordered by votes, most first, so the 30-vote entry is row 0.
        assertEquals("赵强", text(row(list, 0), R.id.tv_id));
        assertEquals("30", text(row(list, 0), R.id.tv_num));
        assertEquals("王小芳", text(row(list, 1), R.id.tv_id));
        assertEquals("g2", server().lastCall("/api/GetRankList").params.get("groupsId"));
    }

    @Test
    public void aTeachersReviewIsOrderedAndLeftUnpaid() {
        View reviews = tab(signedIn("13800000001", "pass1001"), 2);
        View teacher = row(reviews.findViewById(R.id.recyclerView), 0);
        assertEquals("陈老师", text(teacher, R.id.tv_jury_name));
        teacher.performClick();
        InstructorDetailActivity detail = next(InstructorDetailActivity.class);
        // Row 1 of the teacher's detail list is the service with tag tt12 and price 50.
        row(detail.findViewById(R.id.recyclerView), 1).performClick();
        PaymentOrderActivity pay = next(PaymentOrderActivity.class);
        assertEquals("1", pay.getIntent().getStringExtra("Source"));
        assertEquals("50", text(pay.getWindow().getDecorView(), R.id.tv_moneys));
        // No pay method is checked, so the order goes to the WeChat endpoint and stays in
        // unpaidOrders.
        pay.findViewById(R.id.btn_buy_reviews).performClick();
        waitUntil(() -> server().lastCall("/api/CmtServiceByWxApi") != null);
        assertEquals("tt12", server().lastCall("/api/CmtServiceByWxApi").params.get("techTagId"));
        assertNotNull(server().app().state("unpaidOrders").getAsJsonObject().getAsJsonArray("1001"));
    }

    @Test
    public void reviewsOfAnUploadedWorkAreBoughtFromTheActivitysPage() {
        View activities = tab(signedIn("13800000003", "pass1003"), 0);
        row(activities.findViewById(R.id.bt_rv_list), 0).performClick();
        ImportActivitiesPageActivity page = next(ImportActivitiesPageActivity.class);
        // The buy-reviews button only shows once the page knows a work has been uploaded.
        waitUntil(() -> page.findViewById(R.id.iv_buy_reviews).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.iv_buy_reviews).performClick();
        BuyReviewsActivity reviews = next(BuyReviewsActivity.class);
        View teacher = row(reviews.findViewById(R.id.recyclerView), 1);
        assertEquals("刘老师", text(teacher, R.id.tv_jury_name));
        teacher.performClick();
        InstructorDetailActivity detail = next(InstructorDetailActivity.class);
        // Source "4" and the activity id tell the teacher's detail screen that the review is for
        // this contest's work.
        assertEquals("4", detail.getIntent().getStringExtra("Source"));
        assertEquals("a1", detail.getIntent().getStringExtra("actId"));
        // Row 1 is teacher t2, whose id is sent to TeachDetail.
        assertEquals("t2", server().lastCall("/api/TeachDetail").params.get("techId"));
    }

    @Test
    public void anOwedFeeLeadsFromTheActivitysPageToAnUnpaidOrder() {
        View activities = tab(signedIn("13800000004", "pass1004"), 0);
        row(activities.findViewById(R.id.bt_rv_list), 0).performClick();
        ImportActivitiesPageActivity page = next(ImportActivitiesPageActivity.class);
        // For a user owing a fee, the page starts the fee explanation and finishes itself at once.
        FreeExplainActivity explain = next(FreeExplainActivity.class);
        assertTrue(page.isFinishing());
        ImageView picture = explain.findViewById(R.id.iv_activities_pic);
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        explain.findViewById(R.id.tv_sign_up).performClick();
        PaymentOrderActivity pay = next(PaymentOrderActivity.class);
        assertEquals("2", pay.getIntent().getStringExtra("Source"));
        // The owed amount shows with one decimal place, unlike the whole 20 and 50 above.
        assertEquals("10.0", text(pay.getWindow().getDecorView(), R.id.tv_moneys));
        pay.findViewById(R.id.btn_buy_reviews).performClick();
        waitUntil(() -> server().lastCall("/api/UserPromByWxApi") != null);
        assertEquals("a1", server().lastCall("/api/UserPromByWxApi").params.get("actId"));
        JsonObject signUp = server().app().state("signUps").getAsJsonObject().getAsJsonArray("1004").get(0).getAsJsonObject();
        // Sending the order leaves the fee pay status at "0".
        assertEquals("0", signUp.get("feePayStatus").getAsString());
    }

    /** The upload screen of a signed-up user's activity, as the upload hub opens it. */
    private static <T extends Activity> T uploadScreen(Class<T> screen, String actId) {
        signedIn("13800000003", "pass1003");
        // status "1", an empty work id and isShowComment "1" stand for a new upload by a signed-up
        // user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("actId", actId)
                .putExtra("status", "1").putExtra("wsId", "").putExtra("isShowComment", "1");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void onlyTheActivitysKindsOfWorkAreOfferedForUpload() {
        UploadProductActivity upload = uploadScreen(UploadProductActivity.class, "a2");
        // Activity a2 offers voice and video only; the text and picture tiles stay hidden.
        waitUntil(() -> upload.findViewById(R.id.ll_upload_voice).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.ll_upload_video).getVisibility());
        assertEquals(View.GONE, upload.findViewById(R.id.ll_upload_words).getVisibility());
        assertEquals(View.GONE, upload.findViewById(R.id.ll_upload_pic).getVisibility());
    }

    @Test
    public void picturesFromTheGalleryAreUploadedAndSubmitted() throws Exception {
        // Each call puts a file into the gallery TestSupport sets up; the second argument names
        // its source.
        TestSupport.gallery("p1.png", "act/a1.png");
        TestSupport.gallery("p2.png", "act/a2.png");
        UploadPicActivity upload = uploadScreen(UploadPicActivity.class, "a1");
        waitUntil(() -> text(upload.getWindow().getDecorView(), R.id.et_title).equals("My School"));
        // Tile 0 adds the gallery pictures, and each one is uploaded at once as its own file
        // request of type 1.
        row(upload.findViewById(R.id.recycler), 0).performClick();
        waitUntil(() -> server().calls().stream().filter(c -> c.path.equals("/api/UpLoadwsFile")).count() == 2);
        assertEquals("1", server().lastCall("/api/UpLoadwsFile").params.get("wsType"));
        // Lets both upload answers be drawn before submitting.
        TestSupport.settle();
        upload.findViewById(R.id.tv_right).performClick();
        waitUntil(upload::isFinishing);
        JsonObject work = server().app().state("works").getAsJsonObject().getAsJsonArray("1003").get(0).getAsJsonObject();
        assertEquals(1, work.get("wsType").getAsInt());
        // The work is saved as type 1 with both uploaded pictures.
        assertEquals(2, work.getAsJsonArray("wsImgList").size());
    }

    @Test
    public void aPictureWhoseUploadWasRefusedIsDeletedAndTheOtherIsSubmitted() throws Exception {
        // the first picture is empty, which the server refuses, and its answer comes last
        Files.write(TestSupport.gallery("p1.png", "act/a1.png").toPath(), new byte[0]);
        TestSupport.gallery("p2.png", "act/a2.png");
        TestSupport.slowUpload("p1.png");
        UploadPicActivity upload = uploadScreen(UploadPicActivity.class, "a1");
        waitUntil(() -> text(upload.getWindow().getDecorView(), R.id.et_title).equals("My School"));
        RecyclerView grid = upload.findViewById(R.id.recycler);
        row(grid, 0).performClick();
        waitUntil(() -> server().calls().stream().filter(c -> c.path.equals("/api/UpLoadwsFile")).count() == 2);
        TestSupport.settle();
        // Tile 0 is the refused picture; deleting it leaves only p2 to submit.
        row(grid, 0).findViewById(R.id.tv_delete).performClick();
        upload.findViewById(R.id.tv_right).performClick();
        waitUntil(upload::isFinishing);
        JsonArray pictures = server().app().state("works").getAsJsonObject().getAsJsonArray("1003").get(0).getAsJsonObject()
                .getAsJsonArray("wsImgList");
        assertEquals(1, pictures.size());
        // The server stores names with a prefix before a hyphen, so only the ending is matched.
        assertTrue(pictures.get(0).getAsString(), pictures.get(0).getAsString().endsWith("-p2.png"));
    }

    @Test
    public void aVideoIsCompressedUploadedAndSubmittedThenTheGuidePageShows() throws Exception {
        TestSupport.galleryVideo("v1.mp4");
        UpLoadVideoActivity upload = uploadScreen(UpLoadVideoActivity.class, "a2");
        // Tile 0 picks the video, which is compressed and then uploaded as type 3.
        row(upload.findViewById(R.id.recycler), 0).performClick();
        waitUntil(() -> server().lastCall("/api/UpLoadwsFile") != null);
        assertEquals("3", server().lastCall("/api/UpLoadwsFile").params.get("wsType"));
        TestSupport.settle();
        ((EditText) upload.findViewById(R.id.et_title)).setText("My Dubbing");
        ((EditText) upload.findViewById(R.id.et_desc)).setText("配音作品");
        upload.findViewById(R.id.tv_right).performClick();
        // Submitting opens the guide page with the activity's explain picture rather than just
        // closing.
        GuidePageActivity guide = next(GuidePageActivity.class);
        assertEquals("/act/a1_explain.png", guide.getIntent().getStringExtra("skipPict"));
        // The new work is read at index 1 of user 1003's works.
        JsonObject work = server().app().state("works").getAsJsonObject().getAsJsonArray("1003").get(1).getAsJsonObject();
        assertEquals(1, work.getAsJsonArray("wsVideoList").size());
    }

    @Test
    public void theGuidePageIsSkippedToTheActivitysChannelWhichOpensItsMiniProgram() throws Exception {
        TestSupport.weChatInstalled();
        // WeChat's provider is asked to launch a mini program: what it is asked is kept
        String[][] launched = new String[1][];
        // The WeChat SDK starts a mini program by querying this provider URI, so the fake cursor
        // saves the query's selection args.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
                Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"), new BaseCursor() {
                    @Override
                    public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                        launched[0] = selectionArgs;
                    }

                    @Override
                    public void close() {
                    }
                });
        signedIn("13800000003", "pass1003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuidePageActivity.class).putExtra("actId", "a2")
                .putExtra("skipType", "2").putExtra("actType", true).putExtra("skipPict", "/act/a1_explain.png")
                .putExtra("skipUrl", "https://m.learnapp.example/act/a2/guide");
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, intent).setup().get();
        ImageView picture = guide.findViewById(R.id.iv_guide_pic);
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        // Skipping finishes the guide and opens the channel screen for a2.
        guide.findViewById(R.id.tv_skip).performClick();
        WechatDisplayActivity channel = next(WechatDisplayActivity.class);
        assertTrue(guide.isFinishing());
        ImageView code = channel.findViewById(R.id.iv_contact);
        waitUntil(() -> code.getDrawable() instanceof BitmapDrawable);
        assertEquals("扫码加入配音秀交流群，领取配音素材", text(channel.getWindow().getDecorView(), R.id.tv_instroduce));
        channel.findViewById(R.id.tv_contact_me).performClick();
        // Argument 2 is the mini program path, carrying the activity id and the channel id from
        // the server.
        assertEquals("pages/qyWechat/qyWechat?actId=a2&actChannelId=cha2", launched[0][2]);
        // Skipping the channel screen finishes it.
        channel.findViewById(R.id.tv_skip).performClick();
        assertTrue(channel.isFinishing());
    }

    @Test
    public void aChannelScreenLeftBeforeItsAnswerCameIsNotDrawnOn() throws Exception {
        signedIn("13800000003", "pass1003");
        // Holds back the channel answer so that it arrives after the screen is gone.
        TestSupport.slowRequest("/api/appGetChannel");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WechatDisplayActivity.class).putExtra("actId", "a2")
                .putExtra("type", "3");
        // The screen goes through its full lifecycle to destroy before the answer comes.
        Robolectric.buildActivity(WechatDisplayActivity.class, intent).setup().pause().stop().destroy();
        // The wait lets the held answer arrive, and settle runs its callback; the test fails only
        // if drawing on the destroyed screen throws.
        Thread.sleep(1_500);
        TestSupport.settle();
    }

    @Test
    public void aChannelThatCannotBeFetchedClosesTheLoadingDialogAndSaysSo() {
        signedIn("13800000003", "pass1003");
        // The channel request fails at the network level rather than with an error answer.
        TestSupport.networkFails("/api/appGetChannel");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WechatDisplayActivity.class).putExtra("actId", "a2")
                .putExtra("type", "3");
        WechatDisplayActivity channel = Robolectric.buildActivity(WechatDisplayActivity.class, intent).setup().get();
        waitUntil(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // Once the failure toast shows, no dialog that belongs to this screen is still on display.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == channel));
    }
}
