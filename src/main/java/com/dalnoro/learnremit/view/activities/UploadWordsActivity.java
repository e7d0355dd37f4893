/*
 * Lets the user enter and submit a text work for an activity, then decides which screen follows.
 * onCreate finds the views, reads the activity fields from the Intent extras and asks the server
 * for any saved title, description and teacher details to prefill the form. The title bar's submit
 * action checks the required fields, packs the form into a JSON string and posts it through
 * UploadWords. A successful upload calls canBuyReview with true, which opens a guide page, runs
 * the channel check in getActDetail, or closes the screen. The server's upAll flag controls how
 * the buy-reviews button looks and whether it can be tapped. A server status of "44" clears stored
 * preferences, finishes every activity and opens the login screen.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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
import com.dalnoro.learnremit.view.activities.bean.FindWorkBean;
import com.dalnoro.learnremit.view.bean.ActDetailInfoBean;
import com.dalnoro.learnremit.view.bean.PublicBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadWordsActivity extends BaseActivity {
    EditText etContent;
    TextView tvLimit;
    EditText etTitle;
    EditText etDesc;
    EditText etTeacher;
    private Button btnChangeInfo;
    private Button btnBuyReviews;
    /**
     * Intent extra: "1" makes onCreate ask the server whether reviews can be bought; any other
     * non-empty value greys out the buy button.
     */
    private String isShowComment;
    /**
     * Starts as "", but whenever extras exist it is overwritten by the "wsId" extra, which can
     * make it null; it goes into the upload JSON unchanged.
     */
    private String wsId = "";
    private String actId;
    private String groupName;
    private String groupId;
    private String signCharge;
    private String fee;
    private String actType;
    private String isNew;
    private String signupFeeIntroduce;
    private String teachMobIsShow;
    /**
     * Activity status from the Intent; only "1" gives the change-info button its active background
     * and lets a tap open the registration screen.
     */
    private String status;
    private String message;
    private String buyStatus;
    EditText et_teacher_unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_upload_words);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        initView();
        initTitle();
        initClick();
        // The prefill arrives asynchronously after onCreate returns, so anything typed in the
        // title, description or teacher fields before then is overwritten by setText.
        getWorksContent();

        // The isEmpty check already covers null; with no extra, the buy button keeps the state its
        // layout gives it.
        if (!TextUtils.isEmpty(isShowComment) && isShowComment != null) {
            if ("1".equals(isShowComment)) {
                // Passing false only restyles the button; no navigation or finish happens from
                // this first check.
                canBuyReview(actId, false);
            } else {
                //按钮灰色的，去掉点击事件
                btnBuyReviews.setBackgroundResource(R.drawable.bg_edit_text);
                btnBuyReviews.setTextColor(getResources().getColor(R.color.gray));
                btnBuyReviews.setClickable(false);
            }
        }
    }

    /**
     * Posts actId to the works lookup and copies the returned title, memo, teacher and teacher
     * unit into the form; the content box is not filled from here.
     */
    private void getWorksContent() {
        PostRequest request = OkGo.post(ConstantUtils.FindwsInfoByParams);
        request.params("actId", actId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                FindWorkBean findWorkBean = JSON.parseObject(response.body(), FindWorkBean.class);
                if (findWorkBean.isSuccess()) {
                    etTitle.setText(findWorkBean.getData().getWsTitle());
                    etDesc.setText(findWorkBean.getData().getWsMemo());
                    etTeacher.setText(findWorkBean.getData().getGuideTeach());
                    et_teacher_unit.setText(findWorkBean.getData().getGuideTeachCpy());

                } else if (findWorkBean.getStatus().equals("44")) {
                    if (!findWorkBean.isSuccess()) {
                        // Every screen is finished before login is launched; the NEW_TASK flag
                        // lets the login screen start in a fresh task even though this activity is
                        // finishing too.
                        ActivityCollector.finishAll();//关闭所有的页面
                        showTextToastShort(UploadWordsActivity.this, "您的账号在其他设备登录，请重新登录");
                        Intent intent = new Intent(getApplication(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SharedPreferencesUtils.clear(getApplicationContext());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showTextToastShort(UploadWordsActivity.this, "网络请求失败");
            }
        });

    }

    private void initClick() {
        // While the content box can scroll, the parent is told not to intercept touches, so a drag
        // scrolls the text rather than the page; on ACTION_UP interception is handed back.
        // Returning false keeps the EditText's normal cursor and selection handling.
        etContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((v.getId() == R.id.et_content)) {
                    if (canVerticalScroll(etContent)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });
        // Enforces a 1500-character cap by undoing an edit that would overflow: beforeTextChanged
        // saves the text about to be replaced, onTextChanged records where the new text went, and
        // afterTextChanged swaps the new text back for the saved text. Example: pasting 5
        // characters at position 1498 into 1498 characters gives 1498 - 0 + 5 = 1503, so the empty
        // replaced span is saved, start 1498 and count 5 are recorded, and the 5 characters are
        // replaced with nothing, returning to 1498.
        etContent.addTextChangedListener(new TextWatcher() {
            private CharSequence beforeSeq;
            private int afterStart;
            private int afterCount;
            private int limit = 1500;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Predicts the final length before the edit is applied: the current length minus
                // the span being replaced, plus the incoming length.
                int afterStrLength = s.length() - count;
                int inputLength = after;
                int allLength = afterStrLength + inputLength;
                if (allLength > limit) {
                    // Only refreshed for an edit that would overflow, so it holds the text
                    // displaced by the latest such edit.
                    beforeSeq = s.subSequence(start, start + count);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only growing edits are recorded; deletions and same-size replacements leave
                // afterStart and afterCount untouched.
                boolean change = count > before;
                boolean overLimit = s.length() > limit;
                if (change) {
                    if (overLimit) {
                        afterStart = start;
                        afterCount = count;
                    }
                }
                // Shows the current length against the cap, e.g. "1203/1500".
                tvLimit.setText(String.format("%s/" + limit, s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > limit) {
                    try {
                        // This replace makes the watcher run again, but the length is then back
                        // within the cap, so no further replace happens. An
                        // IndexOutOfBoundsException from stale offsets is swallowed, and the text
                        // stays over the cap.
                        s.replace(afterStart, afterStart + afterCount, beforeSeq);
                    } catch (IndexOutOfBoundsException exception) {
                    }
                }
            }

        });
        // setOnClickListener makes the view clickable, so the setClickable(false) calls in
        // onCreate and canBuyReview must come after this line to take effect.
        btnBuyReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UploadWordsActivity.this, BuyReviewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("actId", actId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Here the listener is attached after initView has set the clickable state, which makes
        // the button clickable again; the status check inside the handler therefore decides what a
        // tap does.
        btnChangeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改信息 判断活动是否开始
                if ("1".equals(status)) {
                    // Passes on the registration extras this screen received, unchanged, so
                    // RegisterActivitiesActivity edits the same entry.
                    Intent intent = new Intent(UploadWordsActivity.this, RegisterActivitiesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("GroupName", groupName);
                    bundle.putString("GroupId", groupId);
                    bundle.putString("actId", actId);
                    bundle.putString("isNew", isNew);
                    bundle.putString("actType", actType);
                    bundle.putString("signCharge", signCharge);
                    bundle.putString("fee", fee);
                    bundle.putString("signupFeeIntroduce", signupFeeIntroduce);
                    bundle.putString("teachMobIsShow", teachMobIsShow);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    showTextToastShort(UploadWordsActivity.this, "此活动未开始或者已经结束,信息不能修改");

                }
            }
        });
    }

    /**
     * EditText竖直方向是否可以滚动
     *
     * @param editText 需要判断的EditText
     * @return true：可以滚动   false：不可以滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        // The scroll range is the height of the laid-out text minus the visible content height,
        // which is the view height less the top and bottom compound padding. Example: text height
        // 800 and view height 300 with padding 20 + 20 give 800 - 260 = 540.
        int scrollY = editText.getScrollY();
        //滚动范围
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        // A range of exactly zero means the text fills the box with nothing to scroll.
        if (scrollRange == 0) {
            return false;
        }
        //如果内容高度超出editText的高度
        if (scrollY > 0 || scrollY < scrollRange - 1) {
            // With range 540 and scrollY 0, 0 < 539 holds, so the box counts as scrollable.
            // Shorter text gives a negative range such as -100; then scrollY 0 fails both tests
            // and the method returns false.
            return true;
        }
        return false;
    }

    /**
     * Asks the server whether the buy-reviews feature is open (upAll) for this actId and styles
     * the button to match. The boolean is a local flag, not the actType field: it is false for the
     * check from onCreate and true after an upload. When true, it also picks the next screen: the
     * guide page if guidePageIsShow is "1", otherwise getActDetail, or finish when upAll is false.
     */
    private void canBuyReview(String actId, final boolean actType) {
        PostRequest request = OkGo.post(ConstantUtils.appIsUpAllType).params("actId", actId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                    message = jsonObject.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the body is not JSON, jsonObject stays null and nothing changes.
                if (jsonObject != null) {
                    // optString turns a JSON boolean true into "true", so both a boolean and a
                    // string success value pass.
                    if ("true".equals(jsonObject.optString("success"))) {
                        JSONObject obj = jsonObject.optJSONObject("data");
                        String guidePageIsShow = obj.optString("guidePageIsShow");
                        boolean upAll = obj.optBoolean("upAll");
                        if (upAll) {
                            btnBuyReviews.setBackgroundResource(R.drawable.bg_buy_reviews);
                            btnBuyReviews.setTextColor(getResources().getColor(R.color.white));
                            btnBuyReviews.setClickable(true);
                            if (guidePageIsShow.equals("1") && actType) {
                                //弹出 活动性指定页面
                                String skipPict = obj.optString("skipPict");
                                String skipUrl = obj.optString("skipUrl");
                                Bundle bundle = new Bundle();
                                bundle.putString("skipPict", skipPict);
                                bundle.putString("skipUrl", skipUrl);
                                bundle.putString("actId", actId);
                                bundle.putBoolean("actType",actType);
                                bundle.putString("skipType", "2");
                                readyGo(GuidePageActivity.class, bundle);
                                // The screen closes once the guide page opens, so going back does
                                // not return to the submitted form.
                                finish();
                            } else {
                                //没有引导二维码的直接查 有没有开启公众号关注通道
                                if (actType){
                                    // getActDetail closes this screen when its request succeeds.
                                    getActDetail();
                                }
                            }

                        } else {
                            btnBuyReviews.setBackgroundResource(R.drawable.bg_edit_text);
                            btnBuyReviews.setTextColor(getResources().getColor(R.color.gray));
                            btnBuyReviews.setClickable(false);
                            if (actType){
                                // After an upload with the buy-reviews option closed, the screen
                                // simply closes.
                                finish();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Fetches the activity details using the stored session id. If channelIsShow is "1", it opens
     * WechatDisplayActivity with type WxIntentType_03, and on any success it then finishes this
     * screen. A failure with status "44" runs the same forced re-login as getWorksContent; other
     * failures show the server's message.
     */
    private void getActDetail() {
        showLoadingDialog();
        OkGo.<String>post(ConstantUtils.GetActDetail)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(UploadWordsActivity.this, ConstantUtils.sessionId, "")))
                .params("id", actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        ActDetailInfoBean listBean = JSON.parseObject(response.body(), ActDetailInfoBean.class);
                        if ("true".equals(listBean.getSuccess())) {
                            if (listBean.getData().getChannelIsShow().equals("1")) {//开启了公众号关注通道：进去加关注公众号界面
                                Bundle bundle = new Bundle();
                                bundle.putString("actId", actId);
                                bundle.putString("type", ConstantUtils.WxIntentType_03);
                                readyGo(WechatDisplayActivity.class,bundle);
                            }
                            finish();
                        } else {
                            if (listBean.getSuccess().equals("false") && listBean.getStatus().equals("44")) {
                                ActivityCollector.finishAll();//关闭所有的页面
                                showTextToastShort(UploadWordsActivity.this, "您的账号在其他设备登录，请重新登录");
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SharedPreferencesUtils.clear(getApplicationContext());
                                // Started from the application context, and NEW_TASK is required
                                // for that, so the launch does not depend on any activity still
                                // running.
                                getApplication().startActivity(intent);
                            } else {
                                Toast.makeText(UploadWordsActivity.this, listBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        Toast.makeText(UploadWordsActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Must run before the other init steps and getWorksContent, because they use the views and
     * actId set here. Without extras every field stays null except wsId, which keeps "".
     */
    private void initView() {
        etContent = (EditText) findViewById(R.id.et_content);
        tvLimit = (TextView) findViewById(R.id.tv_limit);
        etTitle = (EditText) findViewById(R.id.et_title);
        etDesc = (EditText) findViewById(R.id.et_desc);
        etTeacher = (EditText) findViewById(R.id.et_teacher);
        et_teacher_unit = (EditText) findViewById(R.id.et_teacher_unit);
        btnChangeInfo = (Button) findViewById(R.id.btn_change_info);
        btnBuyReviews = (Button) findViewById(R.id.btn_buy_reviews);
        if (getIntent().getExtras() != null) {
            actId = getIntent().getStringExtra("actId");
            groupName = getIntent().getStringExtra("GroupName");
            groupId = getIntent().getStringExtra("GroupId");
            signCharge = getIntent().getStringExtra("signCharge");
            fee = getIntent().getStringExtra("fee");
            actType = getIntent().getStringExtra("actType");
            isNew = getIntent().getStringExtra("isNew");
            signupFeeIntroduce = getIntent().getStringExtra("signupFeeIntroduce");
            teachMobIsShow = getIntent().getStringExtra("teachMobIsShow");
            wsId = getIntent().getStringExtra("wsId");
            status = getIntent().getStringExtra("status");
            isShowComment = getIntent().getStringExtra("isShowComment");
            // A missing status leaves the change-info button as the layout defines it.
            if (status != null){
                if (!status.equals("1")) {//不是进行状态 灰色
                    btnChangeInfo.setBackgroundResource(R.drawable.bg_edit_text);
                    btnChangeInfo.setClickable(false);
                } else {
                    btnChangeInfo.setBackgroundResource(R.drawable.bg_change_info);
                    btnChangeInfo.setClickable(true);
                }
            }


        }

    }

    private void initTitle() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText("上传作品");
        tv_right.setText("提交");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title, description and content are required and checked in that order; the first
                // empty one stops submission with a prompt. Teacher and teacher unit may be left
                // empty.
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    showTextToastShort(UploadWordsActivity.this, "请输入标题");
                    return;
                }
                if (TextUtils.isEmpty(etDesc.getText().toString())) {
                    showTextToastShort(UploadWordsActivity.this, "请输入作品说明");
                    return;
                }
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    showTextToastShort(UploadWordsActivity.this, "请输入正文内容");
                    return;
                }
                // Title, description, content and teacher are URL-encoded as UTF-8 before they go
                // into the JSON (e.g. "a b" becomes "a+b"); guideTeachCpy is sent as typed. wsType
                // and isRead are fixed at 0, and wsUnionid carries the stored session id.
                final com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                try {
                    json.put("wsId", wsId);
                    json.put("actId", actId);
                    json.put("guideTeachCpy", et_teacher_unit.getText().toString());
                    json.put("wsTitle", URLEncoder.encode(etTitle.getText().toString(), "UTF-8"));
                    json.put("wsMemo", URLEncoder.encode(etDesc.getText().toString(), "UTF-8"));
                    json.put("wsText", URLEncoder.encode(etContent.getText().toString(), "UTF-8"));
                    json.put("guideTeach", URLEncoder.encode(etTeacher.getText().toString(), "UTF-8"));
                    json.put("wsType", 0);
                    json.put("wsUnionid", SharedPreferencesUtils.get(UploadWordsActivity.this, ConstantUtils.sessionId, ""));
                    json.put("isRead",0);
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                UploadWords(json.toString());
            }
        });
    }

    /**
     * Sends the JSON as the upWorksJson form parameter. On success, canBuyReview(actId, true)
     * decides which screen comes next; on failure the server's message is shown and the form stays
     * open.
     */
    private void UploadWords(String upWorksJson) {
        //上传文字到服务器
        showLoadingDialog();
        PostRequest request = OkGo.post(ConstantUtils.UpActWorks);
        request.params("upWorksJson", upWorksJson);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                PublicBean bean = JSON.parseObject(response.body(), PublicBean.class);
                if ("true".equals(bean.getSuccess())) {
                    canBuyReview(actId, true);
                } else {
                    showTextToastShort(UploadWordsActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(UploadWordsActivity.this, "网络请求失败");
            }
        });
    }
}
