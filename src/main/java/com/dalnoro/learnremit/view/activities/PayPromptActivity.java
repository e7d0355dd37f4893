/*
 * Shows a payment explanation screen: on creation it posts a request for the explanation image and
 * loads the returned image into the page, and reads the source, price and status extras from the
 * launching intent. When status is "0" an extra experience entry is shown; tapping it posts a
 * second request and, on success, sends the pay-success broadcast and closes the screen. The
 * sign-up button passes source and price on to the payment order screen and closes this one. Both
 * requests share the base class's loading dialog, and every callback path of each request closes
 * it before showing a result or a toast.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付说明页面
 */
public class PayPromptActivity extends BaseActivity {
    /**
     * Experience entry, shown only when the incoming status extra is "0" and hidden for any other
     * status.
     */
    private TextView tvExperience;
    TextView tvSignUp;
    ImageView imageView;
    private TextView tv_title;
    private String status;
    /**
     * Copied from the intent extras and forwarded unchanged to the payment order screen; they stay
     * null when the intent carries no extras.
     */
    private String price,Source;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this); //设置沉浸式
        setContentView(R.layout.activity_free_explain);
        StatusCompatibilityUtil.setPaddingSmart(this.getApplicationContext(), this.findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);  //黑色图标
        tvExperience=findViewById(R.id.tv_experience);
        tv_title=findViewById(R.id.tv_title);
        tv_title.setText("支付说明");
        imageView=findViewById(R.id.iv_activities_pic);
        // Runs asynchronously. The loading dialog it opens is closed once the request completes,
        // whether it succeeds or fails.
        getPayIntroduce();
        ImageView iv_back=findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        tvSignUp=findViewById(R.id.tv_sign_up);
        // Extras are read only when the intent has a bundle; otherwise the three fields stay null
        // and the experience entry keeps the visibility set in the layout.
        if (getIntent().getExtras()!=null){
            Source=getIntent().getStringExtra("Source");
            price=getIntent().getStringExtra("price");
            status=getIntent().getStringExtra("status");
            // The comparison is on the string "0", so a status of "00" or " 0" also hides the
            // entry.
            if (status.equals("0")){
                tvExperience.setVisibility(View.VISIBLE);
            }else {
                tvExperience.setVisibility(View.GONE);
            }
        }
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values go back out under the same keys they arrived with, "Source" and
                // "price", so the next screen reads them the way this one did.
                Bundle bundle = new Bundle();
                bundle.putString("Source",Source);
                bundle.putString("price",price);
                Intent intent=new Intent();
                intent.putExtras(bundle);
                readyGo(PaymentOrderActivity.class,bundle);
                // Finishing here takes this screen off the back stack, so pressing back on the
                // payment order screen does not return to it.
                finish();
            }
        });
        tvExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is opened here rather than inside getExperInfo, whose callbacks close
                // it on each outcome.
                showLoadingDialog();
                getExperInfo();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts sourceType "2" to the experience endpoint; the reply is handled like
     * getPayIntroduce's: the "success" field is compared as the string "true", and "message"
     * supplies the failure toast text.
     */
    private void getExperInfo() {
        PostRequest<String> post = (PostRequest<String>) OkGo.<String>post(ConstantUtils.QzlByExperApi)
                .params("sourceType","2");
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String msg = "";
                JSONObject json;
                try {
                    json = new JSONObject(response.body());
                    // The message is read before the success check, so a "false" reply can show
                    // the server's own text in the toast.
                    msg = json.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                    // A null json makes the block below do nothing, so a body that is not valid
                    // JSON closes the dialog silently with no toast.
                    json = null;
                }
                if (json != null) {
                    String result = json.optString("success");
                    if ("true".equals(result)) {
                        dismissLoadingDialog();
                        Intent mintent=new Intent();
                        // A broadcast with the KDPaySuccess action lets any receiver registered
                        // for it react before this screen closes.
                        mintent.setAction(ConstantUtils.KDPaySuccess);
                        sendBroadcast(mintent);
                        finish();
                    } else {
                        dismissLoadingDialog();
                        Toast.makeText(PayPromptActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Network failure closes the loading dialog and shows a toast.
                dismissLoadingDialog();
                showTextToastShort(PayPromptActivity.this, "网络请求失败");
            }
        });
    }
    /**
     * 支付说明
     */
    private void getPayIntroduce() {
        // Opened before the request; each branch of the callback below closes it again.
        showLoadingDialog();
        OkGo.<String>post(ConstantUtils.appKdPayImg).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String msg = "";
                JSONObject json;
                try {
                    json = new JSONObject(response.body());
                    msg = json.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                    json = null;
                }
                if (json != null) {
                    String result = json.optString("success");
                    if ("true".equals(result)) {
                        dismissLoadingDialog();
                        // Only the first element of the "data" array is used, and its "img" value
                        // is a relative path appended to a fixed base address.
                        JSONArray mArray = json.optJSONArray("data");
                        JSONObject mJsonObject = mArray.optJSONObject(0);
                        // White is used both while loading and on failure, so an image that cannot
                        // load leaves a blank white area.
                        Glide.with(PayPromptActivity.this).load("https://statics.xuedzx.com/zwpgupl"+mJsonObject.optString("img"))
                                .placeholder(R.color.white)
                                .error(R.color.white)
                                .into(imageView);
                    } else {
                        dismissLoadingDialog();
                        Toast.makeText(PayPromptActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PayPromptActivity.this, "网络请求失败");
            }
        });
    }
}
