/*
 * Shows the upload-works screen for one activity, whose id arrives as the "actId" extra. initView
 * fires three independent requests: works status, activity detail and this user's signup. Their
 * callbacks fill the shared fields and decide which upload rows appear and whether the review
 * button is enabled. Each upload row and the change-info button then pass those fields in a Bundle
 * through startActivities. onRestart repeats the works and review checks when the user comes back
 * to this screen.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.bean.ActUserInfo;
import com.dalnoro.learnremit.view.activities.bean.WorksBean;
import com.dalnoro.learnremit.view.bean.ActDetailInfoBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类描述的是上传作品
 */

public class UploadProductActivity extends BaseActivity {
    /**
     * Entry rows for the four upload kinds; only getActDetail makes them visible, according to the
     * activity's uploadType.
     */
    LinearLayout llUpLoadWords;
    LinearLayout llUpLoadVideo;
    LinearLayout llUpLoadVoice;
    LinearLayout llUpLoadPic;
    private Button btnChangeInfo;
    private Button btnBuyReviews;
    /**
     * Read once from the launching intent and reused by every request and every forwarded Bundle;
     * stays null when the intent has no extras.
     */
    private String actId;
    private ActDetailInfoBean detailInfoBean;
    /**
     * Activity status from the detail response; the change-info click handler only opens the edit
     * screen when it equals "1".
     */
    private String status;
    private String message;
    private TextView tvRight;
    private String signCharge;
    private String fee;
    private String uploadType;
    private String signupFeeIntroduce;
    /**
     * Id of the user's existing works, set by isUploadActws; starts as "" so the "view works"
     * screen gets an empty string rather than null before that response succeeds.
     */
    private String wsId = "";
    private String groupId;
    private String GroupName;
    private String isNew;
    private String actType;
    /**
     * Parallel lists built by splitting the detail response's comma-separated group names and ids;
     * index m of one list pairs with index m of the other.
     */
    private List<String> GroupNameList = new ArrayList<>();
    private List<String> GroupIdList = new ArrayList<>();
    private ActUserInfo actUserInfo;
    private String isShowComment;
    private String teachMobIsShow;//活动报名信息--》点评时手机号是否显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_upload_product);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.layout_title));
        StatusCompatibilityUtil.darkMode(this, true);
        // initView starts requests whose callbacks write to tvRight, the rows and the buttons, so
        // initTitle and initClick must also run here, before any response is handled.
        initView();
        initTitle();
        initClick();
    }

    private void initTitle() {
        TextView tvTitle = findViewById(R.id.tv_title);
        ImageView ivBack = findViewById(R.id.iv_back);
        tvRight = findViewById(R.id.tv_right);
        // Shown by default; isUploadActws hides it again when the server reports no uploaded
        // works.
        tvRight.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle.setText("上传作品");
        tvRight.setText("查看作品");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes whatever wsId holds at click time, so tapping before isUploadActws
                // succeeds sends "".
                Intent intent = new Intent(UploadProductActivity.this, PersonalProductDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("wsId", wsId);
                bundle.putString("actId", actId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks the server whether works exist for actId; a successful parse shows the "view works"
     * link and stores the works id, while any other result hides the link. Errors only fall
     * through to the default callback handling.
     */
    private void isUploadActws(String actId) {
        OkGo.<String>post(ConstantUtils.IsUploadActws)
                .params("actId", actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        WorksBean worksBean = JSON.parseObject(response.body(), WorksBean.class);
                        if (worksBean.isSuccess()) {
                            tvRight.setVisibility(View.VISIBLE);
                            wsId = worksBean.getData().getId();
                        } else {
                            tvRight.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * The four upload rows and the change-info button all route through startActivities, so they
     * get the same full Bundle; the buy-reviews button passes only actId.
     */
    private void initClick() {
        //上传文字
        llUpLoadWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UploadProductActivity.this, UploadWordsActivity.class);
                startActivities(intent);
            }
        });
        //上传视频
        llUpLoadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UploadProductActivity.this, UpLoadVideoActivity.class);
                startActivities(intent);
            }
        });

        //上传语音
        llUpLoadVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UploadProductActivity.this, UploadVoiceActivity.class);
                startActivities(intent);
            }
        });

        //上传图片
        llUpLoadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UploadProductActivity.this, UploadPicActivity.class);
                startActivities(intent);
            }
        });
        //修改信息
        btnChangeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comparing with the constant first means a status still null (detail not loaded
                // yet) takes the toast branch instead of throwing.
                if (!"1".equals(status)) {
                    showTextToastShort(UploadProductActivity.this, "此活动未开始或者已经结束,信息不能修改");
                } else {
                    Intent intent = new Intent(UploadProductActivity.this, RegisterActivitiesActivity.class);
                    startActivities(intent);
                }
            }
        });
        //购买点评
        btnBuyReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UploadProductActivity.this, BuyReviewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("actId", actId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Resolves GroupName by finding groupId's index in GroupIdList and taking the same index from
     * GroupNameList. Example: ids "3,7" and names "Junior,Senior" with groupId "7" match at m = 1,
     * giving "Senior". Without a match, GroupName keeps its previous value, null at first.
     */
    private void startActivities(Intent intent) {
        for (int m = 0; m < GroupIdList.size(); m++) {
            // Needs groupId, which only the getActUser callback assigns.
            if (GroupIdList.get(m).equals(groupId)) {
                GroupName = GroupNameList.get(m);
                break;
            }
        }
        // Every value is copied as it stands at click time; fields whose response has not arrived
        // yet go out as null.
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("wsId", wsId);
        bundle.putString("GroupName", GroupName);
        bundle.putString("GroupId", groupId);
        bundle.putString("actId", actId);
        bundle.putString("isNew", isNew);
        bundle.putString("actType", actType);
        bundle.putString("signCharge", signCharge);
        bundle.putString("fee", fee);
        bundle.putString("signupFeeIntroduce", signupFeeIntroduce);
        bundle.putString("isShowComment", isShowComment);
        bundle.putString("teachMobIsShow", teachMobIsShow);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 判断是否可以购买点评
     *
     * @param actId
     */
    private void canBuyReview(final String actId) {
        // Enables or greys out the buy-reviews button from the server's data.upAll flag; the
        // button is left as it is when the body fails to parse or success is not "true".
        OkGo.<String>post(ConstantUtils.appIsUpAllType)
                .params("actId", actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Stays null when the body is not valid JSON, which skips every button
                        // change below.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            message = jsonObject.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            if ("true".equals(jsonObject.optString("success"))) {
                                if (jsonObject.optJSONObject("data").optBoolean("upAll")) {
                                    btnBuyReviews.setBackgroundResource(R.drawable.bg_buy_reviews);
                                    btnBuyReviews.setTextColor(getResources().getColor(R.color.white));
                                    // Setting clickability here works because it happens after
                                    // initClick's setOnClickListener, which would otherwise mark
                                    // the view clickable again.
                                    btnBuyReviews.setClickable(true);
                                } else {
                                    btnBuyReviews.setBackgroundResource(R.drawable.bg_edit_text);
                                    btnBuyReviews.setTextColor(getResources().getColor(R.color.gray));
                                    btnBuyReviews.setClickable(false);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Binds the views and, only when the intent carries extras, starts the works, detail and user
     * requests; nothing orders their responses relative to one another.
     */
    private void initView() {
        llUpLoadWords = findViewById(R.id.ll_upload_words);
        llUpLoadVideo = findViewById(R.id.ll_upload_video);
        llUpLoadVoice = findViewById(R.id.ll_upload_voice);
        llUpLoadPic = findViewById(R.id.ll_upload_pic);
        btnChangeInfo = findViewById(R.id.btn_change_info);
        btnBuyReviews = findViewById(R.id.btn_buy_reviews);
        if (getIntent().getExtras() != null) {
            actId = getIntent().getStringExtra("actId");
            isUploadActws(actId);
            getActDetail(actId);
            getActUser(actId);
            // Reads status as it stands at this point, before the asynchronous detail response has
            // assigned it.
            if (status != null) {
                if (!status.equals("1")) {
                    btnChangeInfo.setBackgroundResource(R.drawable.bg_edit_text);
                    btnChangeInfo.setClickable(false);
                } else {
                    btnChangeInfo.setBackgroundResource(R.drawable.bg_change_info);
                    btnChangeInfo.setClickable(true);
                }
            }
        }
    }

    //活动详情信息
    private void getActDetail(final String currentActId) {
        // Fetches the activity detail with the saved session id, using "" when none is stored, and
        // the given activity id.
        OkGo.<String>post(ConstantUtils.GetActDetail)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("id", currentActId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        detailInfoBean = JSON.parseObject(response.body(), ActDetailInfoBean.class);
                        if ("true".equals(detailInfoBean.getSuccess())) {
                            // Arrays.asList returns fixed-size lists that replace the initial
                            // empty ArrayLists; for example "1,2" becomes ["1","2"]. The pairing
                            // in startActivities assumes both strings list their groups in the
                            // same order.
                            GroupNameList = Arrays.asList(detailInfoBean.getData().getGroupClassifyName().split(","));
                            GroupIdList = Arrays.asList(detailInfoBean.getData().getGroupClassify().split(","));
                            isNew = detailInfoBean.getData().getIsNew();
                            actType = detailInfoBean.getData().getActType();
                            signCharge = detailInfoBean.getData().getSignupCharge();
                            status = detailInfoBean.getData().getStatus();
                            fee = detailInfoBean.getData().getSignupFee() + "";
                            uploadType = detailInfoBean.getData().getUploadType();
                            signupFeeIntroduce = detailInfoBean.getData().getSignupFeeIntroduce();
                            isShowComment = detailInfoBean.getData().getCommentIsShow();
                            teachMobIsShow = detailInfoBean.getData().getTeachMobIsShow();
                            // Review buying is only checked with the server when comments are
                            // shown ("1"); any other value disables the button at once.
                            if ("1".equals(isShowComment)) {
                                //判断能否购买点评
                                canBuyReview(currentActId);
                            } else {
                                btnBuyReviews.setBackgroundResource(R.drawable.bg_edit_text);
                                btnBuyReviews.setTextColor(getResources().getColor(R.color.gray));
                                btnBuyReviews.setClickable(false);
                            }
                            // uploadType is matched by substring against the text, picture, audio
                            // and video keywords, so one value can reveal several rows; these
                            // calls only make rows visible and never hide one.
                            if (uploadType.contains("文本")) {
                                llUpLoadWords.setVisibility(View.VISIBLE);
                            }
                            if (uploadType.contains("图片")) {
                                llUpLoadPic.setVisibility(View.VISIBLE);
                            }
                            if (uploadType.contains("音频")) {
                                llUpLoadVoice.setVisibility(View.VISIBLE);
                            }
                            if (uploadType.contains("视频")) {
                                llUpLoadVideo.setVisibility(View.VISIBLE);
                            }
                        } else if (detailInfoBean.getSuccess().equals("false") && detailInfoBean.getStatus().equals("44")) {
                            ActivityCollector.finishAll();
                            showTextToastShort(UploadProductActivity.this, "您的账号在其他设备登录，请重新登录");
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(getApplicationContext());
                            getApplication().startActivity(intent);
                        } else {
                            // Any other failure shows the server's own message.
                            Toast.makeText(UploadProductActivity.this, detailInfoBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        Toast.makeText(UploadProductActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Loads this user's signup for the activity. startActivities relies on the groupId it
     * stores.
     */
    private void getActUser(final String currentActId) {
        // Posts the saved session id and the activity id; a null body or missing data leaves
        // groupId unchanged.
        OkGo.<String>post(ConstantUtils.GetActUser)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("actId", currentActId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both detail and user callbacks dismiss the loading dialog, on success
                        // and on error, whichever returns first.
                        dismissLoadingDialog();
                        actUserInfo = JSON.parseObject(response.body(), ActUserInfo.class);
                        if (actUserInfo != null && actUserInfo.getData() != null) {
                            groupId = actUserInfo.getData().getGroupClassify();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(UploadProductActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * Runs when the user returns from a screen opened here, so an upload just made can reveal the
     * "view works" link and update the review button.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isUploadActws(actId);
        // Uses isShowComment from the last detail response; if that never arrived the value is
        // null and the button is disabled.
        if ("1".equals(isShowComment)) {
            canBuyReview(actId);
        } else {
            btnBuyReviews.setBackgroundResource(R.drawable.bg_edit_text);
            btnBuyReviews.setTextColor(getResources().getColor(R.color.gray));
            btnBuyReviews.setClickable(false);
        }
    }
}
