/*
 * Hosts the course web pages in an embedded web view and signs the user in when no token key is
 * stored, then syncs the returned token into the view. Back presses walk the web history before
 * the activity finishes. When the web library asks for MANAGE_EXTERNAL_STORAGE, the request
 * becomes a runtime read/write storage request with request code 1, and the library's callback is
 * kept in a field until onRequestPermissionsResult answers it. A bridge event of type 4 sets the
 * title and flips titleSet, which decides whether the close button shows on the next back press.
 */
package com.dalnoro.learnremit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.xiaoe.shop.webcore.core.XEToken;
import com.xiaoe.shop.webcore.core.XiaoEWeb;
import com.xiaoe.shop.webcore.core.bridge.JsBridgeListener;
import com.xiaoe.shop.webcore.core.bridge.JsCallbackResponse;
import com.xiaoe.shop.webcore.core.utils.XiaoEWebExtensions;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.mvp.contract.LoginXeContract;
import com.dalnoro.learnremit.mvp.model.LoginXeModel;
import com.dalnoro.learnremit.mvp.presenter.LoginXePresenter;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.bean.XiaoeBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.List;

/**
 * 课程
 */
public class CourseActivity extends BaseActivity implements LoginXeContract.View {
    /**
     * Built in onCreate before initEvent, which needs it. The back handlers, loginSuccess and
     * onActivityResult all use it.
     */
    private XiaoEWeb xiaoEWeb;
    private TextView tvTitle,delete;
    /**
     * Starts at 0 and becomes 1 after the first type-4 bridge event. It never goes back to 0, and
     * the back button reads it to show or hide the close button.
     */
    int titleSet=0;
    private RelativeLayout llWebLayout;
    private LoginXePresenter presenter;
    /**
     * Holds the library callback between requestPermissions and onRequestPermissionsResult. It is
     * only assigned when a storage request is actually launched.
     */
    private XiaoEWebExtensions.PermissionNoticeCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_course);
        // After immersive mode the title bar is drawn under the status bar, so it is padded down.
        StatusCompatibilityUtil.setPaddingSmart(this.getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        //p层初始化
        presenter = new LoginXePresenter(new LoginXeModel(),this);

        // The default "" makes a missing key count as empty. The login answer comes back through
        // loginSuccess or loginError.
        if (TextUtils.isEmpty((CharSequence) SharedPreferencesUtils.get(this, ConstantUtils.token_key,""))){
            presenter.xelogin();
        }
        //设置页面常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        llWebLayout= (RelativeLayout) findViewById(R.id.web_layout);
        tvTitle=findViewById(R.id.tv_title);
        ImageView back=findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a course title has arrived, the close button stays hidden.
                if (titleSet==0){
                    delete.setVisibility(View.GONE);
                }else{
                    delete.setVisibility(View.VISIBLE);
                }
                // Steps back one page in the web history. Only when there is none does the
                // activity close.
                if (xiaoEWeb.canGoBack()){
                    xiaoEWeb.handlerBack();
                }else{
                    finish();
                }
            }
        });

        delete=findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The (-1, -1) layout params make the web view fill llWebLayout. The main course page
        // loads right away, and the token may be synced into it later by loginSuccess.
        xiaoEWeb= XiaoEWeb.with(this)
                .setWebParent(llWebLayout, new ViewGroup.LayoutParams(-1, -1))
                .useDefaultUI()
                .useDefaultTopIndicator(getResources().getColor(R.color.colorPrimaryDark))
                .buildWeb()
                .loadUrl(ConstantUtils.xiaoeMain);
        initEvent();
        // The notice is set on a shared instance, so onDestroy clears it again.
        XiaoEWebExtensions.getInstance().setPermissionNotice(new XiaoEWebExtensions.PermissionNotice() {
            @Override
            public void noticePermission(List<String> permissions, XiaoEWebExtensions.PermissionNoticeCallback permissionNoticeCallback) {
                // Only MANAGE_EXTERNAL_STORAGE entries matter. For example, with ["CAMERA",
                // "MANAGE_EXTERNAL_STORAGE"] and storage not granted, the runtime request is
                // launched and the method returns. If read and write are both already granted, the
                // loop moves on.
                for (int i = 0; i < permissions.size(); i++) {
                    String resources = permissions.get(i);
                    if ("android.permission.MANAGE_EXTERNAL_STORAGE".equals(resources)) {
                        // b starts true and each check is ANDed into it, so both read and write
                        // must already be granted to skip the request.
                        boolean b = true;
                        b = b && PermissionChecker.checkSelfPermission(CourseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        b = b && PermissionChecker.checkSelfPermission(CourseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (b) {
                            continue;
                        }
                        PermissionChecker.requestPermissions(CourseActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
// 请保存回调对象，根据用户授权结果调用 confirm 或 cancel 方法
                        callback = permissionNoticeCallback;
                        // Returning here leaves the library waiting until
                        // onRequestPermissionsResult calls confirm or cancel.
                        return;
                    }
                }
                // Reached when no storage request was needed, so the library may go ahead at once.
                permissionNoticeCallback.onConfirm();


            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code 1 used when storage access was requested.
        if (requestCode == 1) {
            // The first result entry belongs to READ_EXTERNAL_STORAGE, the first permission in the
            // request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onConfirm();
            } else {
                callback.onCancel();
                // After cancelling the library request, offers a route to the system settings.
                showPermissionsDialog(true, getString(R.string.picture_jurisdiction));
            }
        }
    }

    /**
     * 失败后的提示Dialog
     */
    protected void showPermissionsDialog(final boolean cancele, String tips) {
        // A dialog can't be shown on an activity that is already closing.
        if (isFinishing()) {
            return;
        }
        final PictureCustomDialog dialog = new PictureCustomDialog(this, R.layout.picture_wind_base_dialog);
        // Neither back nor an outside touch closes it, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_commit = (Button) dialog.findViewById(R.id.btn_commit);
        btn_commit.setText(getString(R.string.picture_go_setting));
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tvTitle.setText(getString(R.string.picture_prompt));
        tv_content.setText(tips);
        btn_cancel.setOnClickListener(v -> {
            if (!isFinishing()) {
                dialog.dismiss();
            }
            // The listener is static and may be unset, hence the null check before notifying it.
            if (PictureSelectionConfig.listener != null) {
                PictureSelectionConfig.listener.onCancel();
            }
        });

        btn_commit.setOnClickListener(v -> {
            if (!isFinishing()) {
                dialog.dismiss();
            }
            // Opens this app's details page in system settings so the user can grant access by
            // hand. The result is not observed here.
            PermissionChecker.launchAppDetailsSettings(this);
        });
        dialog.show();
    }

    private void  initEvent(){
        xiaoEWeb.setJsBridgeListener(new JsBridgeListener() {
            @Override
            public void onJsInteract(int type, JsCallbackResponse response) {
                if (type == 4) {
                    //可获取到课程详情JsBridge回传的数据信息
                    tvTitle.setText(response.getResponseData());
                    // Once the course detail page has sent its data, later back presses show the
                    // close button.
                    titleSet=1;
                }
            }
        });
    }

    @Override
    public void loginSuccess(XiaoeBean data) {
        // The token value and key are stored first. The token is then built from what is read
        // back, with String.valueOf turning the stored objects into text.
        SharedPreferencesUtils.put(CourseActivity.this, ConstantUtils.token_value,data.getData().getToken_value());
        SharedPreferencesUtils.put(CourseActivity.this, ConstantUtils.token_key,data.getData().getToken_key());
        XEToken xeToken = new XEToken(String.valueOf(SharedPreferencesUtils.get(CourseActivity.this, ConstantUtils.token_key,"")),
                String.valueOf(SharedPreferencesUtils.get(CourseActivity.this, ConstantUtils.token_value,"")));
        // Hands the token to the web view so its pages run as the logged-in user.
        xiaoEWeb.sync(xeToken);
    }

    @Override
    public void loginError(String error) {
        // Without a token the course pages cannot be used, so the screen closes after the message.
        showTextToastShort(CourseActivity.this,error);
        finish();
    }

    //点击返回上一页面而不是退出浏览器
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is only consumed while there is web history. Otherwise the default
        // behaviour closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && xiaoEWeb.canGoBack()) {
            xiaoEWeb.handlerBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onDestroy() {
        // Removes the notice from the shared instance so it no longer refers to this activity.
        XiaoEWebExtensions.getInstance().setPermissionNotice(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes results on to the web view after the base class has handled them.
        xiaoEWeb.onActivityResult(requestCode, resultCode, data);
    }
}
