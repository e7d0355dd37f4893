/*
 * Shows an edit screen for one work picked by the "shtId" intent extra. It loads the stored title
 * and description from the server, lets the user type a body of at most 1500 characters, and posts
 * all three back. onCreate binds the views before it wires the listeners and starts the fetch,
 * because the listeners and the fetch callback write into those view fields. The submit button
 * checks the three inputs and packs them into a JSON string. UploadSht then posts that string with
 * the saved session id and the same shtId.
 */
package com.dalnoro.learnremit.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.bean.PublicBean;
import com.dalnoro.learnremit.view.mine.bean.FindShtBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @description:上传作文内容
 */
public class UploadShtWordsActivity extends BaseActivity {
    EditText etContent, etTitle, etDesc;
    TextView tvLimit;
    LinearLayout llBottom;
    /**
     * Stays "" when the activity starts with no extras. If there are extras but no "shtId" key,
     * Android's getStringExtra sets it to null.
     */
    private String shtId = "";//作品ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_upload_sht_words);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);

        if (getIntent().getExtras() != null) {
            shtId = getIntent().getStringExtra("shtId");
        }
        // initView must run first, because initClick and the request callbacks use etContent,
        // tvLimit, etTitle and etDesc.
        initView();
        initTitle();
        initClick();

        getWorksContent();//获取作文内容
    }

    /**
     * Fetches the saved work for shtId and copies only its title and memo into the inputs; the
     * body box is not filled. Status "44" forces a logout: open activities are finished, stored
     * preferences are cleared and the login screen opens. Any other failure shows the server's
     * message.
     */
    private void getWorksContent() {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.appFindWsSnap)
                .params("shtId", shtId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                FindShtBean findShtBean = JSON.parseObject(response.body(), FindShtBean.class);
                if (findShtBean.isSuccess()) {
                   etTitle.setText(findShtBean.getData().getWsTitle());
                   etDesc.setText(findShtBean.getData().getWsMemo());
                } else {
                    if (findShtBean.getStatus().equals("44")) {//该账号已在其他设备登陆
                        if (!findShtBean.isSuccess()) {
                            ActivityCollector.finishAll();
                            showTextToastShort(UploadShtWordsActivity.this, "您的账号在其他设备登录，请重新登录");
                            Intent intentMainOne = new Intent(getApplication(), LoginActivity.class);
                            intentMainOne.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(getApplicationContext());
                            startActivity(intentMainOne);
                        }
                    } else {
                        showTextToastShort(UploadShtWordsActivity.this, findShtBean.getMessage());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showTextToastShort(UploadShtWordsActivity.this, "网络请求失败");
            }
        });
    }

    private void initClick() {
        // While the body box has text to scroll, the parent is told not to take the touch, so a
        // drag scrolls the text and not the outer page. On ACTION_UP the parent gets interception
        // back.
        etContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.et_content) {
                    if (canVerticalScroll(etContent)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // The event is not consumed, so the EditText still places the cursor and scrolls
                // itself.
                return false;
            }
        });

        // Caps the body at limit characters by undoing any edit that would go past it. Example:
        // with 1498 characters, pasting 5 at the end gives start 1498, count 0, after 5.
        // beforeTextChanged saves the empty replaced span, onTextChanged records afterStart 1498
        // and afterCount 5, and afterTextChanged puts the empty span back over 1498..1503, leaving
        // 1498.
        etContent.addTextChangedListener(new TextWatcher() {

            private CharSequence beforeSeq;
            private int afterStart;
            private int afterCount;
            private int limit = 1500;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The length the text will have once count characters at start are replaced by
                // after new ones.
                int familyLenght = s.length() + (after - count);
                if (familyLenght > limit) {
                    beforeSeq = s.subSequence(start, start + count);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only edits that grow the text and end over the limit are recorded.
                if (count > before && s.length() > limit) {
                    afterStart = start;
                    afterCount = count;
                }
                // Shows the count against the limit, e.g. "1498/1500". During an overflowing edit
                // it briefly reads past the limit, until the undo runs this watcher again.
                tvLimit.setText(String.format("%s/" + limit, s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > limit) {
                    try {
                        // This replace fires the watcher again. The shorter text is then within
                        // the limit, so that second pass only updates the counter.
                        s.replace(afterStart, afterStart + afterCount, beforeSeq);
                    } catch (IndexOutOfBoundsException e) {
                        //超过最大长度后继续输入时，替换范围可能越界，此处忽略
                    }

                }
            }
        });

    }

    private void initView() {
        etContent = findViewById(R.id.et_content);
        tvLimit = findViewById(R.id.tv_limit);
        etTitle = findViewById(R.id.et_title);
        etDesc = findViewById(R.id.et_desc);
        etDesc.setHint("请输入作品说明/指导教师");
        llBottom = findViewById(R.id.ll_bottom);
        // The bottom bar from the layout is hidden on this screen.
        llBottom.setVisibility(View.GONE);
    }

    private void initTitle() {
        TextView tvTitle = findViewById(R.id.tv_title);
        ImageView ivBack = findViewById(R.id.iv_back);
        TextView tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText("上传点评");
        tvRight.setText("提交");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run title, description, body in that order and stop at the first empty
                // one, so each tap shows at most one prompt.
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    showTextToastShort(UploadShtWordsActivity.this, "请输入标题");
                } else if (TextUtils.isEmpty(etDesc.getText().toString())) {
                    showTextToastShort(UploadShtWordsActivity.this, "请输入作品说明/指导老师");
                } else if (TextUtils.isEmpty(etContent.getText().toString())) {
                    showTextToastShort(UploadShtWordsActivity.this, "请输入正文内容");
                } else {
                    //上传作品
                    JSONObject json = new JSONObject();
                    try {
                        // Each text field is URL-encoded as UTF-8 before it goes into the JSON, so
                        // a space arrives as "+" and non-ASCII characters as %XX escapes.
                        json.put("wsTitle", URLEncoder.encode(etTitle.getText().toString(), "UTF-8"));//标题
                        json.put("wsMemo", URLEncoder.encode(etDesc.getText().toString(), "UTF-8"));//说明
                        json.put("wsText", URLEncoder.encode(etContent.getText().toString(), "UTF-8"));//内容
                        json.put("wsType", 0);//文章类型
                        json.put("wsUnionid", SharedPreferencesUtils.get(UploadShtWordsActivity.this, ConstantUtils.sessionId, ""));
                        json.put("isRead", 0);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    UploadSht(json.toString());
                }
            }
        });
    }

    /**
     * 上传作品
     *
     * @param upWorksJson 作品内容JSON
     */
    private void UploadSht(String upWorksJson) {
        // The loading dialog opened here is closed in both onSuccess and onError. Success means
        // the string "true" in the response's success field, which closes the screen; otherwise
        // the server message is shown.
        showLoadingDialog();
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.appUpWsSnapshot)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("upWorksJson", upWorksJson)
                .params("shtId", shtId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                PublicBean publicBean = JSON.parseObject(response.body(), PublicBean.class);
                if ("true".equals(publicBean.getSuccess())) {
                    finish();
                } else {
                    showTextToastShort(UploadShtWordsActivity.this, publicBean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(UploadShtWordsActivity.this, "网络请求失败");
            }
        });
    }


    /**
     * Tells whether the text is taller than the box's inner height. Example: 800px of text in a
     * 300px box with 20px padding top and bottom gives a range of 800-260 = 540, and at scrollY 0
     * the test 0 < 539 returns true. With shorter text the range is negative, e.g. -100, both
     * tests fail and it returns false.
     */
    private boolean canVerticalScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() -
                editText.getCompoundPaddingBottom());
        if (scrollRange == 0) return false;
        return (scrollY > 0 || scrollY < scrollRange - 1);
    }
}
