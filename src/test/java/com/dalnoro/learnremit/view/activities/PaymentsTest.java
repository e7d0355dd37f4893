/*
 * Robolectric tests that drive the payment screens against the simulated server from TestSupport.
 * Each test signs a user in, then either builds the screen it needs from an Intent or follows the
 * chain of started activities with next. It taps views, waits with waitUntil for the expected
 * server call, calls settle, and then checks the server's recorded state, the toasts, and which
 * activities are finishing. Server state such as unpaid orders and the user's experience stamp is
 * read and edited through server().app().state. Reading that state only works after settle, once
 * the response has been handled.
 */
package com.dalnoro.learnremit.view.activities;

import static com.dalnoro.learnremit.TestSupport.next;
import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.signedIn;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoro.learnremit.MainActivity;
import com.dalnoro.learnremit.PromoteActivity;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.TestSupport;
import com.dalnoro.learnremit.view.fragment.PromoteFragment;
import com.dalnoro.learnremit.view.prompt.OpenVipActivity;
import com.dalnoro.learnremit.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zaltator.secondary.ui.EtsMainStudentAct;
import com.zaltator.secondary.ui.EtsMainTeacherAct;
import com.zaltator.secondary.ui.EtsTransferAct;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying: orders are made and stay unpaid (VIP is not granted, a prepaid card is refused), WeChat's
 * answer to a payment reaches the payment screen; the 轻证照 practice opens through its one free
 * experience.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    @Before
    public void freshStart() throws Exception {
        // Every test signs in and edits server state, for example the experience stamp, so each
        // starts from TestSupport.newProcess rather than from what an earlier test left behind.
        TestSupport.newProcess();
    }

    private static String text(View root, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView, and
        // the call throws NullPointerException if the id is absent from the tree under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JsonArray unpaid(String userId) {
        // Unpaid orders are kept in one object keyed by user id; a user with no entry gives null,
        // so callers that call get(0) would throw.
        return server().app().state("unpaidOrders").getAsJsonObject().getAsJsonArray(userId);
    }

    @Test
    public void aVipPlanIsOrderedAndVipStaysOff() {
        signedIn("13800000001", "pass1001");
        // The extras copy what a caller of OpenVipActivity supplies; Source "6" is later checked
        // to reach PaymentOrderActivity unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenVipActivity.class)
                .putExtra("clickType", "2").putExtra("studyType", "record").putExtra("Source", "6")
                .putExtra("questionBundle", new Bundle());
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView plans = vip.findViewById(R.id.rv_list);
        // The two plans arrive asynchronously, so the test polls until both rows are laid out
        // before reading their backgrounds.
        waitUntil(() -> plans.getChildCount() == 2);
        // the chosen plan (the first) is the highlighted one
        assertEquals(0xFFFFF3E0, ((GradientDrawable) plans.getChildAt(0).getBackground().getCurrent()).getColor().getDefaultColor());
        // getCurrent takes the drawable that the background's current state selects; the plan that
        // is not chosen is drawn white.
        assertEquals(Color.WHITE, ((GradientDrawable) plans.getChildAt(1).getBackground().getCurrent()).getColor().getDefaultColor());
        // an eleven-digit referral code goes with the order
        ((EditText) vip.findViewById(R.id.et_recommend_code)).setText("13800000001");
        // Tapping pay carries both the entered referral code and the Source extra into the Intent
        // for PaymentOrderActivity.
        vip.findViewById(R.id.tv_pay).performClick();
        PaymentOrderActivity pay = next(PaymentOrderActivity.class);
        assertEquals("6", pay.getIntent().getStringExtra("Source"));
        assertEquals("13800000001", pay.getIntent().getStringExtra("referralCode"));
        assertEquals("30.00", text(pay.getWindow().getDecorView(), R.id.tv_moneys));
        pay.findViewById(R.id.btn_buy_reviews).performClick();
        // The order request is asynchronous; its ftfdProdId is v1, the id of the first plan.
        waitUntil(() -> server().lastCall("/api/FtfdByWxApi") != null);
        assertEquals("v1", server().lastCall("/api/FtfdByWxApi").params.get("ftfdProdId"));
        // settle lets the order response be handled before the server's unpaid list is read.
        TestSupport.settle();
        // The order is recorded in user 1001's unpaid list, tagged with the API that made it;
        // get(0) assumes it is that user's only order.
        assertEquals("FtfdByWxApi", unpaid("1001").get(0).getAsJsonObject().get("api").getAsString());
        // No WeChat answer has arrived, so the payment screen stays open.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void weChatsAnswerToAPaymentReachesTheWaitingPaymentScreen() {
        signedIn("13800000001", "pass1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentOrderActivity.class)
                .putExtra("Source", "8").putExtra("price", "9.90").putExtra("ftfdSjId", "s2").putExtra("referralCode", "");
        PaymentOrderActivity pay = Robolectric.buildActivity(PaymentOrderActivity.class, intent).setup().get();
        pay.findViewById(R.id.btn_buy_reviews).performClick();
        // With Source "8" and an ftfdSjId, the screen orders through appFtfdSjByWxApi.
        waitUntil(() -> server().lastCall("/api/appFtfdSjByWxApi") != null);
        TestSupport.settle();
        // This builds the PayResp that WeChat delivers; weChatAnswers wraps it into the Intent
        // that WXPayEntryActivity receives.
        PayResp answer = new PayResp();
        answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // With a user-cancel code, the entry activity shows the payment-failed toast and finishes
        // itself.
        WXPayEntryActivity failed = Robolectric.buildActivity(WXPayEntryActivity.class, TestSupport.weChatAnswers(answer, "WXPayEntryActivity")).setup().get();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
        // A failed answer leaves the waiting payment screen open.
        assertFalse(pay.isFinishing());
        // paid: the payment screen goes on (an exam set's order closes it)
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        // The same answer object is reused with ERR_OK for a second launch of the entry activity.
        Robolectric.buildActivity(WXPayEntryActivity.class, TestSupport.weChatAnswers(answer, "WXPayEntryActivity")).setup();
        // The result reaches PaymentOrderActivity through the main looper, so the looper is idled
        // before the finish is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
    }

    /** The practice button of the practice tab. */
    private static void tapPractice(MainActivity main) {
        // Switching tabs goes through the bottom navigation item, and the fragment transaction
        // commits only when the looper idles. Without that idle, findFragmentByTag would return
        // null.
        main.findViewById(R.id.navigation_promote).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's fragment is registered under its class name as the tag.
        View promote = main.getSupportFragmentManager().findFragmentByTag(PromoteFragment.class.getName()).getView();
        promote.findViewById(R.id.btn_prompt_practice).performClick();
    }

    @Test
    public void theQzlPracticeOpensThroughItsOneFreeExperience() {
        // a user the module's seed does not hold: the module knows every user of the app
        tapPractice(signedIn("13800000003", "pass1003"));
        // User 1003 has no access yet, so the practice button stops at PayPromptActivity. It
        // passes Source "5" and a price of 99.00, which are asserted below.
        PayPromptActivity prompt = next(PayPromptActivity.class);
        assertEquals("5", prompt.getIntent().getStringExtra("Source"));
        assertEquals("99.00", prompt.getIntent().getStringExtra("price"));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.tv_experience).getVisibility());
        // Tapping the free experience closes the prompt and opens PromoteActivity; waitUntil
        // covers the asynchronous request.
        prompt.findViewById(R.id.tv_experience).performClick();
        waitUntil(prompt::isFinishing);
        PromoteActivity practice = next(PromoteActivity.class);
        // Index 2 of the seeded users array is taken to be user 1003; the server marks the started
        // experience with a qzlExperience property.
        JsonObject user = server().app().state("users").getAsJsonArray().get(2).getAsJsonObject();
        assertEquals(true, user.has("qzlExperience"));
        // the module signs the student in with the app's uid and session, and opens its main screen
        EtsTransferAct transfer = next(EtsTransferAct.class);
        // The transfer screen logs into the module and then finishes; the login request carries
        // the app's uid.
        waitUntil(transfer::isFinishing);
        assertEquals("1003", server().lastCall("/g/user/login-xdh").params.get("uid"));
        // getNextStartedActivity removes the entry it returns, so the null check at the end sees
        // only activities started after this point.
        assertEquals(EtsMainStudentAct.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(practice.isFinishing());

        // the module's card is the experience's: once the experience has ended, the module is closed
        user.addProperty("qzlExperience", System.currentTimeMillis() - 7 * 86_400_000L);
        // The edit above moves the experience stamp back 7 × 86,400,000 ms = 604,800,000 ms, one
        // week, and the test relies on that edited user object being the one the server reads.
        // Relaunching with the same Intent then repeats the module login.
        Robolectric.buildActivity(PromoteActivity.class, practice.getIntent()).setup();
        EtsTransferAct again = next(EtsTransferAct.class);
        waitUntil(again::isFinishing);
        // For an ended experience the module shows the expired-product toast and finishes without
        // starting a main screen.
        assertEquals("产品已到期，请续费后使用", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aTeacherOpensTheModulesTeacherScreenAtOnce() {
        // User 1002 is signed in as a teacher, and this path reaches PromoteActivity without a pay
        // prompt.
        tapPractice(signedIn("13800000002", "pass1002"));
        next(PromoteActivity.class);
        EtsTransferAct transfer = next(EtsTransferAct.class);
        waitUntil(transfer::isFinishing);
        // Teachers log in through the module's teacher endpoint instead of the student one.
        assertEquals("1002", server().lastCall("/g/teacher/login-xdh").params.get("uid"));
        assertEquals(EtsMainTeacherAct.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPrepaidCardIsRefusedAndTheOrderStaysUnpaid() {
        signedIn("13800000001", "pass1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentOrderActivity.class)
                .putExtra("Source", "5").putExtra("price", "99.00");
        PaymentOrderActivity pay = Robolectric.buildActivity(PaymentOrderActivity.class, intent).setup().get();
        // For Source "5" the payment screen offers the prepaid card row.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_wx_card).getVisibility());
        pay.findViewById(R.id.ll_wx_card).performClick();
        CardPaymentActivity card = next(CardPaymentActivity.class);
        card.findViewById(R.id.tv_pay).performClick();
        // Paying with both fields empty only shows the toast asking for card number and password.
        assertEquals("请输入卡号和密码", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.et_card_no)).setText("LR20250001");
        ((EditText) card.findViewById(R.id.et_card_pwd)).setText("123456");
        // With both fields filled, the card screen calls /api/cardPay, and the server refuses the
        // card.
        card.findViewById(R.id.tv_pay).performClick();
        waitUntil(() -> ShadowToast.showedToast("卡号或密码错误"));
        // The refusal leaves the card screen open, and the source parameter carries the order's
        // Source "5".
        assertFalse(card.isFinishing());
        assertEquals("5", server().lastCall("/api/cardPay").params.get("source"));
    }

    @Test
    public void anExamSetIsOrderedWithTheReferralCodeAndStaysUnpaid() {
        signedIn("13800000001", "pass1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayInstructionsActivity.class)
                .putExtra("Source", "8").putExtra("studyType", "question").putExtra("price", "9.90").putExtra("ftfdSjId", "s2");
        // This order starts from PayInstructionsActivity, whose referral code field feeds the
        // order request.
        PayInstructionsActivity instructions = Robolectric.buildActivity(PayInstructionsActivity.class, intent).setup().get();
        ((EditText) instructions.findViewById(R.id.et_recommend_code)).setText("2025");
        instructions.findViewById(R.id.tv_pay).performClick();
        PaymentOrderActivity pay = next(PaymentOrderActivity.class);
        // The price extra of 9.90 is what the payment screen displays.
        assertEquals("9.90", text(pay.getWindow().getDecorView(), R.id.tv_moneys));
        pay.findViewById(R.id.btn_buy_reviews).performClick();
        waitUntil(() -> server().lastCall("/api/appFtfdSjByWxApi") != null);
        assertEquals("s2", server().lastCall("/api/appFtfdSjByWxApi").params.get("ftfdSjId"));
        // A four-digit referral code is sent to the server unchanged.
        assertEquals("2025", server().lastCall("/api/appFtfdSjByWxApi").params.get("referralCode"));
        TestSupport.settle();
        // The unpaid entry keeps the exam set id, which tells this order apart from a plan order.
        assertEquals("s2", unpaid("1001").get(0).getAsJsonObject().get("ftfdSjId").getAsString());
    }
}
