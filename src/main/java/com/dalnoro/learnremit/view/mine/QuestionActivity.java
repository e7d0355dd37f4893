/*
 * Fetches the FAQ content from a server endpoint and shows it as a single image. onCreate sets up
 * the title bar, shows a loading dialog and sends the POST. The callback closes that dialog in
 * both outcomes. It then either loads the first data entry's image with Glide or shows a toast
 * with the server message or a network-failure text.
 */
package com.dalnoro.learnremit.view.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.mine.bean.AppQuestionBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

public class QuestionActivity extends BaseActivity {

    /**
     * This is the target view for the downloaded image. It is assigned in onCreate before the
     * request starts, so the callback can use it.
     */
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_question);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        TextView title = findViewById(R.id.tv_title);
        title.setText("常见问题");
        ImageView ivBack = findViewById(R.id.iv_back);
        image = findViewById(R.id.image);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dialog shown here is closed in both the success and the error callback.
        showLoadingDialog();
        getAppQuestion();
    }

    private void getAppQuestion() {
        // Posts with no parameters. OkGo delivers the body as a string to onSuccess, or calls
        // onError.
        OkGo.<String>post(ConstantUtils.GetAppQuestion)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        AppQuestionBean appQuestionBean = JSON.parseObject(response.body(), AppQuestionBean.class);
                        // success is compared as the string "true"; any other value takes the
                        // toast branch with the server's message.
                        if (appQuestionBean.getSuccess().equals("true")) {
                            // Only the first data element is used, and its img path is appended to
                            // a fixed base address. SIZE_ORIGINAL stops Glide from downscaling to
                            // the view. PREFER_RGB_565 asks for 2 bytes per pixel instead of 4,
                            // but Glide may still decode with alpha. White shows while loading and
                            // on failure.
                            Glide.with(QuestionActivity.this)
                                    .load("https://statics.app-site.example/zwpgupl" + appQuestionBean.getData().get(0).getImg())
                                    .placeholder(R.color.white)
                                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .error(R.color.white)
                                    .into(image);
                        } else {
                            showTextToastShort(QuestionActivity.this, appQuestionBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        // Any request error ends in a fixed failure toast after the dialog is
                        // closed.
                        showTextToastShort(QuestionActivity.this, "网络请求失败");
                    }
                });

    }
}
