package com.dalnoro.learnremit.view.activities;

/**
 * Card payment of a textbook (PaymentOrderProActivity: extras Source, ftfdJcId, gradeId), the same
 * screen as CardPaymentActivity.
 */
public class CardPaymentProActivity extends CardPaymentActivity {
}
