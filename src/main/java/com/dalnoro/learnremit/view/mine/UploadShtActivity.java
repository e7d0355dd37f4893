/*
 * Acts as the hub for one work, identified by the shtId extra. Four rows open the word, video,
 * voice and picture upload screens with that id, and the save button posts status "1" before
 * moving to PersonalReviewsActivity. The "view work" link in the title bar opens ShtDetailActivity
 * with shtId and status. Its visibility follows the server answer in isUpShtContent, which runs on
 * create and again in onRestart whenever the user comes back from another screen.
 */
package com.dalnoro.learnremit.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.mine.bean.ShtBean;
import com.dalnoro.learnremit.view.mine.bean.ShtSaveBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

/**
 * 上传快照界面
 */
public class UploadShtActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout llUpLoadWords;
    LinearLayout llUpLoadVideo;
    LinearLayout llUpLoadVoice;
    LinearLayout llUpLoadPic;
    private TextView tvRight;
    private Button btnSave;
    private String shtId;
    private String status;
    private String message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_upload_sht);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(),findViewById(R.id.layout_title));
        StatusCompatibilityUtil.darkMode(this, true);
        if (getIntent().getExtras()!=null){
            shtId = getIntent().getStringExtra("shtId");
            status = getIntent().getStringExtra("status");
            // The request is sent before initView and initTitle run, but its callback arrives
            // later on the main thread, by which time tvRight has been assigned.
            isUpShtContent(shtId);
        }
        initView();
        initTitle();
    }

    /**
     * Posts shtId to the IsUpShtContent endpoint and shows the link only when the answer reports
     * success, hiding it otherwise; the reply's message is stored in the message field.
     */
    private void isUpShtContent(String shtId){
        OkGo.<String>post(ConstantUtils.IsUpShtContent)
                .params("shtId",shtId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ShtBean bean = JSON.parseObject(response.body(), ShtBean.class);
                        message = bean.getMessage();
                        if (bean.isSuccess()){
                            tvRight.setVisibility(View.VISIBLE);
                        }else {
                            tvRight.setVisibility(View.GONE);
                        }
                    }
                    // A failed request leaves the link as it was, which on first load is the
                    // visible state set in initTitle.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * All five views share this activity as their click listener, and onClick dispatches by view
     * id.
     */
    private void initView() {
        llUpLoadWords = findViewById(R.id.ll_upload_words);
        llUpLoadVideo = findViewById(R.id.ll_upload_video);
        llUpLoadVoice = findViewById(R.id.ll_upload_voice);
        llUpLoadPic = findViewById(R.id.ll_upload_pic);
        btnSave = findViewById(R.id.btn_save);

        llUpLoadWords.setOnClickListener(this);
        llUpLoadVideo.setOnClickListener(this);
        llUpLoadVoice.setOnClickListener(this);
        llUpLoadPic.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        tvRight = findViewById(R.id.tv_right);
        // The link starts visible and is hidden later only if the content check does not report
        // success.
        tvRight.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText("上传快照");
        tvRight.setText("查看作品");
        // Both extras are forwarded so the detail screen can decide whether to show its review
        // button.
        tvRight.setOnClickListener(view -> {
            Intent intent = new Intent(UploadShtActivity.this,ShtDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("shtId",shtId);
            bundle.putString("status",status);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    @Override
    public void onClick(View view) {
        // Each upload screen receives only shtId, not status.
        switch (view.getId()){
            case R.id.ll_upload_words:
                Intent toUpShtWords = new Intent(this,UploadShtWordsActivity.class);
                Bundle wordBundle = new Bundle();
                wordBundle.putString("shtId",shtId);
                toUpShtWords.putExtras(wordBundle);
                startActivity(toUpShtWords);
                break;
            case R.id.ll_upload_video:
                Intent toUpShtVideo = new Intent(this,UploadShtVideoActivity.class);
                Bundle videoBundle = new Bundle();
                videoBundle.putString("shtId",shtId);
                toUpShtVideo.putExtras(videoBundle);
                startActivity(toUpShtVideo);
                break;
            case R.id.ll_upload_voice:
                Intent toUpShtVoice = new Intent(this,UploadShtVoiceActivity.class);
                Bundle voiceBundle = new Bundle();
                voiceBundle.putString("shtId",shtId);
                toUpShtVoice.putExtras(voiceBundle);
                startActivity(toUpShtVoice);
                break;
            case R.id.ll_upload_pic:
                Intent toUpShtPic = new Intent(this,UploadShtPicActivity.class);
                Bundle picBundle = new Bundle();
                picBundle.putString("shtId",shtId);
                toUpShtPic.putExtras(picBundle);
                startActivity(toUpShtPic);
                break;
            case R.id.btn_save:
                saveShtStatus();
                break;
        }
    }

    /**
     * Marks the work with status "1", sending the session id from shared preferences, or an empty
     * string when none is stored. On success it opens PersonalReviewsActivity and finishes this
     * screen. A rejected request shows the server message, and a network failure shows a fixed
     * toast.
     */
    private void saveShtStatus(){
        OkGo.<String>post(ConstantUtils.setShtStatus)
                .params("sessionId",String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId,"")))
                .params("shtId",shtId)
                .params("status","1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ShtSaveBean bean = JSON.parseObject(response.body(), ShtSaveBean.class);
                        if (bean.isSuccess()){
                            readyGo(PersonalReviewsActivity.class);
                            finish();
                        }else {
                            showTextToastShort(UploadShtActivity.this, bean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        showTextToastShort(UploadShtActivity.this,"网络请求失败");
                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-runs the content check when returning from an upload or detail screen, so the link
        // follows the server's current answer.
        isUpShtContent(shtId);
    }
}
