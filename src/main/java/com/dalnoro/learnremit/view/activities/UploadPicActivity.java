/*
 * Lets a user fill in a work's title, description and guide fields, pick up to nine images, upload
 * each image as soon as it is picked, and submit the whole work as one JSON payload. On start it
 * loads the work already saved for the activity id from the intent, and it may ask the server
 * whether a review can be bought, which sets the buy button's look and clickability. Each picker
 * result restarts the per-image uploads; each upload writes its server value into picList at the
 * image's grid index, and the loading dialog closes when the count of finished uploads reaches
 * resultList. Submit drops empty picList entries, numbers the rest from 1 and posts them; a
 * successful post calls canBuyReview with true, which can open a guide page or run the activity
 * detail check, and in some cases closes the screen. A status of "44" in the work or detail
 * response clears stored preferences and opens the login screen.
 */
package com.dalnoro.learnremit.view.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.bean.FindWorkBean;
import com.dalnoro.learnremit.view.activities.bean.UpPicBean;
import com.dalnoro.learnremit.view.bean.ActDetailInfoBean;
import com.dalnoro.learnremit.view.bean.PublicBean;
import com.dalnoro.learnremit.weigth.FileUtils;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.opinionpic.FullyGridLayoutManager;
import com.dalnoro.learnremit.weigth.opinionpic.GlideCacheEngine;
import com.dalnoro.learnremit.weigth.opinionpic.GlideEngine;
import com.dalnoro.learnremit.weigth.opinionpic.GridImageAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loading dialog, toast and readyGo helpers called throughout are inherited, not defined in
 * this class.
 */
public class UploadPicActivity extends BaseActivity {
    private static final String TAG = UploadPicActivity.class.getSimpleName();

    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private TextView tvRight;
    private RecyclerView mRecyclerView;
    private EditText etTitle, etDesc, etTeacher, et_teacher_unit;
    //动画 效果模式
    private int animationMode = -1;
    //最大可选择多少张图片
    private int maxSelectNum = 9;

    /**
     * Holds the grid's LocalMedia items; a grid position is also the index of that image's entry
     * in picList.
     */
    private GridImageAdapter mAdapter;

    /**
     * "1" makes onCreate ask the server about buying a review; any other non-empty value disables
     * the buy button; null or empty leaves the button as the layout set it.
     */
    private String isShowComment;
    private Button btnChangeInfo;
    private Button btnBuyReviews;
    /**
     * Number of images in the latest picker result. Uploads are finished once finishedUploads
     * reaches it.
     */
    private int resultList;
    /**
     * Uploads of the current selection that have finished, with an address or with "".
     */
    private int finishedUploads;
    /**
     * Server values for uploaded images, in the grid's order. Images not uploaded hold "".
     */
    List<String> picList = new ArrayList<>();
    //判断按钮是否能点击请求接口
    private String buyStatus;
    /**
     * These "" defaults are replaced by the intent extras when extras exist; an extra that is
     * missing becomes null.
     */
    private String wsId = "";
    private String status = "";
    //活动的详情需要的信息
    private String isNew;
    private String actId;
    private String actType;
    private String groupName;
    private String groupId;
    private String signCharge;
    private String fee;
    private String signupFeeIntroduce;
    private String teachMobIsShow;

    /**
     * Keeps the "message" of the latest canBuyReview response.
     */
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start clears the picker's file cache; a recreated activity keeps it, along
        // with the selection restored further down.
        if (savedInstanceState == null) {
            clearCache();
        }
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_upload_pic);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        /**
         * 检查权限
         */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested together, with request code 1, when either is
            // missing; setup below carries on without waiting for the answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        mRecyclerView = findViewById(R.id.recycler);
        // Four columns, the same as the picker's imageSpanCount, so the grid and the picker show
        // rows alike.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        // 8dp gaps between cells, with no spacing at the outer edges.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false));
        mAdapter = new GridImageAdapter(this, onAddPicClickListener);
        // Same limit as the picker's maxSelectNum, so the grid never shows more cells than can be
        // picked.
        mAdapter.setSelectMax(maxSelectNum);

        mRecyclerView.setAdapter(mAdapter);
        // Restores the grid's images after recreation; picList is not restored with them.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("selectorList") != null) {
            mAdapter.setList(savedInstanceState.getParcelableArrayList("selectorList"));
        }

        // Order matters: initView reads actId and isShowComment from the intent and finds
        // btnBuyReviews, and getWorksContent and the block below both use them.
        initView();
        initClick();
        getWorksContent();
        if (isShowComment != null && !TextUtils.isEmpty(isShowComment)) {
            if ("1".equals(isShowComment)) {
                // With false, canBuyReview only sets the buy button's state and never leaves this
                // screen.
                canBuyReview(actId, false);
            } else {
                buyStatus = "false";
                btnBuyReviews.setBackgroundResource(R.drawable.bg_edit_text);
                btnBuyReviews.setTextColor(getResources().getColor(R.color.gray));
                btnBuyReviews.setClickable(false);
            }
        }
    }

    /**
     * Opens the gallery with the grid's current images preselected, so the result handed to
     * MyResultCallback is the full new selection, not just the additions.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // 进入相册
            PictureSelector.create(UploadPicActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isWeChatStyle(false)// 是否开启微信图片选择风格
                    .setRecyclerAnimationMode(animationMode)// 列表动画效果
                    .isMaxSelectEnabledMask(true)
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .maxSelectNum(maxSelectNum)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .isReturnEmpty(true)// 未选择数据时点击按钮是否可以返回
                    .closeAndroidQChangeWH(true)//如果图片有旋转角度则对换宽高
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())//如果视频有旋转角度则对换宽高
                    .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对拍照和裁剪有效
                    .selectionMode(2)// 多选
                    .isPreviewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .synOrAsy(true)//同步true或异步false 压缩
                    .isGif(false)// 是否显示gif图片
                    .isWebp(false)//是否显示webp 图片
                    .isBmp(false)//是否显示bmp图片
                    .selectionData(mAdapter.getData())// 当前已选中的图片
                    .minimumCompressSize(100)// 小于多少kb的图片不压缩
                    .forResult(new MyResultCallback(mAdapter));//结果回调

        }
    };

    /**
     * 获取作品内容
     */
    private void getWorksContent() {
        // Posts actId and fills the four text fields from the saved work, so an edit starts from
        // the server's copy.
        OkGo.<String>post(ConstantUtils.FindwsInfoByParams)
                .params("actId",actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A body that fastjson can't map leaves a null or partly filled bean.
                        FindWorkBean findWorkBean = JSON.parseObject(response.body(), FindWorkBean.class);
                        if (findWorkBean.isSuccess()){
                            etTitle.setText(findWorkBean.getData().getWsTitle());
                            etDesc.setText(findWorkBean.getData().getWsMemo());
                            etTeacher.setText(findWorkBean.getData().getGuideTeach());
                            et_teacher_unit.setText(findWorkBean.getData().getGuideTeachCpy());
                        }else {
                            // Status "44" means the account signed in on another device: every
                            // activity is finished, stored preferences are cleared and login opens
                            // in a new task.
                            if (findWorkBean.getStatus().equals("44")){
                                if (!findWorkBean.isSuccess()){
                                    // 账号在其他设备登录,退出并跳转登录页
                                    ActivityCollector.finishAll();
                                    showTextToastShort(UploadPicActivity.this, "您的账号在其他设备登录，请重新登录");
                                    Intent intent = new Intent(getApplication(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SharedPreferencesUtils.clear(getApplicationContext());
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network failure only shows a toast; the fields stay empty.
                        showTextToastShort(UploadPicActivity.this,"网络请求失败");
                    }
                });
    }

    /**
     * Finds the views and copies the intent extras into fields used by the network calls and the
     * change-info screen.
     */
    private void initView() {
        etTitle = findViewById(R.id.et_title);
        etDesc = findViewById(R.id.et_desc);
        etTeacher = findViewById(R.id.et_teacher);
        et_teacher_unit = findViewById(R.id.et_teacher_unit);
        TextView tvTitle = findViewById(R.id.tv_title);
        ImageView ivBack = findViewById(R.id.iv_back);
        tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        btnChangeInfo = findViewById(R.id.btn_change_info);
        btnBuyReviews = findViewById(R.id.btn_buy_reviews);
        //接受传递过来的值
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
            status = getIntent().getStringExtra("status");
            wsId = getIntent().getStringExtra("wsId");
            isShowComment = getIntent().getStringExtra("isShowComment");
        // The change-info button looks active and takes clicks only when status is "1"; without
        // extras this check is skipped and the layout's look stays.
        if (!"1".equals(status)){
            btnChangeInfo.setBackgroundResource(R.drawable.bg_edit_text);
            btnChangeInfo.setClickable(false);
        }else {
            btnChangeInfo.setBackgroundResource(R.drawable.bg_change_info);
            btnChangeInfo.setClickable(true);
        }
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText("上传作品");
        tvRight.setText("提交");
    }

    private void initClick() {
        // Tapping an image opens a full-screen preview of the whole selection, starting at the
        // tapped position.
        mAdapter.setOnItemClickListener((v, position) -> {
            List<LocalMedia> selectList = mAdapter.getData();
            if (selectList.size() > 0) {
                PictureSelector.create(UploadPicActivity.this)
                        .themeStyle(R.style.picture_default_style)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(position, selectList);
            }
        });
        // Keeps picList the same length and order as the grid after the adapter removes an image.
        mAdapter.setOnItemDelClickListener(new GridImageAdapter.onDelPicClickListener() {
            @Override
            public void onDelPicClick(int position) {
                // picList holds each image's address at its grid position.
                picList.remove(position);
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and description are required; the teacher fields may be empty.
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    showTextToastShort(UploadPicActivity.this, "请输入标题");
                    return;
                }
                if (TextUtils.isEmpty(etDesc.getText().toString())) {
                    showTextToastShort(UploadPicActivity.this, "请输入作品说明/指导老师");
                    return;
                }
                // picList is empty only before any selection or once every image has been deleted.
                if (picList.size() == 0) {
                    showTextToastShort(UploadPicActivity.this, "请上传图片");
                    return;
                }
                //最后提交的json数据
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray();
                    // Removes the "" placeholders of images that failed to upload; i-- rechecks
                    // the same index after the shift, so ["a","","","b"] becomes ["a","b"].
                    for (int i = 0; i < picList.size(); i++) {
                        if (picList.get(i).equals("")){
                            picList.remove(i);
                            i--;
                        }
                    }
                    // wsOrdinal is 1-based and follows picList order, which is the order of the
                    // grid. Three images give ordinals 1, 2, 3.
                    for (int i = 0; i < picList.size(); i++) {
                        JSONObject json = new JSONObject();
                        json.put("wsOrdinal", i + 1);
                        json.put("wsImg", picList.get(i));
                        jsonArray.put(json);
                    }
                    jsonObject.put("wsId", wsId);
                    jsonObject.put("actId", actId);
                    jsonObject.put("guideTeachCpy", et_teacher_unit.getText().toString());
                    // Title, memo and teacher name are URL-encoded as UTF-8 before being placed in
                    // the JSON; guideTeachCpy is sent as typed.
                    jsonObject.put("wsTitle", URLEncoder.encode(etTitle.getText().toString(), "UTF-8"));
                    jsonObject.put("wsMemo", URLEncoder.encode(etDesc.getText().toString(), "UTF-8"));
                    jsonObject.put("guideTeach", URLEncoder.encode(etTeacher.getText().toString(), "UTF-8"));
                    jsonObject.put("wsType", 1);
                    // The stored session id, or "" when none is saved, is sent as wsUnionid.
                    jsonObject.put("wsUnionid", SharedPreferencesUtils.get(UploadPicActivity.this, ConstantUtils.sessionId, ""));
                    jsonObject.put("isRead", 0);
                    jsonObject.put("wsImgList", jsonArray);
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                uploadWorks(jsonObject);
            }
        });
        /**
         * 打开购买回顾
         */
        btnBuyReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the review purchase screen for this activity id.
                Intent intent = new Intent(UploadPicActivity.this, BuyReviewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("actId",actId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        /**
         * 修改信息
         */
        btnChangeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks status again on click, so a tap shows a toast unless status is "1".
                if (!"1".equals(status)){
                    showTextToastShort(UploadPicActivity.this,"此活动未开始或者已经结束,信息不能修改");
                }else {
                    // Passes on the intent values read in initView, so the registration screen
                    // opens for the same group and activity.
                    Intent intent = new Intent(UploadPicActivity.this, RegisterActivitiesActivity.class);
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
                }
            }
        });
    }

    /**
     * 判断是否可以购买回顾
     */

    private void canBuyReview(final String actId, final boolean actType) {
        // Inside this method actId and actType are the parameters, which shadow the fields;
        // actType is a boolean that is false when called from onCreate and true when called after
        // a successful submit.
        OkGo.<String>post(ConstantUtils.appIsUpAllType)
                .params("actId", actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject resultObj = null;
                        try {
                            // A body that isn't JSON leaves resultObj null, and nothing below
                            // runs.
                            resultObj = new JSONObject(response.body());
                            message = resultObj.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (resultObj != null) {
                            String success = resultObj.optString("success");
                            // Only the string "true" counts as success; any other response leaves
                            // the button unchanged.
                            if ("true".equals(success)) {
                                JSONObject data = resultObj.optJSONObject("data");
                                String guidePageIsShow = data.optString("guidePageIsShow");
                                boolean upAll = data.optBoolean("upAll");// true:可以购买 false:不能购买
                                // upAll decides the button's look and clickability for both
                                // callers.
                                if(upAll){
                                    btnBuyReviews.setBackgroundResource(R.drawable.bg_buy_reviews);
                                    btnBuyReviews.setTextColor(getResources().getColor(R.color.white));
                                    btnBuyReviews.setClickable(true);

                                    // After a submit, a guide page flag of "1" sends the user to
                                    // GuidePageActivity with skipType "2" and closes this screen;
                                    // otherwise getActDetail runs, and that call decides whether
                                    // the screen closes.
                                    if (guidePageIsShow.equals("1") && actType){
                                        String skipPict = data.optString("skipPict");
                                        String skipUrl = data.optString("skipUrl");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("skipPict",skipPict);
                                        bundle.putString("skipUrl",skipUrl);
                                        bundle.putString("actId",actId);
                                        bundle.putBoolean("actType",actType);
                                        bundle.putString("skipType", "2");
                                        readyGo(GuidePageActivity.class,bundle);
                                        finish();
                                    }else if (actType){
                                        getActDetail();
                                    }
                                }else{
                                    // When buying is not allowed the button is greyed out; after a
                                    // submit the screen then closes.
                                    btnBuyReviews.setBackgroundResource(R.drawable.bg_edit_text);
                                    btnBuyReviews.setTextColor(getResources().getColor(R.color.gray));
                                    btnBuyReviews.setClickable(false);
                                    if (actType){
                                        finish();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 作品上传成功后获取活动详情
     */

    private void getActDetail() {
        // Runs only after a successful submit; the dialog is dismissed in both callbacks.
        showLoadingDialog();
        OkGo.<String>post(ConstantUtils.GetActDetail)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(UploadPicActivity.this,ConstantUtils.sessionId,"")))
                .params("id", actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        ActDetailInfoBean actDetailInfoBean = JSON.parseObject(response.body(),
                                ActDetailInfoBean.class);
                        // Success is the string "true" in the bean, not a boolean.
                        if ("true".equals(actDetailInfoBean.getSuccess())) {
                            // A channel flag of "1" opens WechatDisplayActivity with the
                            // WxIntentType_03 type before this screen closes.
                            if (actDetailInfoBean.getData().getChannelIsShow().equals("1")){
                                Bundle bundle = new Bundle();
                                bundle.putString("actId",actId);
                                bundle.putString("type",ConstantUtils.WxIntentType_03);
                                readyGo(WechatDisplayActivity.class,bundle);
                            }
                            // The screen closes on success whether or not the channel page opened.
                            finish();
                        }else{
                            // Status "44" with success "false" is the signed-in-elsewhere case,
                            // handled as in getWorksContent; any other failure shows the server's
                            // message.
                            if (actDetailInfoBean.getSuccess().equals("false") && actDetailInfoBean.getStatus().equals("44")){
                                // 账号在其他设备登录,退出并跳转登录页
                                ActivityCollector.finishAll();
                                showTextToastShort(UploadPicActivity.this, "您的账号在其他设备登录，请重新登录");
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SharedPreferencesUtils.clear(getApplicationContext());
                                getApplication().startActivity(intent);
                            }else {
                                Toast.makeText(UploadPicActivity.this, actDetailInfoBean.getMessage(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        Toast.makeText(UploadPicActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 清理文件缓存
     */
    private void clearCache() {
        // With write permission, every file in the picker's cache directory is deleted; without
        // it, only the permission is requested and nothing is deleted.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(this);
        } else {
            PermissionChecker.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Receives the picker's result and starts one upload per image.
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        /**
         * The adapter is held weakly so a pending picker callback does not keep it alive; once it
         * is gone the result is ignored.
         */
        private WeakReference<GridImageAdapter> mAdapterWeakReference;

        public MyResultCallback(GridImageAdapter adapter) {
            super();
            this.mAdapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        public void onResult(List<LocalMedia> result) {
            // Show the new selection first, then rebuild picList to match it index by index.
            if (mAdapterWeakReference.get() != null) {
                mAdapterWeakReference.get().setList(result);
                mAdapterWeakReference.get().notifyDataSetChanged();
                /**
                 * 使用单张上传
                 */
                resultList = result.size();
                // An empty result, which isReturnEmpty allows, empties picList. Any
                // non-empty result replaces it. The selector returns the whole selection,
                // including images chosen earlier, and each one is uploaded again.
                picList.clear();
                // One "" per image keeps picList aligned with the grid; for three images it starts
                // as ["","",""], and each finished upload fills in its own slot.
                picList.addAll(Collections.nCopies(resultList, ""));
                finishedUploads = 0;
                if (resultList != 0) {
                    showLoadingDialog();
                }
                // Uploads run in parallel and may finish in any order, which is why each one
                // writes to its own index instead of appending.
                for (int i = 0; i < resultList; i++) {
                    LocalMedia media = result.get(i);
                    if (media == null || TextUtils.isEmpty(media.getPath())) {
                        // A null item or one without a path counts as a failed upload; the items
                        // after it are still uploaded.
                        addUploadResult(i, "");
                        continue;
                    }
                    String path;
                    // A cropped, uncompressed image uses the crop path; any compressed image uses
                    // the compress path; anything else uses the original path.
                    if (media.isCut() && !media.isCompressed()) {
                        // 裁剪过
                        path = media.getCutPath();
                    } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                        // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                        path = media.getCompressPath();
                    } else {
                        // 原图
                        path = media.getPath();
                    }
                    Log.i(TAG, "原图地址::" + media.getPath());
                    Uri uri = Uri.parse(path);
                    // 通过工具类将Uri转换为文件路径后上传
                    String pathStr = FileUtils.getFilePathByUri(UploadPicActivity.this, uri);
                    Log.i(TAG, "Uri原图地址::" + pathStr);
                    // A Uri that can't be resolved to a file path is skipped, and its entry in
                    // picList stays empty.
                    if (pathStr != null) {
                        File file = new File(pathStr);
                        uploadFile(file, i);
                    } else {
                        addUploadResult(i, "");
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "PictureSelector Cancel");
        }
    }

    /**
     * 上传文件到服务器
     */

    private void uploadFile(File file, int index) {
        // 通过HttpParams添加参数
        HttpParams params = new HttpParams();
        // Each request carries the file with wsType 1 and actId, sent as multipart form data.
        params.put("file", file);
        params.put("wsType", 1);
        params.put("actId", actId);
        // Every upload request is tagged with this activity.
        OkGo.<String>post(ConstantUtils.UpLoadwsFile)
                .tag(this)
                .params(params)
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        UpPicBean upPicBean = JSON.parseObject(response.body(), UpPicBean.class);
                        if (upPicBean.isSuccess()) {
                            // The loading dialog closes once every picture of the selection has
                            // finished uploading, with an address or with "".
                            addUploadResult(index, upPicBean.getData());
                        } else {
                            // A failed upload still counts as finished against resultList, and
                            // its entry stays "", which is dropped before submit.
                            addUploadResult(index, "");
                            // On a failure the server's data field is shown as the toast text.
                            showTextToastShort(UploadPicActivity.this, upPicBean.getData());
                        }
                    }
                
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        addUploadResult(index, "");
                        showTextToastShort(UploadPicActivity.this, "网络请求失败");
                    }
                });
    }


    /**
     * Stores one image's result at its grid index and counts it; with resultList 3, the third
     * call, success or failure, closes the loading dialog.
     */
    private void addUploadResult(int index, String address) {
        picList.set(index, address);
        // The count only reaches resultList once every image has reported, so a single failed
        // upload can't leave the dialog open.
        if (++finishedUploads == resultList) {
            dismissLoadingDialog();
        }
    }

    /**
     * 上传作品
     */
    private void uploadWorks(JSONObject jsonObject) {
        // The dialog stays up until the post succeeds or fails.
        showLoadingDialog();
        OkGo.<String>post(ConstantUtils.UpActWorks)
                .params("upWorksJson", jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        PublicBean publicBean = JSON.parseObject(response.body(), PublicBean.class);
                        // After a successful submit, canBuyReview with true decides whether the
                        // user goes to a guide page or the detail check, or the screen simply
                        // closes.
                        if ("true".equals(publicBean.getSuccess())) {
                            canBuyReview(actId,true);
                        }else{
                            showTextToastShort(UploadPicActivity.this,publicBean.getMessage());
                        }
                    }
                
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(UploadPicActivity.this,"网络请求失败");
                    }
                });
    }

}
