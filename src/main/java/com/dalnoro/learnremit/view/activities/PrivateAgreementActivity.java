/*
 * Shows a consent prompt for the user agreement and privacy policy, whose body text has two
 * tappable ranges that open the agreement screen and the policy screen. Declining only closes the
 * prompt. Accepting opens the login screen, stores "0" under the isFirstLogin key in the private
 * "dalnoro" preferences, then closes the prompt. It extends the plain Activity, so none of
 * BaseActivity's helpers are used here.
 */
package com.dalnoro.learnremit.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.mine.AgreeMentActivity;
import com.dalnoro.learnremit.view.mine.PrivacyPolicyActivity;

public class PrivateAgreementActivity extends Activity {

    SharedPreferences.Editor editor;
    /**
     * Private preference file "dalnoro"; the accept handler writes the first-login flag into it.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_agreement);
        sp = getSharedPreferences("dalnoro", MODE_PRIVATE);
        editor = sp.edit();
        TextView textCancel = (TextView) findViewById(R.id.cancel);
        textCancel.setText("不同意并退出App");
        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView ok = (TextView) findViewById(R.id.tv_vip);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        // The spans are placed on the text from the layout, so the fixed offsets below depend on
        // that text; SpannableString.setSpan throws IndexOutOfBoundsException if the text is
        // shorter than 25 characters.
        SpannableString spannableString=new SpannableString(tvContent.getText().toString());
        ClickableSpan clickableSpan=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                agreementWebPage();
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);//去除下划线
            }
        };
        // End offsets are exclusive: 12 to 18 marks characters 12 through 17 and 19 to 25 marks 19
        // through 24, six characters each, leaving character 18 between the two links unmarked.
        spannableString.setSpan(clickableSpan,12,18,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan= new ForegroundColorSpan(Color.parseColor("#1677FF"));
        spannableString.setSpan(colorSpan,12,18,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan clickbSpan=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                aPolicyWebPage();
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);//去除下划线
            }
        };
        spannableString.setSpan(clickbSpan,19,25,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorS= new ForegroundColorSpan(Color.parseColor("#1677FF"));
        spannableString.setSpan(colorS,19,25,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvContent.setText(spannableString);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // This replaces the scrolling method set just above; LinkMovementMethod extends
        // ScrollingMovementMethod, so the text still scrolls, and it is what passes taps on to the
        // clickable spans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Declining writes nothing to preferences before closing.
               finish();

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivateAgreementActivity.this, LoginActivity.class));
                // commit() writes synchronously, so the flag is stored before finish() runs.
                sp.edit().putString(ConstantUtils.isFirstLogin, "0").commit();
                finish();
            }
        });
    }
    /**
     * Opens the agreement screen with no extras.
     */
    private void agreementWebPage() {
        Bundle bundle = new Bundle();
        startActivity(new Intent(this, AgreeMentActivity.class));
    }
    /**
     * Opens the privacy policy screen with no extras.
     */
    private void aPolicyWebPage(){
        Bundle bundle = new Bundle();
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

}
