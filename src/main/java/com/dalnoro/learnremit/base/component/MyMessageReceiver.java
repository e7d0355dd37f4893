/*
 * Receives Aliyun push SDK callbacks as a broadcast receiver. A notification logs each extra key
 * and value and stores its title and summary in shared static fields. Opening a notification reads
 * openUrl from the extras JSON: with no stored user name, every collected activity is finished and
 * LoginActivity starts in a cleared new task. With a stored user, it starts only if the URL is
 * non-empty. A click without an action is deliberately ignored.
 */
package com.dalnoro.learnremit.base.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageReceiver extends MessageReceiver
{

    public static final String REC_TAG = "AliaAliaAliaAlia";

    @Override
    public void onNotification(Context context, String title, String summary,
                               Map<String, String> extraMap)
    {
        //处理推送通知
        if (extraMap != null)
        {
            // Logs every extra pair; a null map gets a single log line instead.
            for (Map.Entry<String, String> entry : extraMap.entrySet())
            {
                Log.i(REC_TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        }
        else
        {
            Log.i(REC_TAG, "@收到通知 && 自定义消息为空");
        }

        Log.i("AliaAliaAliaAlia", "收到一条推送通知 ： " + title + ", summary:" + summary);
        // Static fields, so the most recent notification's title and summary replace any earlier
        // ones.
        ConstantUtils.NotiTitle = title;
        ConstantUtils.NotiSummary = summary;

    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl)
    {
        //APP前台通知到达回调
        Log.i(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    /**
     * Empty body: a notification click with no action does nothing in this receiver.
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap)
    {
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage)
    {
        //处理推送消息
        Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap)
    {
        Log.i(REC_TAG, "onNotificationOpened22 ： " + " : " + title + " : " + summary + " : " + extraMap);
        // Remains empty if the extras are not valid JSON or lack an openUrl key.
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

        // An empty stored user name (default "") is treated as logged out.
        String userID = String.valueOf(SharedPreferencesUtils.get(context, ConstantUtils.userName, ""));
        if (TextUtils.isEmpty(userID))
        {
            // Here the collected activities are finished before LoginActivity is started, the
            // reverse of the order used in the intent service.
            ActivityCollector.finishAll();
            Log.d("MPS:AgooMessageReceiver", "onNotificationOpened: ---------");

            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("xeUrl", openUrl);
            intent.putExtra("title", "");
            // NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TASK
            // empties the existing task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);

        }
        else
        {
            // A logged-in user with an empty openUrl gets no navigation at all.
            if (!TextUtils.isEmpty(openUrl))
            {
                Log.d("MPS:AgooMessageReceiver", "onNotificationOpened: ----11111-----");

                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                intent.putExtra("xeUrl", openUrl);
                intent.putExtra("title", "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);

            }

        }

    }

    @Override
    public void onNotificationRemoved(Context context, String s)
    {
        //通知删除回调
        Log.i("AliaAliaAliaAlia", "onNotificationRemoved ： " + s);

    }
}
