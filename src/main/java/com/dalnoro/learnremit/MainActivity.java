/*
 * Hosts the app's bottom-navigation shell and, when a scanned code query is pending, the flow that
 * opens the scanned question. Four fragments are added once to one container and switched by show
 * and hide, tracked through mFragments and mPreFragmentFlag, while the middle course tab opens
 * CourseActivity instead. onCreate also registers a receiver for tab-jump and badge broadcasts and
 * handles notification launch extras once through setPushInfo. When ConstantUtils.query is
 * non-empty, the scan flow runs in order: look up the code, check the user's profile, validate and
 * refresh the cached training data, find the scanned question in it, fetch the edition list and
 * open ChoiceQuestionActivity at the matching page and index. A loading dialog is shown at the
 * start of that flow and dismissed on the branches where it stops or fails.
 */
package com.dalnoro.learnremit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zaltator.secondary.utils.EtsManager;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.base.BottomNavigationViewHelper;
import com.dalnoro.learnremit.realmStore.FtfdTrainingSource;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.FragDataPassInterface;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.ChooseUserTypeActivity;
import com.dalnoro.learnremit.view.activities.PersonalInformationActivity;
import com.dalnoro.learnremit.view.fragment.HomeFragment;
import com.dalnoro.learnremit.view.fragment.MineFragment;
import com.dalnoro.learnremit.view.fragment.PromoteFragment;
import com.dalnoro.learnremit.view.fragment.SignUpFragment;
import com.dalnoro.learnremit.view.home.bean.SQBean;
import com.dalnoro.learnremit.view.mine.PersonalCourseActivity;
import com.dalnoro.learnremit.view.prompt.ChoiceQuestionActivity;
import com.dalnoro.learnremit.view.prompt.TeachListenActivity;
import com.dalnoro.learnremit.view.prompt.bean.MaterialsSelectionBean;
import com.dalnoro.learnremit.view.prompt.bean.QuestionBean;
import com.dalnoro.learnremit.weigth.RefreshModel;
import com.dalnoro.learnremit.weigth.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FragDataPassInterface so fragments can ask this activity to switch pages through
 * getFragData, which goes through the same selectPage checks as notification extras.
 */
public class MainActivity extends BaseActivity implements FragDataPassInterface {

    private BottomNavigationView bottomNavigationView;
    private List<Fragment> mFragments;
    /**
     * Index into mFragments (0 to 3) of the fragment now shown, not a menu index; menu index 4
     * maps to 3 because menu index 2 opens an activity and has no fragment.
     */
    private int mPreFragmentFlag = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
     * against it to detect a second press within 2000 ms.
     */
    private long mExitTime;
    private BottomNavigationItemView itemView;
    private BottomNavigationMenuView menuView;
    private View badge;
    /**
     * Local training-data cache read and written by validEdit under an "editionId_gradeId" key,
     * and read again to build ftfdTypeList.
     */
    FtfdTrainingSource ftfdTrainingSource = new FtfdTrainingSource();
    /**
     * Overwritten on each pass of the search loops in validEdit and findScannedQuestion, so after
     * a search it holds the stem list of the last entry parsed, not necessarily the matching one.
     */
    private List<QuestionBean> questionList = new ArrayList<>();
    private int questionListIndex;
    /**
     * Guards setPushInfo so the launch extras are acted on once, even though it is called from
     * onCreate and again on every validateEdition reply.
     */
    private boolean pushInfoHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        BottomNavigationViewHelper.removeNavigationShiftMode(bottomNavigationView);
        // A null tint list makes the menu icons draw with their own drawable colors instead of the
        // selection tint.
        bottomNavigationView.setItemIconTintList(null);

        // The cast relies on the first child of the BottomNavigationView being its menu view.
        menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // 底部导航栏的第五项（下标 4），用于显示角标
        itemView = (BottomNavigationItemView) menuView.getChildAt(4);
        // Inflated with attachToRoot false, so the badge is not shown yet; WorkBadgeView adds it
        // to itemView or removes it.
        badge = LayoutInflater.from(this).inflate(R.layout.layout_bardge, menuView, false);

        // Tab 0 is left visible, which matches the starting value 0 of mPreFragmentFlag.
        initLoadFragment(R.id.mContainerView, 0);
        selectFragment();
        if(TextUtils.equals("https://m.learnapp.example","https://m.learnapp.example")){
            EtsManager.getInstance().init(this,ConstantUtils.EtsManagerType,ConstantUtils.EST_ChannelId);
        }else {
            EtsManager.getInstance().init(this,ConstantUtils.EtsManagerTypeTest,ConstantUtils.EST_ChannelId);
        }

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantUtils.JumpAct);
        filter.addAction(ConstantUtils.JumpReview);
        // 更改消息角标
        filter.addAction(ConstantUtils.ChangeBargeNotice);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mRefreshBroadcastReceiver, filter);

        // 设置推送跳转
        setPushInfo();

        // Does nothing unless ConstantUtils.query is non-empty, since requestScanInfo checks it
        // first.
        requestScanInfo();
        // The observer is tied to this activity's lifecycle; when RefreshModel posts the "fanhui"
        // value and a query is still pending, the whole scan flow runs again from the code lookup.
        RefreshModel.getInstance().getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (s.equals("fanhui")){
                    if (!ConstantUtils.query.equals("")){
                        requestScanInfo();
                    }
                }
            }
        });
    }

    /**
     * Starts the scan flow: posts to getFtfdInfoByQrCode with the stored query appended after "?"
     * unchanged, then branches on the reply, so a query "a=1" gives the URL getFtfdInfoByQrCode +
     * "?a=1".
     */
    private void requestScanInfo() {
        // 获取二维码信息
        // 有数据
        if (!"".equals(ConstantUtils.query)) {
            showLoadingDialog();
            OkGo.post(ConstantUtils.getFtfdInfoByQrCode + "?" + ConstantUtils.query).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // The reply is parsed with Gson into SQBean; its data part carries the
                    // edition, grade, district, training type, stem type and question ids used by
                    // the later steps.
                    SQBean sqBean = new Gson().fromJson(response.body(), SQBean.class);
                    // An unsuccessful lookup only closes the dialog, with no message shown.
                    if (sqBean.success){
                        // 非首次扫码
                        if (sqBean.data != null) {
                            // 校验用户信息
                            OkGo.post(ConstantUtils.checkUserInfo).execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    // status starts as an empty string so the comparisons below do
                                    // not meet a null.
                                    JSONObject jsonObject = null;
                                    String status = "";
                                    try {
                                        jsonObject = new JSONObject(response.body());
                                        jsonObject.optString("message");
                                        status = jsonObject.optString("status");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (jsonObject != null) {
                                        String success = jsonObject.optString("success");
                                        // 用户信息校验完成
                                        if ("true".equals(success)) {
                                            // 更新免费次数
                                            ConstantUtils.freeTimes = sqBean.data.getFreeTimes();
                                            // The loading dialog is left showing here; validEdit
                                            // and the searches it starts dismiss it.
                                            validEdit(sqBean);
                                        } else {
                                            // Statuses other than "10" and "20" close the dialog
                                            // and show nothing more.
                                            dismissLoadingDialog();
                                            // is==10,未填写身份信息 is==20,未填写个人信息
                                            if(status.equals("10")){
                                                Intent intent = new Intent(MainActivity.this, ChooseUserTypeActivity.class);
                                                intent.putExtra("commitIs", status);
                                                startActivity(intent);
                                            } else if (status.equals("20")){
                                                Intent intent = new Intent(MainActivity.this, PersonalInformationActivity.class);
                                                intent.putExtra("commitIs", status);
                                                intent.putExtra("data", "");
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    dismissLoadingDialog();
                                    BaseActivity.showTextToastShort(MainActivity.this,"网络请求失败");
                                }
                            });
                        } else {
                            // 首次扫码
                            dismissLoadingDialog();
                            // A reply with no data part is the first-scan case, which opens
                            // NewActivity instead of a question.
                            startActivity(new Intent(MainActivity.this, NewActivity.class));
                        }
                    } else {
                        dismissLoadingDialog();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    dismissLoadingDialog();
                    BaseActivity.showTextToastShort(MainActivity.this,"网络请求失败");
                }
            });
        }
    }

    private void validEdit(SQBean sqBean){
        // The local cache is keyed by editionId, "_" and gradeId; for example, "3" and "7" give the
        // key "3_7". The stored version is sent along, and new training data is saved
        // only when the reply carries a "data" object.
        String version = ftfdTrainingSource.getVersion(sqBean.data.editionId + "_" + sqBean.data.gradeId);
        // The stored version goes up with the edition, grade and district ids, and the reply
        // decides whether the cache is replaced.
        PostRequest request = OkGo.post(ConstantUtils.validateEdition)
                .params("editionId", sqBean.data.editionId)
                .params("gradeId", sqBean.data.gradeId)
                .params("districtId", sqBean.data.districtId)
                .params("version", version)
                .tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // setPushInfo runs on every validateEdition reply, whatever its content, but launch
                // extras are handled only once, so after onCreate it does nothing.
                setPushInfo();
                if (jsonObject != null) {
                    String success = jsonObject.optString("success");
                    if ("true".equals(success)) {
                        // When "data" is present, its version and outFtfdTrainingDtoList are
                        // stored under the same key, so the next validEdit call sends this new
                        // version.
                        JSONObject json = jsonObject.optJSONObject("data");
                        if (json != null) {
                            String outFtfdTrainingDtoList = json.optString("outFtfdTrainingDtoList");
                            int v = json.optInt("version");
                            ftfdTrainingSource.setData(v, sqBean.data.editionId + "_" + sqBean.data.gradeId, outFtfdTrainingDtoList);
                        }
                    }
                    jsonObject.optString("type");
                    // The list is read back from the cache after the optional update, using the
                    // training type as text and the same "editionId_gradeId" key.
                    JSONArray ftfdTypeList = ftfdTrainingSource.getFtfdTypeList(String.valueOf(sqBean.data.trainingType), sqBean.data.editionId + "_" + sqBean.data.gradeId);
                    // Stem type 8 questions are matched by predId in getOutFtfdPredDto rather than
                    // by questionsId, so they go through findScannedQuestion.
                    if (sqBean.data.stemType == 8) {
                        findScannedQuestion(ftfdTypeList, sqBean);
                    } else {
                        // This branch closes the dialog before searching, so the edition request
                        // below runs without the loading dialog.
                        dismissLoadingDialog();
                        // Four nested loops walk the cache: j over ftfdTypeList entries, i over
                        // stems parsed from each entry's outFtfdChStemDtoList, k over
                        // getOutFtfdEnStemDtoList and l over getOutFtfdQuestionsDtoList; each
                        // questionsId equal to the scanned one starts its own edition request, so
                        // more than one match opens ChoiceQuestionActivity more than once.
                        for (int j = 0; j< ftfdTypeList.size();j++){
                            questionList = JSON.parseArray(ftfdTypeList.getJSONObject(j).getString("outFtfdChStemDtoList"), QuestionBean.class);
                            for (int i = 0 ; i< questionList.size(); i++) {
                                for (int k = 0; k < questionList.get(i).getOutFtfdEnStemDtoList().size(); k ++) {
                                    for (int l =0 ; l< questionList.get(i).getOutFtfdEnStemDtoList().get(k).getOutFtfdQuestionsDtoList().size(); l++) {
                                        if (questionList.get(i).getOutFtfdEnStemDtoList().get(k).getOutFtfdQuestionsDtoList().get(l).questionsId.equals(sqBean.data.questionsId)) {
                                            // 获取教材信息
                                            int finalI = j;
                                            int finalK = k;
                                            int finalL = l;
                                            int finalJ = i;
                                            // Inside this anonymous callback, this refers to the
                                            // validEdit StringCallback rather than the activity,
                                            // so the request is tagged with that callback object.
                                            GetRequest request = OkGo.get(ConstantUtils.ftfdEdition)
                                                    .params("gradeId", sqBean.data.gradeId)
                                                    .params("districtId", sqBean.data.districtId)
                                                    .tag(this);
                                            request.execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    dismissLoadingDialog();
                                                    JSONObject jsonObject = null;
                                                    try {
                                                        jsonObject = new JSONObject(response.body());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (jsonObject != null) {
                                                        jsonObject.optString("message");
                                                        String success = jsonObject.optString("success");
                                                        if ("true".equals(success)) {
                                                            // The same body is parsed a second time with
                                                            // fastjson to get the edition list as
                                                            // MaterialsSelectionBean.
                                                            MaterialsSelectionBean materialsSelectionBean = JSON.parseObject(response.body(), MaterialsSelectionBean.class);
                                                            for(int b = 0;b<materialsSelectionBean.data.size();b++){
                                                                // Only the edition whose id equals the scanned
                                                                // editionId is opened; its isCharge is set to "0" on
                                                                // the copy serialized into "datas".
                                                                if(sqBean.data.editionId.equals(materialsSelectionBean.data.get(b).getId())){
                                                                    materialsSelectionBean.data.get(b).setIsCharge("0");
                                                                    Bundle bundle = new Bundle();
                                                                    Intent intent = new Intent(MainActivity.this, ChoiceQuestionActivity.class);

                                                                    bundle.putString("trainingType", String.valueOf(sqBean.data.trainingType));

                                                                    // questionListIndex carries the type-entry index j,
                                                                    // not the stem index.
                                                                    bundle.putInt("questionListIndex", finalI);

                                                                    bundle.putString( "gradeId",sqBean.data.gradeId);

                                                                    bundle.putString( "areaId",sqBean.data.districtId);

                                                                    bundle.putString("editionId", sqBean.data.editionId);

                                                                    bundle.putString("datas", new Gson().toJson(materialsSelectionBean.data.get(b)));
                                                                    bundle.putString("setsQuestionsId",sqBean.data.setsQuestionsId);

                                                                    // The position depends on the case: for trainingType
                                                                    // 2, a match at k=2 and l=1 gives pageNo 3 and index
                                                                    // 1; for stem types 2 or 10, a match at i=0 and k=2
                                                                    // gives pageNo 1 and index 2; otherwise pageNo is
                                                                    // i+1 and index is l.
                                                                    if (sqBean.data.trainingType == 2) {
                                                                        bundle.putInt("pageNo", finalK + 1);
                                                                        bundle.putInt("index", finalL);

                                                                    }else if(sqBean.data.stemType == 2 || sqBean.data.stemType == 10){
                                                                        bundle.putInt("pageNo", finalJ + 1);
                                                                        bundle.putInt("index", finalK);
                                                                    } else {
                                                                        bundle.putInt("pageNo", finalJ + 1);
                                                                        bundle.putInt("index", finalL);
                                                                    }


                                                                    intent.putExtras(bundle);
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // When the validateEdition body is not valid JSON, the flow stops here and
                    // only the dialog is closed.
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Unlike the other request failures in this activity, this one closes the dialog
                // without showing a toast.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Searches the cached list for a pred entry whose getPredId equals the scanned questionsId,
     * walking i over type entries, j over stems, k over getOutFtfdEnStemDtoList and l over
     * getOutFtfdPredDto, and starts one edition request per match. If nothing matches, the loading
     * dialog is closed at the end; otherwise the edition callback closes it.
     */
    private void findScannedQuestion(JSONArray ftfdTypeList,SQBean sqBean){
        boolean found = false;
        for (int  i = 0 ; i < ftfdTypeList.size() ; i++ ) {
            questionList = JSON.parseArray(ftfdTypeList.getJSONObject(i).getString("outFtfdChStemDtoList"), QuestionBean.class);
            for (int j = 0;j < questionList.size();j++) {
                for (int k = 0; k<questionList.get(j).getOutFtfdEnStemDtoList().size();k++){
                    for (int l = 0; l< questionList.get(j).getOutFtfdEnStemDtoList().get(k).getOutFtfdPredDto().size();l++){
                        if (questionList.get(j).getOutFtfdEnStemDtoList().get(k).getOutFtfdPredDto().get(l).getPredId().equals(sqBean.data.questionsId)){
                            found = true;


                            Log.d("打印DUEBUG日志 方法 getis 在", "MainActivity(354)行 ---finalI " + i);
                            Log.d("打印DUEBUG日志 方法 getis 在", "MainActivity(354)行 ---finalJ " + j);
                            Log.d("打印DUEBUG日志 方法 getis 在", "MainActivity(354)行 ---finalK " + k);
                            Log.d("打印DUEBUG日志 方法 getis 在", "MainActivity(354)行 ---finalL " + l);
                            // Here the final copies keep the loop letters, so finalI is the type
                            // entry and finalJ the stem, the same meaning validEdit gives them.
                            int finalI = i;
                            int finalJ = j;
                            int finalK = k;
                            int finalL = l;
                            // This runs directly in an activity method, so this is the activity
                            // and the request is tagged with it.
                            GetRequest request = OkGo.get(ConstantUtils.ftfdEdition)
                                    .params("gradeId", sqBean.data.gradeId)
                                    .params("districtId", sqBean.data.districtId)
                                    .tag(this);
                            request.execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    dismissLoadingDialog();
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(response.body());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (jsonObject != null) {
                                        jsonObject.optString("message");
                                        String success = jsonObject.optString("success");
                                        if ("true".equals(success)) {
                                            MaterialsSelectionBean materialsSelectionBean = JSON.parseObject(response.body(), MaterialsSelectionBean.class);
                                            for(int b = 0;b<materialsSelectionBean.data.size();b++){
                                                if(sqBean.data.editionId.equals(materialsSelectionBean.data.get(b).getId())){
                                                    materialsSelectionBean.data.get(b).setIsCharge("0");
                                                    Bundle bundle = new Bundle();
                                                    Intent intent = new Intent(MainActivity.this, ChoiceQuestionActivity.class);

                                                    bundle.putString("trainingType", String.valueOf(sqBean.data.trainingType));

                                                    bundle.putInt("questionListIndex", finalI);

                                                    bundle.putString( "gradeId",sqBean.data.gradeId);

                                                    bundle.putString( "areaId",sqBean.data.districtId);

                                                    bundle.putString("editionId", sqBean.data.editionId);

                                                    bundle.putString("datas", new Gson().toJson(materialsSelectionBean.data.get(b)));
                                                    bundle.putString("setsQuestionsId",sqBean.data.setsQuestionsId);

                                                    // For trainingType 2, pageNo is k+1 and index is l;
                                                    // otherwise pageNo is j+1, the stem position counted
                                                    // from 1.
                                                    if (sqBean.data.trainingType == 2) {
                                                        bundle.putInt("pageNo", finalK + 1);
                                                        bundle.putInt("index", finalL);

                                                    }else if(sqBean.data.stemType == 2 || sqBean.data.stemType == 10){
                                                        bundle.putInt("pageNo", finalJ + 1);
                                                        bundle.putInt("index", finalK);
                                                    } else {
                                                        bundle.putInt("pageNo", finalJ + 1);
                                                        // findScannedQuestion is only reached for stem type 8, so
                                                        // outside trainingType 2 this index is always 0.
                                                        if(sqBean.data.stemType ==8){
                                                            bundle.putInt("index", 0);
                                                        }else {

                                                            bundle.putInt("index", finalL);
                                                        }
                                                    }


                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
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
        // found becomes true as soon as one edition request has been started, so the dialog is
        // left for that callback to close.
        if (!found) {
            dismissLoadingDialog();
        }
    }


    // 注册广播
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConstantUtils.JumpAct) || action.equals(ConstantUtils.JumpReview)) {
                selectTab(1);
            }
            // 角标
            if (action.equals(ConstantUtils.ChangeBargeNotice)) {
                // A missing extra reads as 0; a positive count shows the badge and zero or a
                // negative count removes it.
                int messageCount = intent.getIntExtra("MsgCount", 0);
                if (messageCount > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WorkBadgeView(false);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WorkBadgeView(true);
                        }
                    });
                }
            }
        }
    };

    /**
     * Logs s in chunks of at most 2001 minus the tag length characters at info level; with a
     * one-character tag the limit is 2000, so a 4500-character string is logged as 2000, 2000 and
     * 500 characters.
     */
    public static void i(String tag, String s) {
        int maxLength = 2001 - tag.length();// 剩余的长度，2001减去tag的长度
        String sub;
        while (s.length() > maxLength) {
            sub = s.substring(0, maxLength);
            s = s.substring(maxLength);
            Log.i(tag, sub);
        }
        Log.i(tag, s);
    }

    /*
     * 启动界面后，判断是点击状态栏消息进来的还是主动起来的
     */
    private void setPushInfo() {
        // The flag is set before dispatch, so later calls skip this block even when the type
        // matches none of the branches below.
        if (getIntent().getExtras() != null && !pushInfoHandled) {
            pushInfoHandled = true;
            String type = getIntent().getStringExtra("type");
            // For "xeUrl", a value containing "http" opens PersonalCourseActivity with the title
            // and URL; any other value is split by StringUtils.urlSplit and its "page" and
            // "clickBtn" entries go to selectPage; a missing value does nothing.
            if ("xeUrl".equals(type)) {
                String title = getIntent().getStringExtra("title");
                String xeUrl = getIntent().getStringExtra("xeUrl");
                if (xeUrl == null) {

                } else {
                    if (xeUrl.contains("http")) {
                        Bundle b = new Bundle();
                        b.putString("title", title);
                        b.putString("xeUrl", xeUrl);
                        readyGo(PersonalCourseActivity.class, b);
                    } else {
                        Map<String, String> map = StringUtils.urlSplit(xeUrl.toString());
                        selectPage(map.get("page"), map.get("clickBtn"));
                    }
                }
            } else if ("listenread".equals(type)) {
                // The "listenread" type opens TeachListenActivity only after the user-info check
                // succeeds.
                checkUserInfo();
            } else if ("page".equals(type)) {
                String page = getIntent().getStringExtra("page");
                String clickBtn = getIntent().getStringExtra("clickBtn");
                selectPage(page, clickBtn);
            }
        }
    }

    /**
     * page is a menu index written as text and must be numeric for Integer.parseInt; "3" with a
     * clickBtn shows PromoteFragment, which is mFragments.get(2), and passes clickBtn to it.
     */
    public void selectPage(String page, String clickBtn) {
        if (page == null) {

        } else {
            int p = Integer.parseInt(page);
            // With four fragments, values above 4 are ignored and 4 maps to the last fragment in
            // selectTab.
            if (p > mFragments.size()) {

            } else {
                selectTab(Integer.parseInt(page));
                if ("3".equals(page) && clickBtn != null) {
                    PromoteFragment promoteFragment = (PromoteFragment) mFragments.get(2);
                    if (promoteFragment != null) {
                        promoteFragment.receiveDataFromActivity(clickBtn);
                    }
                }
            }
        }
    }

    /**
     * Maps a menu index (0 to 4) to a fragment index: 2 opens CourseActivity with request code 1
     * and leaves the shown fragment as it is, 0 and 1 map to themselves, 3 maps to 2 and 4 maps to
     * 3.
     */
    private void selectTab(int idx) {
        if (idx == 2) {
            Intent intent = new Intent(MainActivity.this, CourseActivity.class);
            startActivityForResult(intent, 1);
        } else {
            int i;
            if (idx < 3) {
                i = idx;
            } else {
                i = idx - 1;
            }
            showAndHideFragment(mFragments.get(i), mFragments.get(mPreFragmentFlag));
            // mPreFragmentFlag is updated before the menu selection changes, so if that selection
            // reaches the listener, the listener finds show and hide equal and does nothing.
            mPreFragmentFlag = i;
            bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(idx).getItemId());
        }
    }

    /**
     * 加载根目录的 Fragment
     */
    private void initLoadFragment(int containerViewId, int currentTabIndex) {
        // The order in which fragments are added here fixes the indices used by mPreFragmentFlag,
        // selectTab, selectPage and the navigation listener.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mFragments = new ArrayList<>();
        mFragments.add(new HomeFragment());
        mFragments.add(new SignUpFragment());
        mFragments.add(new PromoteFragment());
        mFragments.add(new MineFragment());

        // 添加并隐藏其他三个
        for (int i = 0; i < mFragments.size(); i++) {
            // Every fragment is added up front under its class name as tag, and only the one at
            // currentTabIndex is left visible.
            transaction.add(containerViewId, mFragments.get(i), mFragments.get(i).getClass().getName());
            if (i != currentTabIndex) {
                transaction.hide(mFragments.get(i));
            }
        }
        // commitAllowingStateLoss does not throw if the state is already saved, but the
        // transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void selectFragment() {
        bottomNavigationView.setItemIconTintList(null);
        // Returning true for every item marks the tapped item as selected, including the course
        // item, which opens CourseActivity and leaves mPreFragmentFlag unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        showAndHideFragment(mFragments.get(0), mFragments.get(mPreFragmentFlag));
                        mPreFragmentFlag = 0;
                        break;
                    case R.id.navigation_activities:
                        showAndHideFragment(mFragments.get(1), mFragments.get(mPreFragmentFlag));
                        mPreFragmentFlag = 1;
                        break;
                    case R.id.navigation_course:
                        Intent intent = new Intent(MainActivity.this, CourseActivity.class);
                        startActivityForResult(intent, 1);
                        break;
                    case R.id.navigation_promote:
                        showAndHideFragment(mFragments.get(2), mFragments.get(mPreFragmentFlag));
                        mPreFragmentFlag = 2;
                        break;
                    case R.id.navigation_my:
                        showAndHideFragment(mFragments.get(3), mFragments.get(mPreFragmentFlag));
                        mPreFragmentFlag = 3;
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Checks the profile before opening TeachListenActivity; a failed check is handled by status:
     * "44" signs the user out, "10" or "20" asks for an update, and other statuses show the server
     * message.
     */
    private void checkUserInfo() {
        showLoadingDialog();
        OkGo.post(ConstantUtils.checkUserInfo).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                JSONObject jsonObject = null;
                // optString returns an empty string for a missing key, so the toast below may be
                // empty.
                String status = "";
                String message = "";
                try {
                    jsonObject = new JSONObject(response.body());
                    message = jsonObject.optString("message");
                    status = jsonObject.optString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    String success = jsonObject.optString("success");
                    if ("true".equals(success)) {
                        Intent intent = new Intent(MainActivity.this, TeachListenActivity.class);
                        startActivity(intent);
                    } else {
                        if (status.equals("44")) {
                            // Open activities are finished and preferences cleared before the
                            // login screen starts.
                            ActivityCollector.finishAll();
                            BaseActivity.showTextToastShort(getApplicationContext(), "您的账号在其他设备登录，请重新登录");
                            // 清除所有activity，跳转到登录页面
                            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is needed because the login activity is
                            // started from the application context, not from an activity.
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(getApplicationContext());
                            getApplicationContext().startActivity(loginIntent);
                        } else if (status.equals("10") || status.equals("20")) {
                            showWarningDialog(status, "请更新您的个人资料");
                        } else {
                            BaseActivity.showTextToastShort(MainActivity.this, message);
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                BaseActivity.showTextToastShort(MainActivity.this, "网络请求失败");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 显示对应 Fragment 并隐藏其他 Fragment
     */
    private void showAndHideFragment(Fragment show, Fragment hide) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (show != hide) {
            transaction.show(show).hide(hide).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press, or one more than 2000 ms after the last toast, shows the toast and
        // records the time; a press within 2000 ms ends the process, so presses at 10000 ms and
        // 11500 ms exit, while presses at 10000 ms and 12500 ms only toast twice.
        if (keyCode == event.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            // Returning true consumes the back key, so the default back handling never runs here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

    /*
     * 显示提醒
     */
    private void showWarningDialog(final String status, String title) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        final View view = View.inflate(this, R.layout.dialog_update_info, null);
        // A color value of 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setView(view);
        dialog.show();

        TextView tv_update = dialog.findViewById(R.id.tv_confirm);
        TextView tv_gx = dialog.findViewById(R.id.tv_content);
        tv_gx.setText(title);
        tv_update.setText("去更新资料");
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the same way as the scan flow: "10" opens ChooseUserTypeActivity and "20"
                // opens PersonalInformationActivity; the dialog is closed for any status.
                if (status.equals("10")) {
                    Intent intent = new Intent(MainActivity.this, ChooseUserTypeActivity.class);
                    intent.putExtra("commitIs", status);
                    startActivity(intent);
                } else if (status.equals("20")) {
                    Intent intent = new Intent(MainActivity.this, PersonalInformationActivity.class);
                    intent.putExtra("commitIs", status);
                    intent.putExtra("data", "");
                    startActivity(intent);
                }
                dialog.dismiss();//隐藏对话框
            }
        });
    }

    /**
     * 角标方法
     */
    private void WorkBadgeView(boolean isread) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isread) {
                    itemView.removeView(badge);
                } else {
                    itemView.removeView(badge);
                    itemView.addView(badge);
                }
            }
        });
    }

    @Override
    public void getFragData(String page, String clickBtn) {
        selectPage(page, clickBtn);
    }
}
