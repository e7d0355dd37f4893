/*
 * Handles Aliyun push SDK callbacks as an intent service: an arriving notification stores its
 * title and summary in shared static fields, and opening or clicking one leads to LoginActivity.
 * On open, an openUrl is read from the extras JSON, and where it leads depends on whether a user
 * name is stored. Messages, removals and in-app arrivals are only logged.
 */
package com.dalnoro.learnremit.base.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里云推送服务ServiceIntent
 */
public class MyMessageIntentService extends AliyunMessageIntentService
{
    private static final String TAG = "MyMessageIntentService";

    //接收通知
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap)
    {
        //云推接收回调
        Log.i("AliaAliaAliaAlia", "收到一条推送通知11 ： " + title + ", summary:" + summary);
        // These are static fields, so each new notification overwrites the last one's title and
        // summary for whatever reads them later.
        ConstantUtils.NotiTitle = title;
        ConstantUtils.NotiSummary = summary;

    }

    //接收消息
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage)
    {
        //云推接收回调
        Log.i("AliaAliaAliaAlia", "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());

    }

    /**
     * 从通知栏打开通知的扩展处理
     *
     * @param context
     * @param title      标题
     * @param summary    内容
     * @param extraMap   额外的信息
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary,
                                        String extraMap)
    {
        //通知点击回调
        Log.i("AliaAliaAliaAlia", "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
        //应用打开的目标页面
        if (extraMap != null)
        {
            // Stays empty when the extras are not valid JSON or have no openUrl key, because
            // optString returns "" for a missing key.
            String openUrl = "";
            try
            {
                JSONObject jsonObject = new JSONObject(extraMap);
                openUrl = jsonObject.optString("openUrl");

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // The stored user name, defaulting to ""; an empty value is taken to mean no one is
            // logged in.
            String userID = String.valueOf(SharedPreferencesUtils.get(context, ConstantUtils.userName, ""));
            if (TextUtils.isEmpty(userID))
            {
                // When logged out, LoginActivity is started with the URL and action SendNotification
                // and every collected activity is then finished.
                Intent intent = new Intent();
                intent.setClass(context.getApplicationContext(), LoginActivity.class);
                intent.putExtra("xeUrl", openUrl);
                intent.putExtra("title", "推送通知");
                intent.setAction(ConstantUtils.SendNotification);
                // NEW_TASK is required because the context here is a service, not an Activity;
                // CLEAR_TASK drops whatever task LoginActivity's affinity already had.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                // Runs after startActivity, so the new LoginActivity is already requested before
                // the collected activities close.
                ActivityCollector.finishAll();
            }
            else
            {
                // A logged-in user with no openUrl stays where they are: nothing is started.
                if (!TextUtils.isEmpty(openUrl))
                {
                    Log.d(TAG, "onNotificationOpened: ----11111-----");

                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    intent.putExtra("xeUrl", openUrl);
                    // Unlike the logged-out path, the title is empty and no action is set.
                    intent.putExtra("title", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * 通知被点击且没有跳转动作时，打开登录页。
     *
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap)
    {
        Log.i("AliaAliaAliaAlia", "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), LoginActivity.class);
        // Only NEW_TASK is set here, so activities already in the task are kept rather than
        // cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }


    //通知被删除
    @Override
    protected void onNotificationRemoved(Context context, String s)
    {
        //通知删除回调
        Log.i("AliaAliaAliaAlia", "onNotificationRemoved ： " + s);
    }

    //应用在前台时通知到达回调
    @Override
    protected void onNotificationReceivedInApp(Context context, String title,
                                               String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl)
    {
        //APP前台通知到达回调
        Log.i("AliaAliaAliaAlia", "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }
}
