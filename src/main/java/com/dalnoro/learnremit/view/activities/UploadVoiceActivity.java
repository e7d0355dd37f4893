/*
 * Records an MP3 into the cache directory, uploads it, and then submits a work record pointing at
 * the uploaded file. Taps on the record area alternate between starting and stopping, driven by
 * the recording flag. Each stop triggers upload, whose reply sets audioUrl. submit refuses while
 * audioUrl is empty, so a work can only be sent after the latest take is on the server.
 * uploadRequest and submitRequest are protected, so a subclass can target other endpoints while
 * keeping the recording flow and checks.
 */
package com.dalnoro.learnremit.view.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.activities.bean.UpPicBean;
import com.dalnoro.learnremit.view.bean.PublicBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import net.junzz.lib.recorder.Recorder;
import net.junzz.lib.recorder.RecorderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * 上传音频作品: the user records the work (tap to start, tap to stop), the recording is uploaded
 * (wsType 2) and the work - title, description, the recording - is submitted for the activity
 * (extras actId, wsId).
 */
public class UploadVoiceActivity extends BaseActivity {

    /**
     * One recorder serves the whole screen; prepare is called with a new file for each take.
     */
    private final Recorder recorder = new RecorderFactory().newRecorder("MP3");
    /**
     * True between a start and the next stop. It decides what the next tap does and whether
     * onDestroy must stop the recorder.
     */
    private boolean recording;
    private File audioFile;
    /**
     * Empty means there is no uploaded recording. It is reset when a new take starts and set from
     * a successful upload reply.
     */
    private String audioUrl = "";
    private EditText etTitle, etDesc;
    private TextView tvRecord, tvVoiceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_upload_voice);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        ((TextView) findViewById(R.id.tv_title)).setText("上传作品");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        TextView tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("提交");
        tvRight.setOnClickListener(v -> submit());
        etTitle = findViewById(R.id.et_title);
        etDesc = findViewById(R.id.et_desc);
        tvRecord = findViewById(R.id.tv_record);
        tvVoiceState = findViewById(R.id.tv_voice_state);
        findViewById(R.id.ll_record).setOnClickListener(v -> record());
    }

    private void record() {
        // Without the microphone permission the tap only asks for it and returns, so recording can
        // begin only on a later tap.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        if (!recording) {
            try {
                // A time-stamped name gives each take its own file in the cache directory.
                audioFile = new File(getCacheDir(), "voice" + System.currentTimeMillis() + ".mp3");
                recorder.prepare(audioFile);
                // the recorder reads the microphone until stopped: off the main thread
                new Thread(recorder::start).start();
            } catch (IOException e) {
                showTextToastShort(this, "无法录音");
                return;
            }
            // The state changes only after prepare succeeded and the thread was started; a failed
            // prepare returns above and leaves it as it was.
            recording = true;
            // Clearing the previous upload makes submit wait until this new take has been
            // uploaded.
            audioUrl = "";
            tvRecord.setText("点击停止录音");
            tvVoiceState.setText("正在录音…");
        } else {
            // Each stop uploads the take at once; a later take replaces audioUrl in the same way.
            recorder.stop();
            recording = false;
            tvRecord.setText("点击重新录音");
            upload();
        }
    }

    /** The file upload of the recording. */
    protected PostRequest<String> uploadRequest() {
        // wsType 2 here is the same value submit puts in the work record.
        return OkGo.<String>post(ConstantUtils.UpLoadwsFile).params("wsType", 2)
                .params("actId", String.valueOf(getIntent().getStringExtra("actId")));
    }

    /** The submission of the work. */
    protected PostRequest<String> submitRequest(JSONObject works) throws JSONException {
        // The ids are added here rather than in submit, so a subclass that overrides this method
        // decides which ids go with the work.
        works.put("wsId", getIntent().getStringExtra("wsId"));
        works.put("actId", getIntent().getStringExtra("actId"));
        return OkGo.<String>post(ConstantUtils.UpActWorks).params("upWorksJson", works.toString());
    }

    private void upload() {
        showLoadingDialog();
        tvVoiceState.setText("正在上传…");
        HttpParams file = new HttpParams();
        file.put("file", audioFile);
        PostRequest<String> request = uploadRequest();
        request.params(file).isMultipart(true).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                UpPicBean bean = JSON.parseObject(response.body(), UpPicBean.class);
                // On success data holds the server path of the file. On failure data is shown as
                // the reason and audioUrl stays empty, so submit keeps refusing.
                if (bean.isSuccess()) {
                    audioUrl = bean.getData();
                    tvVoiceState.setText("录音已上传");
                } else {
                    tvVoiceState.setText("上传失败：" + bean.getData());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                tvVoiceState.setText("上传失败，请重新录音");
            }
        });
    }

    private void submit() {
        // Checks run in order and stop at the first missing item: title, then description, then an
        // uploaded recording.
        if (TextUtils.isEmpty(etTitle.getText().toString())) {
            showTextToastShort(this, "请输入标题");
        } else if (TextUtils.isEmpty(etDesc.getText().toString())) {
            showTextToastShort(this, "请输入作品说明/指导老师");
        } else if (TextUtils.isEmpty(audioUrl)) {
            showTextToastShort(this, "请录制并上传音频");
        } else {
            try {
                JSONObject item = new JSONObject();
                // The single recording is numbered 1 and sent as the only entry of wsAudioList.
                item.put("wsOrdinal", 1);
                item.put("wsAudio", audioUrl);
                JSONObject works = new JSONObject();
                // Title and description are URL-encoded as UTF-8 before they go into the JSON; a
                // space, for example, becomes "+".
                works.put("wsTitle", URLEncoder.encode(etTitle.getText().toString(), "UTF-8"));
                works.put("wsMemo", URLEncoder.encode(etDesc.getText().toString(), "UTF-8"));
                works.put("wsType", 2);
                works.put("wsUnionid", SharedPreferencesUtils.get(this, ConstantUtils.sessionId, ""));
                works.put("isRead", 0);
                works.put("wsAudioList", new JSONArray().put(item));
                send(submitRequest(works));
            } catch (JSONException | IOException e) {
                showTextToastShort(this, "提交失败");
            }
        }
    }

    private void send(PostRequest<String> request) {
        showLoadingDialog();
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                PublicBean bean = JSON.parseObject(response.body(), PublicBean.class);
                // Only success "true" closes the screen; otherwise the server's message is shown
                // and the form stays open for another try.
                if ("true".equals(bean.getSuccess())) {
                    showTextToastShort(UploadVoiceActivity.this, "提交成功");
                    finish();
                } else {
                    showTextToastShort(UploadVoiceActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(UploadVoiceActivity.this, "网络请求失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A take still running is stopped before release, since the recorder may still be
        // capturing on its own thread.
        if (recording) {
            recorder.stop();
        }
        recorder.release();
        super.onDestroy();
    }
}
