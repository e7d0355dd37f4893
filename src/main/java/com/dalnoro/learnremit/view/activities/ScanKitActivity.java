/*
 * Runs a QR and barcode scanning screen: a Scan Kit RemoteView is built with a centered bounding
 * box and added to a FrameLayout, and the activity forwards its lifecycle events to it. Each
 * decoded text pauses scanning and is routed by its content. Text holding questionsId starts a
 * request chain (code lookup, user check, edition validation, edition list) that ends in
 * ChoiceQuestionActivity. Text holding the static-apps address goes through a user check to
 * TeachListenActivity. Any other text is split into URL parameters for a sign-up, detail and
 * payment chain. The chains share the static ConstantUtils.query, the local training store and
 * fields that one callback fills and a later one reads.
 */
package com.dalnoro.learnremit.view.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.NewActivity;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.realmStore.FtfdTrainingSource;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.FileUtil;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.bean.ActUserInfo;
import com.dalnoro.learnremit.view.activities.bean.CheckSignUpBean;
import com.dalnoro.learnremit.view.bean.ActDetailInfoBean;
import com.dalnoro.learnremit.view.home.ActivitiesDetailActivity;
import com.dalnoro.learnremit.view.home.bean.SQBean;
import com.dalnoro.learnremit.view.prompt.ChoiceQuestionActivity;
import com.dalnoro.learnremit.view.prompt.TeachListenActivity;
import com.dalnoro.learnremit.view.prompt.bean.MaterialsSelectionBean;
import com.dalnoro.learnremit.view.prompt.bean.QuestionBean;
import com.dalnoro.learnremit.weigth.RefreshModel;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the back arrow and the flash button. It keeps scan and activity data
 * in fields so later network callbacks can read what earlier ones stored.
 */
public class ScanKitActivity extends BaseActivity implements View.OnClickListener{
    private ImageView ivBack;
    private TextView tvTitle;
    private FrameLayout frameLayout;
    int mScreenWidth;
    int mScreenHeight;
    /**
     * Size of the square scan area in dp. initView multiplies it by the screen density, so a
     * density of 3 gives 720 pixels.
     */
    final int SCAN_FRAME_SIZE = 240;
    private ImageView flushBtn;
    /**
     * Built in initView, so it exists before onCreate forwards savedInstanceState to it and before
     * any lifecycle callback reaches it.
     */
    public RemoteView remoteView;
    /**
     * Local store for training lists and their versions, keyed by editionId + "_" + gradeId.
     */
    FtfdTrainingSource ftfdTrainingSource = new FtfdTrainingSource();
    /**
     * Replaced on every pass of the outer search loops with the stems parsed from one training
     * entry, so after a search it holds only the last entry parsed.
     */
    private List<QuestionBean> questionList = new ArrayList<>();
    /**
     * actId, actChannelId and actAgencyId are read from the scanned URL in handleResult.
     * actAgencyId is passed on to the detail screen.
     */
    private String actId = "";
    private String actChannelId = "";
    private String actAgencyId;
    /**
     * GroupNameList and GroupIdList are parallel lists filled in getActDetail from two
     * comma-separated strings. getActUser uses the index of a matching id to pick the name at the
     * same index.
     */
    private List<String> GroupNameList = new ArrayList<>();
    private List<String> GroupIdList = new ArrayList<>();
    private String GroupName;
    private String isNew;
    /**
     * Set by getActDetail and read again in getActUser for the fee, fee text and teacher-mobile
     * flag. It must be filled before getActUser runs, which the call order guarantees.
     */
    private ActDetailInfoBean detailInfoBean;
    private String actType;
    private String signCharge;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switches to an immersive status bar before the layout is set. setPaddingSmart then pads
        // the title bar so it is not drawn under the status bar.
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_scankit);

        // initView must run before initClick and before remoteView.onCreate, because it is the
        // only place remoteView is created.
        initView();
        StatusCompatibilityUtil.setPaddingSmart(this, findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        //初始化点击监听函数
        initClick();
        //设置view布局，开启预览
        remoteView.onCreate(savedInstanceState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The scan view fills the frame. The scan area itself is limited by the bounding box set
        // in initView.
        frameLayout.addView(remoteView, params);
        // Observes a shared LiveData tied to this activity's lifecycle. When another screen posts
        // the value "fanhui" and a query is still stored, the last question lookup runs again
        // without a new scan.
        RefreshModel.getInstance().getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String data) {
                if (data.equals("fanhui")) {
                    if (!ConstantUtils.query.equals("")) {
                        requestScanInfo();
                    }
                }
            }
        });
    }

    private void initClick() {
        ivBack.setOnClickListener(this);
        flushBtn.setOnClickListener(this);

        //开启闪光灯回调
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                if (visible) {
                    flushBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        //监听扫描结果回调
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Accepts a result only when the array has a first entry with non-empty text.
                // Empty or null callbacks are ignored and scanning goes on.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {

                    //暂停扫描
                    remoteView.pauseContinuouslyScan();
                    handleDecode(result, null);
                }
            }
        });
    }

    /**
     * Only the first decoded code is used. Its raw text goes to handleResult.
     */
    private void handleDecode(HmsScan[] scans, Object barcode) {
        handleResult(scans[0].originalValue);
    }

    /**
     * Does nothing when no query is stored. Otherwise it shows the loading dialog, which later
     * steps such as validEdit or findScannedQuestion dismiss.
     */
    private void requestScanInfo() {
        if (!"".equals(ConstantUtils.query)) {
            showLoadingDialog();
            // The stored query is appended after "?" to the lookup address. For example, a query
            // "questionsId=5&gradeId=12" is sent as address?questionsId=5&gradeId=12.
            OkGo.<String>post(ConstantUtils.getFtfdInfoByQrCode + "?" + ConstantUtils.query).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // A response with success true and non-null data goes on to the user check.
                    // Any other response dismisses the dialog, opens NewActivity and closes this
                    // screen.
                    SQBean bean = new Gson().fromJson(response.body(), SQBean.class);
                    if (bean.success) {
                        if (bean.data != null) {
                            // Checks the user's profile status before the question is opened. A
                            // failed check leads to profile screens instead of the question.
                            OkGo.<String>post(ConstantUtils.checkUserInfo).execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {

                                    // mJObject stays null if the body is not JSON. In that case
                                    // nothing below runs and the loading dialog stays up.
                                    JSONObject mJObject = null;
                                    String status = "";
                                    try {
                                        mJObject = new JSONObject(response.body());
                                        String message = mJObject.optString("message");
                                        status = mJObject.optString("status");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (mJObject != null) {
                                        // The success field is compared as text, so both a boolean
                                        // true and the string "true" count as success.
                                        boolean success = "true".equals(mJObject.optString("success"));
                                        if (success) {
                                            if (bean.data != null) {
                                                //为这种情况，就暂时这样处理 -- 就是有了问题ID 直接进入讲解练习页面
                                                validEdit(bean);
                                            } else {
                                                //data为null时，就直接跳首页
                                                Intent intent = new Intent(ScanKitActivity.this, NewActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }

                                        } else {
                                            //如果status为10或者20，就要显示相应的下一步页面
                                            dismissLoadingDialog();
                                            // Status "10" leads to choosing a user type and status
                                            // "20" leads to filling in personal details. The
                                            // status is passed on as commitIs, and any other
                                            // status only closes the screen.
                                            if (status.equals("10")) {//身份认证
                                                Intent intent = new Intent(ScanKitActivity.this, ChooseUserTypeActivity.class);
                                                intent.putExtra("commitIs", status);
                                                startActivity(intent);
                                            } else if (status.equals("20")) {//个人信息认证
                                                Intent intent = new Intent(ScanKitActivity.this, PersonalInformationActivity.class);
                                                intent.putExtra("commitIs", status);
                                                intent.putExtra("data", "");
                                                startActivity(intent);
                                            }
                                            // Runs for every failed check, whatever the status, so
                                            // this screen is always closed here.
                                            finish();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    // The loading dialog is dismissed and a toast is shown, but
                                    // scanning stays paused.
                                    dismissLoadingDialog();
                                    showTextToastShort(ScanKitActivity.this, "网络请求失败");
                                }
                            });


                        } else {
                            dismissLoadingDialog();
                            Intent intent = new Intent(ScanKitActivity.this, NewActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        dismissLoadingDialog();
                        Intent intent = new Intent(ScanKitActivity.this, NewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    dismissLoadingDialog();
                    // Only a failure of the first lookup resumes scanning, so the user can try
                    // another code without leaving the screen.
                    remoteView.resumeContinuouslyScan();
                }
            });
        }
    }

    //找到是哪一个页码的
    private void findScannedQuestion(JSONArray jsonArray, SQBean sqBean) {
        boolean found = false;
        for (int i = 0; i < jsonArray.size(); i++) {
            String dtoList = jsonArray.getJSONObject(i).getString("outFtfdChStemDtoList");
            questionList = JSON.parseArray(dtoList, QuestionBean.class);
            for (int p = 0; p < questionList.size(); p++) {
                for (int g = 0; g < questionList.get(p).getOutFtfdEnStemDtoList().size(); g++) {
                    for (int h = 0; h < questionList.get(p).getOutFtfdEnStemDtoList().get(g).getOutFtfdPredDto().size(); h++) {
                        // The loops do not stop at a match, so every matching predId starts its
                        // own edition request.
                        if (questionList.get(p).getOutFtfdEnStemDtoList().get(g).getOutFtfdPredDto().get(h).getPredId().equals(sqBean.data.questionsId)) {
                            found = true;
                            // Copies of the loop indices are needed because the anonymous callback
                            // below can only capture effectively final variables.
                            int finalIndex = i;
                            int finalP = p;
                            int finalG = g;
                            int finalH = h;
                            // Fetches the edition list for the scanned grade and district. Only
                            // the entry whose id equals the scanned editionId is passed on to
                            // ChoiceQuestionActivity.
                            OkGo.<String>get(ConstantUtils.ftfdEdition)
                                    .params("gradeId", sqBean.data.gradeId)
                                    .params("districtId", sqBean.data.districtId)
                                    .tag(this)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            dismissLoadingDialog();

                                            JSONObject mJObject = null;
                                            try {
                                                mJObject = new JSONObject(response.body());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (mJObject != null) {
                                                String message = mJObject.optString("message");
                                                boolean success = "true".equals(mJObject.optString("success"));
                                                if (success) {
                                                    MaterialsSelectionBean bean = JSON.parseObject(response.body(), MaterialsSelectionBean.class);
                                                    for (int j = 0; j < bean.data.size(); j++) {
                                                        if (sqBean.data.editionId.equals(bean.data.get(j).getId())) {
                                                            // Marks the chosen edition as free ("0") before it
                                                            // is serialized into the bundle as datas.
                                                            bean.data.get(j).setIsCharge("0");
                                                            Bundle bundle = new Bundle();
                                                            Intent intent = new Intent(ScanKitActivity.this, ChoiceQuestionActivity.class);
                                                            bundle.putString("trainingType", String.valueOf(sqBean.data.trainingType));
                                                            bundle.putInt("questionListIndex", finalIndex);
                                                            bundle.putString("gradeId", sqBean.data.gradeId);
                                                            bundle.putString("areaId", sqBean.data.districtId);
                                                            bundle.putString("editionId", sqBean.data.editionId);
                                                            bundle.putString("datas", new Gson().toJson(bean.data.get(j)));
                                                            bundle.putString("setsQuestionsId", sqBean.data.setsQuestionsId);
                                                            //trainingType  2是听力，我们自己做的听力，里面不止一个PDF，所以不是根据questionQursList
                                                            if (sqBean.data.trainingType == 2) {
                                                                bundle.putInt("pageNo", finalG + 1);
                                                                bundle.putInt("index", finalH);
                                                            } else {
                                                                // Since this method is only reached with stemType 8,
                                                                // the else path below applies: pageNo is p + 1 and
                                                                // index is 0. For example, p=2 gives pageNo 3.
                                                                if (sqBean.data.stemType == 2 || sqBean.data.stemType == 10) {//单项、综合
                                                                    bundle.putInt("pageNo", finalP + 1);
                                                                    bundle.putInt("index", finalG);
                                                                } else {
                                                                    bundle.putInt("pageNo", finalP + 1);
                                                                    if (sqBean.data.stemType == 8) {
                                                                        bundle.putInt("index", 0);//跟第0页对比 没用index
                                                                    } else {
                                                                        bundle.putInt("index", finalH);
                                                                    }
                                                                }
                                                            }
                                                            intent.putExtras(bundle);
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Response<String> response) {
                                            super.onError(response);
                                            dismissLoadingDialog();
                                        }
                                    });

                        }
                    }
                }
            }
        }
        // No match means no edition request was started, so the dialog is dismissed here. Nothing
        // else happens and scanning stays paused.
        if (!found) {
            dismissLoadingDialog();
        }
    }

    public void handleResult(String path) {
        // An empty text shows a toast and nothing else, so scanning stays paused.
        if (path.equals("")) {
            Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
        } else {
            // The questionsId check runs first, so text holding both questionsId and the statics
            // address goes to requestScanInfo.
            if (path.contains("questionsId")) {
                // Keeps everything after the first "?". If there is no "?", indexOf returns -1 and
                // the whole text is kept. For example, "x?questionsId=5&a=1" gives
                // "questionsId=5&a=1". It is stored statically so the LiveData observer can repeat
                // the lookup later.
                ConstantUtils.query = path.substring(path.indexOf("?") + 1);
                requestScanInfo();
            } else if (path.contains("https://statics.edu-app.example/apps")) {
                // The address check is a plain substring test, so any text containing that prefix
                // is treated as this kind of code.
                checkUserInfo();
            } else {

                // Any text without questionsId or the address is read as a URL carrying activity
                // parameters. A key that is not present leaves its field null.
                Map<String, String> map = StringUtils.urlSplit(path);
                actId = map.get("actId");
                actChannelId = map.get("actChannelId");
                actAgencyId = map.get("actAgencyId");

                // Without an actId, a JumpAct broadcast is sent to the app and this screen closes.
                if (TextUtils.isEmpty(actId))
                {
                    Intent intent1 = new Intent();
                    intent1.setAction(ConstantUtils.JumpAct);
                    sendBroadcast(intent1);
                    finish();
                }else {
                    // The full parameter map is saved as JSON under the actId key, so later
                    // screens can read the channel and agency for that activity.
                    SharedPreferencesUtils.put(ScanKitActivity.this, actId, new Gson().toJson(map));
                    getUserIsSignUp(actId);
                }
            }
        }
     }

    private void validEdit(SQBean sqBean) {
        // The store key is editionId, "_" and gradeId. For example, "3" and "12" give "3_12".
        // setData and getFtfdTypeList below use the same key. The stored version is sent along
        // with the edition, grade and district.
        String version = ftfdTrainingSource.getVersion(sqBean.data.editionId + "_" + sqBean.data.gradeId);
        // The store only changes when the server returns success with data. The list is then read
        // back from the store whenever the body parses, so a response without success falls back
        // to whatever the store already holds for the key.
        OkGo.<String>post(ConstantUtils.validateEdition)
                .params("editionId", sqBean.data.editionId)
                .params("gradeId", sqBean.data.gradeId)
                .params("districtId", sqBean.data.districtId)
                .params("version", version).tag(this).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Debug output only. The body is wrapped by Gson as a JSON string before
                        // it is logged.
                        Log.d("打印DUEBUG日志 方法", "扫码 3 ---" + (new Gson().toJson(response.body())));
                        JSONObject mJObject = null;
                        try {
                            mJObject = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mJObject != null) {
                            boolean success = "true".equals(mJObject.optString("success"));
                            if (success) {
                                JSONObject data = mJObject.optJSONObject("data");
                                // A successful response with no data object opens NewActivity and
                                // returns before the store is read.
                                if (data == null) {
                                    //data为null时，就直接跳首页
                                    Intent intent = new Intent(ScanKitActivity.this, NewActivity.class);
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                                String string = data.optString("outFtfdTrainingDtoList");
                                int version = data.optInt("version");
                                // Saves the new training list together with its version under the
                                // edition_grade key. The next validEdit then sends this version.
                                ftfdTrainingSource.setData(version, sqBean.data.editionId + "_" + sqBean.data.gradeId, string);
                            }
                            // Returns the stored entries for this trainingType under the
                            // edition_grade key. Both search paths below walk this array.
                            JSONArray jsonArray = ftfdTrainingSource.getFtfdTypeList(String.valueOf(sqBean.data.trainingType), sqBean.data.editionId + "_" + sqBean.data.gradeId);
                            // Request code 1111 matches onRequestPermissionsResult. The file is
                            // written only when the permission is already granted, so the first
                            // run after a request writes nothing.
                            if (ContextCompat.checkSelfPermission(ScanKitActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ScanKitActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
                            } else {
                                FileUtil.saveUnitDataToText(ScanKitActivity.this, new Gson().toJson(jsonArray), "aaaaaaa");
                            }
                            // Stem type 8 is searched in findScannedQuestion by predId of outFtfdPredDto
                            // entries, not by questionsId of outFtfdQuestionsDtoList.
                            if (sqBean.data.stemType == 8) { //视听说
                                findScannedQuestion(jsonArray, sqBean);
                            } else {
                                // Searches by questionsId in outFtfdQuestionsDtoList. The stem,
                                // inner-stem and item indices found become the page and index
                                // passed on.
                                boolean found = false;
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    String dtoList = jsonArray.getJSONObject(i).getString("outFtfdChStemDtoList");
                                    questionList = JSON.parseArray(dtoList, QuestionBean.class);

                                    for (int p = 0; p < questionList.size(); p++) {
                                        for (int g = 0; g < questionList.get(p).getOutFtfdEnStemDtoList().size(); g++) {
                                            for (int h = 0; h < questionList.get(p).getOutFtfdEnStemDtoList().get(g).getOutFtfdQuestionsDtoList().size(); h++) {
                                                // As in findScannedQuestion, the loops do not stop
                                                // at a match, so each match starts its own edition
                                                // request.
                                                if (questionList.get(p).getOutFtfdEnStemDtoList().get(g).getOutFtfdQuestionsDtoList().get(h).questionsId.equals(sqBean.data.questionsId)) {
                                                    found = true;
                                                    int finalIndex = i;
                                                    int finalP = p;
                                                    int finalG = g;
                                                    int finalH = h;
                                                    OkGo.<String>get(ConstantUtils.ftfdEdition)
                                                            .params("gradeId", sqBean.data.gradeId)
                                                            .params("districtId", sqBean.data.districtId)
                                                            .tag(this)
                                                            .execute(new StringCallback() {
                                                                @Override
                                                                public void onSuccess(Response<String> response) {
                                                                    dismissLoadingDialog();
                                                                    JSONObject mJObject = null;
                                                                    try {
                                                                        mJObject = new JSONObject(response.body());
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    if (mJObject != null) {
                                                                        String message = mJObject.optString("message");
                                                                        boolean success = "true".equals(mJObject.optString("success"));
                                                                        if (success) {
                                                                            MaterialsSelectionBean bean = JSON.parseObject(response.body(), MaterialsSelectionBean.class);
                                                                            for (int j = 0; j < bean.data.size(); j++) {
                                                                                if (sqBean.data.editionId.equals(bean.data.get(j).getId())) {
                                                                                    Log.d("打印DUEBUG日志 ", "MainActivity(235)行 ---  " + finalIndex + "  " + finalP + "  " + finalG + "  " + finalH);
                                                                                    // Set only on this path; findScannedQuestion leaves freeTimes
                                                                                    // untouched.
                                                                                    ConstantUtils.freeTimes = -1;
                                                                                    bean.data.get(j).setIsCharge("0");
                                                                                    Bundle bundle = new Bundle();
                                                                                    Intent intent = new Intent(ScanKitActivity.this, ChoiceQuestionActivity.class);
                                                                                    bundle.putString("trainingType", String.valueOf(sqBean.data.trainingType));
                                                                                    bundle.putInt("questionListIndex", finalIndex);
                                                                                    bundle.putString("gradeId", sqBean.data.gradeId);
                                                                                    bundle.putString("areaId", sqBean.data.districtId);
                                                                                    bundle.putString("editionId", sqBean.data.editionId);
                                                                                    bundle.putString("datas", new Gson().toJson(bean.data.get(j)));
                                                                                    bundle.putString("setsQuestionsId", sqBean.data.setsQuestionsId);
                                                                                    //trainingType  2是听力，我们自己做的听力，里面不止一个PDF，所以不是根据questionQursList
                                                                                    if (sqBean.data.trainingType == 2) {
                                                                                        bundle.putInt("pageNo", finalG + 1);
                                                                                        bundle.putInt("index", finalH);
                                                                                    } else {
                                                                                        if (sqBean.data.stemType == 2 || sqBean.data.stemType == 10) {//单项、综合
                                                                                            bundle.putInt("pageNo", finalP + 1);
                                                                                            bundle.putInt("index", finalG);
                                                                                        } else {
                                                                                            bundle.putInt("pageNo", finalP + 1);
                                                                                            bundle.putInt("index", finalH);
                                                                                        }
                                                                                    }
                                                                                    intent.putExtras(bundle);
                                                                                    startActivity(intent);
                                                                                    finish();
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(Response<String> response) {
                                                                    super.onError(response);
                                                                    dismissLoadingDialog();
                                                                }
                                                            });
                                                }
                                            }

                                        }
                                    }
                                }
                                // When no match was found, no edition request is running, so the
                                // dialog is closed here.
                                if (!found) {
                                    dismissLoadingDialog();
                                }
                            }
                        } else {
                            // Reached when the validation body is not JSON. The dialog is closed
                            // and the screen stays open with scanning paused.
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                    }
                });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 1111, the storage request from validEdit, is handled. A grant does
        // nothing right away, so the file is written on the next validEdit run.
        switch (requestCode) {
            case 1111:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }
    // 分段打印长日志
    public static void i(String tag, String text) {
        // The chunk size shrinks as the tag grows. With a one-character tag, each chunk is 2000
        // characters, so 4500 characters are logged as 2000, 2000 and 500.
        int maxLogSize = 2001 - tag.length();
        while (text.length() > maxLogSize) {
            Log.i(tag, text.substring(0, maxLogSize));
            text = text.substring(maxLogSize);
        }
        Log.i(tag, text);
    }
    /**
     * 用户信息认证检查
     */
    private void checkUserInfo() {
        OkGo.<String>post(ConstantUtils.checkUserInfo).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The dialog is dismissed whether the check succeeded or not. If the body is not
                // JSON, nothing else happens.
                dismissLoadingDialog();
                JSONObject mJObject = null;
                String message = "";
                String status = "";
                try {
                    mJObject = new JSONObject(response.body());
                    message = mJObject.optString("message");
                    status = mJObject.optString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mJObject != null) {
                    boolean success = "true".equals(mJObject.optString("success"));
                    if (success) {
                        Intent intent = new Intent(ScanKitActivity.this, TeachListenActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Status "44" means the session is taken over elsewhere. Every collected
                        // activity is finished, stored preferences are cleared and login opens in
                        // a new task through the application context, since this screen is being
                        // finished.
                        if (status.equals("44")) {
                            ActivityCollector.finishAll();
                            showTextToastShort(getApplicationContext(), "您的账号在其他设备登录，请重新登录");
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(getApplicationContext());
                            getApplicationContext().startActivity(intent);
                        } else if (status.equals("10") || status.equals("20")) {
                            // Statuses "10" and "20" ask the user to update their profile.
                            // showWarningDialog decides which screen the confirm button opens.
                            showWarningDialog(status, "请更新您的个人资料");
                        } else {
                            // For any other status the server's message is shown and the screen
                            // stays open with scanning paused.
                            showTextToastShort(ScanKitActivity.this, message);
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                // A network failure only shows a toast. The screen and the paused scan stay as
                // they are.
                showTextToastShort(ScanKitActivity.this, "网络请求失败");
            }
        });
    }

    /**
     * 弹出提示框
     *
     * @param status
     * @param messageContent
     */
    private void showWarningDialog(String status, String messageContent) {
        // The dialog is shown before its views are looked up, since AlertDialog only creates its
        // content views when first shown. Looking them up earlier would return null.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(this, R.layout.dialog_logout, null);
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(dialogView);
        dialog.show();

        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm);
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        tv_content.setText(messageContent);
        tv_confirm.setText("去更新");
        // Cancel closes both the dialog and this screen, so the scan is abandoned.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        // Status "10" opens user type selection and "20" opens personal information, each with
        // commitIs set. For any other status, only the dialog is dismissed.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status.equals("10")) {
                    Intent intent = new Intent(ScanKitActivity.this, ChooseUserTypeActivity.class);
                    intent.putExtra("commitIs", status);
                    startActivity(intent);
                    finish();
                } else if (status.equals("20")) {
                    Intent intent = new Intent(ScanKitActivity.this, PersonalInformationActivity.class);
                    intent.putExtra("commitIs", status);
                    startActivity(intent);
                    finish();
                }
                dialog.dismiss();
            }
        });

    }


    /**
     * Asks the server whether the current user has signed up for the scanned activity, sending the
     * session id and user id from preferences. A signed-up user goes on to getActDetail. Others
     * get the activity detail screen with sourceType "1" and the agency id from the URL.
     */
    private void getUserIsSignUp(String actId) {
        OkGo.<String>post(ConstantUtils.IsCheckSignUp)
                .params("sessionId", String.valueOf( SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("actId", actId)
                .params("userId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.UId, "")))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // success is compared as a string, and data is read as a boolean sign-up
                        // flag.
                        CheckSignUpBean checkSignUpBean = JSON.parseObject(response.body(), CheckSignUpBean.class);
                        if (checkSignUpBean.getSuccess().equals("true")) {
                            if (checkSignUpBean.getData()) {//true   已报名
                                //直接跳入活动详情页
                                getActDetail(actId);
                            } else {
                                //未报名，跳转到活动详情页
                                Intent intent = new Intent(ScanKitActivity.this, ActivitiesDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("actId", actId);
                                bundle.putString("sourceType", "1");
                                bundle.putString("actAgencyId", actAgencyId);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                        } else if (checkSignUpBean.getSuccess().equals("false")) {
                            // Status "44" clears stored preferences and opens login. Unlike
                            // checkUserInfo, it does not finish the other activities.
                            if (checkSignUpBean.getStatus().equals("44")) {
                                showTextToastShort(ScanKitActivity.this, "您的账号在其他设备登录，请重新登录");
                                SharedPreferencesUtils.clear(ScanKitActivity.this);
                                Intent intent = new Intent(ScanKitActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // Any other failure shows the server message, sends the JumpAct
                                // broadcast and closes the screen, just like a scan without an
                                // actId.
                                showTextToastShort(ScanKitActivity.this, checkSignUpBean.getMessage());
                                Intent intent = new Intent();
                                intent.setAction(ConstantUtils.JumpAct);
                                sendBroadcast(intent);
                                finish();
                            }
                        }
                    }
                });
    }
    /**
     * Loads the activity details and keeps the group lists, isNew, actType and charge flag for
     * getActUser. A charge flag of "1" leads to getActUser, and any other value opens
     * ImportActivitiesPageActivity directly.
     */
    private void getActDetail(String actId) {
        OkGo.<String>post(ConstantUtils.GetActDetail)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this,ConstantUtils.sessionId,"")))
                .params("id", actId).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                detailInfoBean = JSON.parseObject(response.body(), ActDetailInfoBean.class);
                if ("true".equals(detailInfoBean.getSuccess())) {
                    // Both strings are split on commas into parallel fixed-size lists. For
                    // example, names "A,B" and ids "7,9" map id "9" to name "B".
                    GroupNameList = Arrays.asList(detailInfoBean.getData().getGroupClassifyName().split(","));
                    GroupIdList = Arrays.asList(detailInfoBean.getData().getGroupClassify().split(","));
                    isNew = detailInfoBean.getData().getIsNew();
                    actType = detailInfoBean.getData().getActType();
                    signCharge = detailInfoBean.getData().getSignupCharge();
                    if (detailInfoBean.getData().getSignupCharge().equals("1")) {//1收费
                        //先判断
                        getActUser(actId);
                    } else {//0 免费
                        //直接跳转详情
                        Bundle bundle = new Bundle();
                        bundle.putString("actId", actId);
                        Intent intent = new Intent(ScanKitActivity.this, ImportActivitiesPageActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                } else if (detailInfoBean.getSuccess().equals("false") && detailInfoBean.getStatus().equals("44")) {
                    ActivityCollector.finishAll();
                    showTextToastShort(ScanKitActivity.this, "您的账号在其他设备登录，请重新登录");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferencesUtils.clear(getApplicationContext());
                    startActivity(intent);
                } else {
                    // Any other failure only shows the server message and leaves this screen open.
                    Toast.makeText(ScanKitActivity.this, detailInfoBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(ScanKitActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * For paid activities, checks the user's payment status. Any status other than "1" opens
     * registration with the fee details, and "1" opens ImportActivitiesPageActivity.
     */
    private void getActUser(String actId) {
        OkGo.<String>post(ConstantUtils.GetActUser)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("actId", actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ActUserInfo actUserInfo = JSON.parseObject(response.body(), ActUserInfo.class);
                        if ("true".equals(actUserInfo.getSuccess())) {
                            //判断用户是否报名该活动
                            if (!actUserInfo.getData().getSignupPayStatus().equals("1")) {//0未支付，去报名页面
                                // If no id matches, GroupName stays null.
                                GroupName = null;
                                // Finds the position of the user's group id in GroupIdList and
                                // takes the name at the same position. For example, ids ["7","9"],
                                // names ["A","B"] and group "9" give "B".
                                for (int i = 0; i < GroupIdList.size(); i++) {
                                    if (GroupIdList.get(i).equals(actUserInfo.getData().getGroupClassify())) {
                                        GroupName = GroupNameList.get(i);
                                        break;
                                    }
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("GroupName", GroupName);
                                bundle.putString("GroupId", actUserInfo.getData().getGroupClassify());
                                bundle.putString("actId", actId);
                                bundle.putString("isNew", isNew);
                                bundle.putString("actType", actType);
                                bundle.putString("signCharge", signCharge);
                                // The fee is turned into text by string concatenation, so it is
                                // always a non-null string in the bundle.
                                bundle.putString("fee", detailInfoBean.getData().getSignupFee() + "");
                                bundle.putString("signupFeeIntroduce", detailInfoBean.getData().getSignupFeeIntroduce());
                                bundle.putString("teachMobIsShow", detailInfoBean.getData().getTeachMobIsShow());
                                //新活动，重新报名
                                Intent intent = new Intent(ScanKitActivity.this, RegisterActivitiesActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            } else {//1已支付（允许观看），跳入拓客页面
                                 Bundle bundle = new Bundle();
                                bundle.putString("actId", actId);
                               Intent intent = new Intent(ScanKitActivity.this, ImportActivitiesPageActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Scan Kit's RemoteView needs each activity lifecycle event forwarded to it. Start,
        // resume, pause, stop and destroy are all passed on here.
        remoteView.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The camera permission is checked on every resume, so the prompt hides once the
        // permission is granted elsewhere and the user returns.
        check();
        remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
    }

    private void initView() {
        // The right title icon doubles as the flash button. It starts hidden until Scan Kit
        // reports that the light would help.
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        flushBtn = findViewById(R.id.iv_right);
        flushBtn.setVisibility(View.GONE);

        ivBack.setOnClickListener(this);
        tvTitle.setText("扫一扫");

        frameLayout = findViewById(R.id.rim);
        // 获取屏幕密度
        float density = getResources().getDisplayMetrics().density;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        // Converts the dp frame size to pixels for the current screen.
        int scanFrameSize = (int) (SCAN_FRAME_SIZE * density);

        //设置扫描区域（如果不设置，默认为显示区域的内部中间区域）
        Rect rect = new Rect();
        // Centers the scan box on the screen. For example, 1080x2340 pixels at density 3 gives a
        // 720-pixel box: left 180, right 900, top 810, bottom 1530.
        rect.left = mScreenWidth/2 - scanFrameSize/2;
        rect.right = mScreenWidth/2 + scanFrameSize/2;
        rect.top = mScreenHeight/2 - scanFrameSize/2;
        rect.bottom = mScreenHeight/2 + scanFrameSize/2;

        // Recognizes all code formats inside the box. With continuous scanning off, each scan
        // delivers a result and the view is then paused until resumed.
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScan.ALL_SCAN_TYPE).setContinuouslyScan(false).build();
    }

    private void check() {
        // Only shows or hides the prompt. This method never requests the camera permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            //未授权时显示提示
            findViewById(R.id.tv_prompt).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_prompt).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                // Both branches call switchLight, so each tap toggles the flash whatever
                // getLightStatus returns.
                if (remoteView.getLightStatus()){
                    remoteView.switchLight();
                }else{
                    remoteView.switchLight();
                }
                break;
        }
    }
}
