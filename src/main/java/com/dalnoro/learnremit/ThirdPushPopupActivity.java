/*
 * Handles a tap on a system push notification and reads "openUrl" from its extras. When no user
 * name is stored, it reopens the login screen in a fresh task with the url and a title. When a
 * user name is stored, it does this only if openUrl is non-empty, and with an empty title. Either
 * way the popup finishes. setUrlContent turns a url's query parameters into a bundle, and readyGo
 * starts an activity with optional extras.
 */
package com.dalnoro.learnremit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import anet.channel.util.Utils;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.weigth.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class ThirdPushPopupActivity extends AndroidPopupActivity {
    private static final String TAG = "ThirdPushPopupActivity";
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Applies the custom enter and exit animations once the layout is set.
        overridePendingTransition(R.anim.pop_enter_anim,R.anim.pop_exit_anim);

    }
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        // 处理系统消息打开事件
        Log.i(TAG, "收到一条推送通知Third ： " + title + ", summary:" + summary  + ",url" + extraMap.toString() + ",openUrl" + extraMap.get("openUrl"));
        JSONObject jsonObject = new JSONObject(extraMap);
        // optString gives "" when the key is absent, so a missing url fails the isEmpty checks
        // below.
        String openUrl = jsonObject.optString("openUrl");
        // No stored user name means nobody is logged in. The login screen then opens with the url
        // and a title, every tracked activity is closed, and so is this popup.
        if (TextUtils.isEmpty(String.valueOf(SharedPreferencesUtils.get(Utils.context,ConstantUtils.userName,""))))
        {
            Intent intent = new Intent();
            intent.setClass(Utils.context.getApplicationContext(), LoginActivity.class);
            intent.putExtra("xeUrl",openUrl);
            intent.putExtra("title","推送通知");
            // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK
            // drops whatever the task already held.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Utils.context.startActivity(intent);
            ActivityCollector.finishAll();
            finish();

        }else {

            // With an empty url nothing is relaunched, and the open screens stay as they are.
            if(!TextUtils.isEmpty(openUrl)){
                Log.d(TAG, "onNotificationOpened: ----11111-----");
                Intent intent2 = new Intent();
                intent2.setClass(Utils.context, LoginActivity.class);
                intent2.putExtra("xeUrl",openUrl);
                intent2.putExtra("title","");
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Utils.context.startActivity(intent2);
            }
            finish();
        }
    }
    /**
     * Splits the url into parameters. A present "page" wins, giving clickBtn, page and type
     * "page". Otherwise type "listenread" gives an empty title and url. For example,
     * "?page=home&clickBtn=buy" gives a page bundle, while anything else gives an empty bundle.
     */
    private Bundle setUrlContent(String contentUrl) {
        Map<String, String> contentParams = StringUtils.urlSplit(contentUrl);
        String page = contentParams.get("page");
        String clickBtn = contentParams.get("clickBtn");
        String type=contentParams.get("type");
        Log.d("---------", "checkInputUrl: page:"+contentParams.get("page")+"clickBtn:"+contentParams.get("clickBtn")+"type:"+contentParams.get("type"));
        Bundle bundle = new Bundle();
        if (page != null) {
            bundle.putString("clickBtn",clickBtn);
            bundle.putString("page",page);
            bundle.putString("type", "page");
        }else if (type != null && type.equals("listenread")){
            bundle.putString("title", "");
            bundle.putString("xeUrl", "");
            bundle.putString("type", "listenread");
        }
        return bundle;
    }
    public void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
