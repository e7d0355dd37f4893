/*
 * Shows the web page named by the "xeUrl" intent extra in a XiaoEWeb view placed in the layout's
 * web container, and keeps the screen on while it is open. If the URL contains either of two fixed
 * markers, it first logs in through LoginXePresenter. On success, loginSuccess stores the returned
 * token key and value, builds and loads the web view, syncs the token and registers the JS bridge
 * listener. On failure, loginError shows the message and closes the screen. Any other URL is built
 * and loaded at once, with no token sync and no bridge listener. The back key and the back icon
 * step back through web history while the web view can go back, and otherwise leave the screen.
 */
package com.dalnoro.learnremit.view.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.xiaoe.shop.webcore.core.XEToken;
import com.xiaoe.shop.webcore.core.XiaoEWeb;
import com.xiaoe.shop.webcore.core.bridge.JsBridgeListener;
import com.xiaoe.shop.webcore.core.bridge.JsCallbackResponse;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.mvp.contract.LoginXeContract;
import com.dalnoro.learnremit.mvp.model.LoginXeModel;
import com.dalnoro.learnremit.mvp.presenter.LoginXePresenter;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.bean.XiaoeBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

public class PersonalCourseActivity extends BaseActivity implements LoginXeContract.View {

    private TextView delete;
    private TextView tvTitle;

    LoginXePresenter presenter;

    private String xeUrl;

    private RelativeLayout llWebLayout;

    /**
     * Stays 0 until the JS bridge reports a page title (action 4) and sets it to 1. The back icon
     * uses it to hide the delete button while no web title has arrived and to show it afterwards.
     */
    int titleFlag=0;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);//透明化
        setContentView(R.layout.activity_person_course);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With no extras nothing is read or built, so the screen keeps only its title bar and web
        // view stays null.
        if (getIntent().getExtras()!=null) {
            xeUrl=getIntent().getStringExtra("xeUrl");
            title=getIntent().getStringExtra("title");

            // This must run before the web view is built, because it assigns llWebLayout, the web
            // view's parent.
            initTitle();
            // Matching URLs need a logged-in token, so the web view is built later in loginSuccess
            // rather than here.
            if (xeUrl.contains("https://APP_ID_PLACEHOLDER_1") || xeUrl.contains("APP_ID_PLACEHOLDER_2")) {
                presenter = new LoginXePresenter(new LoginXeModel(), this);
                presenter.xelogin();
            } else {
                // -1 is MATCH_PARENT, so the web view fills llWebLayout in both directions.
                xiaoEWeb = XiaoEWeb.with(this)
                        .setWebParent(llWebLayout, new ViewGroup.LayoutParams(-1, -1))
                        .useDefaultUI()
                        .useDefaultTopIndicator(getResources().getColor(R.color.colorPrimaryDark))
                        .buildWeb()
                        .loadUrl(xeUrl);
            }
        }



    }

    /**
     * If READ_PHONE_STATE is already granted, the SDK is initialised here with the X5 web view
     * type and logging on. Otherwise both branches make the same request, and initialisation moves
     * to onRequestPermissionsResult.
     */
    private void getPermissions() {
        if (ContextCompat.checkSelfPermission(PersonalCourseActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // 检查 READ_PHONE_STATE 权限是否被授予
            if (ActivityCompat.shouldShowRequestPermissionRationale(PersonalCourseActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                //判断是否需要 向用户解释，为什么要申请该权限
                ActivityCompat.requestPermissions(PersonalCourseActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                ActivityCompat.requestPermissions(PersonalCourseActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        } else {
            XiaoEWeb.init(PersonalCourseActivity.this,
                    ConstantUtils.XeAPP_ID,
                    ConstantUtils.XeCLIENT_ID,
                    XiaoEWeb.WebViewType.X5);
            XiaoEWeb.isOpenLog(true);
        }
    }
    /**
     * Null until one of the two build paths in onCreate or loginSuccess runs, which is why every
     * use outside those paths checks for null first.
     */
    private XiaoEWeb xiaoEWeb;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult to
     * recognise the reply.
     */
    private int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 444;

    /**
     * 权限检测回调
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // An empty grantResults, for a request the user cancelled, is handled the same as a
            // denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                XiaoEWeb.init(PersonalCourseActivity.this,
                        ConstantUtils.XeAPP_ID,
                        ConstantUtils.XeCLIENT_ID,
                        XiaoEWeb.WebViewType.X5);
                XiaoEWeb.isOpenLog(true);
            } else {
                // Without the permission, sensitive APIs are switched off before init, so the SDK
                // still starts with the same app and client IDs.
                XiaoEWeb.disableSensitiveApi();
                XiaoEWeb.init(PersonalCourseActivity.this,
                        ConstantUtils.XeAPP_ID,
                        ConstantUtils.XeCLIENT_ID,
                        XiaoEWeb.WebViewType.X5);
                XiaoEWeb.isOpenLog(true);
            }
        }
    }

    private void initTitle() {
        llWebLayout=findViewById(R.id.web_layout);
        tvTitle=findViewById(R.id.tv_title);
        ImageView back = findViewById(R.id.iv_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleFlag==0){
                    delete.setVisibility(View.GONE);
                }else {
                    delete.setVisibility(View.VISIBLE);
                }
                // Web history takes priority, so the screen only finishes when the page cannot go
                // back.
                if (xiaoEWeb != null && xiaoEWeb.canGoBack()) {
                    xiaoEWeb.handlerBack();
                } else {
                    finish();
                }

            }
        });
        // Assigned after the back listener is attached, which works because that listener reads
        // delete only when clicked.
        delete = findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void initEvent() {
        //设置可以支持 js 交互
        xiaoEWeb.setJsBridgeListener(new JsBridgeListener() {
            @Override
            public void onJsInteract(int actionId, JsCallbackResponse jsResponse) {
                // Only action 4, which carries the page title, is handled; every other action is
                // ignored.
                switch (actionId) {
                    case 4://网页上的 title
                        tvTitle.setText(jsResponse.getResponseData());
                        titleFlag=1;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void loginSuccess(XiaoeBean bean) {
        SharedPreferencesUtils.put(PersonalCourseActivity.this, ConstantUtils.token_value
                , bean.getData().getToken_value());
        SharedPreferencesUtils.put(PersonalCourseActivity.this, ConstantUtils.token_key
                , bean.getData().getToken_key());
        // The token is read back from preferences through String.valueOf, so a missing entry
        // becomes the default "" rather than null.
        XEToken xeToken = new XEToken(String.valueOf(SharedPreferencesUtils.get(PersonalCourseActivity.this,ConstantUtils.token_key,"")),
                String.valueOf(SharedPreferencesUtils.get(PersonalCourseActivity.this,ConstantUtils.token_value,"")));
        xiaoEWeb = XiaoEWeb.with(this)
                .setWebParent(llWebLayout, new ViewGroup.LayoutParams(-1, -1))
                .useDefaultUI()//使用内置的浏览器toolbar及状态管理条。（此参数可以设置，不需要可以不设置该属性。）:
                .useDefaultTopIndicator(getResources().getColor(R.color.colorPrimaryDark))
                .buildWeb()
                .loadUrl(xeUrl);
        // The token is synced after loadUrl has been called on the built web view, so xiaoEWeb is
        // never null at this point.
        xiaoEWeb.sync(xeToken);
        // Registered only on this login path, so title updates and titleFlag changes happen only
        // for pages reached through login.
        initEvent();
    }

    @Override
    public void loginError(String bean) {
        showTextToastShort(PersonalCourseActivity.this, bean);
        // Closing on login failure means the web view is never built for a URL that needs a token.
        PersonalCourseActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key while the web view goes back; otherwise the
            // default handling leaves the screen.
            if (xiaoEWeb != null && xiaoEWeb.canGoBack()) {
                xiaoEWeb.handlerBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (xiaoEWeb != null) {
            xiaoEWeb.onActivityResult(requestCode, resultCode, data);
        }
    }
}
