/*
 * Serves as the entry point for a host app. init() stores the application context, channel and
 * build environment, prepares the user directory, schedules a file scan and creates the speech
 * utility. The login methods then open EtsTransferAct with a JSON payload and a mode code. The
 * listener passed to the latest login call is kept in the singleton and receives the outcome when
 * loginResult is called. init must run first, because a login stops when no channel id is set.
 */
package com.zaltator.secondary.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zaltator.secondary.listener.OnInfoCheckListener;
import com.zaltator.secondary.model.event.ReLoginEvent;
import com.zaltator.secondary.model.user.UserLoginInfo;
import com.zaltator.secondary.ui.EtsTransferAct;
import com.zaltator.secondary.utils.helper.PointHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装起来的API，外部可直接调用
 */
public class EtsManager {
    
    private static final String LOG_TAG = "EtsManager";
    private static final String VERSION = "2.0.0";

    private static EtsManager instance;
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * must have one.
     */
    private final Handler mMainHandler = new Handler();
    private final UserLoginInfo userLoginInfo = new UserLoginInfo();
    private Context context;
    /**
     * Set by the latest login call that got past the checks and read by loginResult; it is not
     * cleared after a result.
     */
    private OnInfoCheckListener mCheckListener;

    private EtsManager() {

    }

    public static EtsManager getInstance() {
        if (instance == null) {
            synchronized (EtsManager.class) {
                if (instance == null) {
                    instance = new EtsManager();
                }
            }
        }
        return instance;
    }

    @Deprecated
    public void loginStudent(Context context, String uid, String sessionId, OnInfoCheckListener l) {
        // Builds the JSON by concatenation, e.g. uid "42" and sessionId "s1" give
        // {"uid":"42","session_id":"s1"}.
        String json = "{\"uid\":\"" + uid + "\",\"session_id\":\"" + sessionId + "\"}";
        // 1 = 学生
        goEtsTransferAct(context, json, 1, l);
    }

    @Deprecated
    public void loginTeacher(Context context, String uid, String sessionId, OnInfoCheckListener l) {
        String json = "{\"uid\":\"" + uid + "\",\"session_id\":\"" + sessionId + "\"}";
        // 2 = 教师
        goEtsTransferAct(context, json, 2, l);
    }

    /**
     * 前往EtsTransferAct
     *
     * @param loginJson 登录信息参数
     * @param transferTo 前往模式判断
     */
    private void goEtsTransferAct(Context context, String loginJson, int transferTo, OnInfoCheckListener checkListener) {
        // A null context or an empty channel id only logs and returns, so the new listener is not
        // stored and loginResult will not reach it.
        if (context == null) {
            FileLogUtils.debug(LOG_TAG, "context cannot be null");
            return;
        }
        if (ChannelConfig.INSTANCE.getChannelId().isEmpty()) {
            FileLogUtils.debug(LOG_TAG, "Please initialize the SDK first");
            return;
        }
        mCheckListener = checkListener;
        Intent intent = new Intent(context, EtsTransferAct.class);
        // Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK; an
        // activity context starts it in its own task.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("f_json_data", loginJson);
        intent.putExtra("f_transfer_to", transferTo);
        context.startActivity(intent);
    }

    private void printf(String msg) {
        FileLogUtils.debug(LOG_TAG, msg);
    }

    public void init(Context context, int typeId, String channelId) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        // The channel receives typeId as passed, before the fallback below maps unknown values to
        // online.
        ChannelConfig.INSTANCE.setChannel(channelId, typeId);
        // Any value other than test, online or HD falls back to online; e.g. typeId 5 runs as
        // online.
        if (typeId != SystemConstant.BUILD_TYPE_TEST && typeId != SystemConstant.BUILD_TYPE_ONLINE
                && typeId != SystemConstant.BUILD_TYPE_HD) {
            typeId = SystemConstant.BUILD_TYPE_ONLINE;
        }
        setDevelopEnvironment(typeId);
        AppPrefsUtils.initUserDir(channelId);
        ExamFileUtils.scheduleScan();
        // Receives the context as passed, not the application context stored above.
        SpeechManager.getInstance().createUtility(context);

        String typeStr = typeId == SystemConstant.BUILD_TYPE_TEST ? "test" : typeId == SystemConstant.BUILD_TYPE_ONLINE ? "onLine" : "hd";
        printf("init version = 2.0.0 , typeStr = " + typeStr + " , hasLog = 7");
    }

    private void setDevelopEnvironment(int type) {
        // The stored value is read back by SystemConstant when that class loads, so the choice
        // survives restarts.
        int localType = SystemConstant.BUILD_TYPE_ONLINE;
        if (type == SystemConstant.BUILD_TYPE_TEST) {
            localType = SystemConstant.BUILD_TYPE_TEST;
        } else if (type == SystemConstant.BUILD_TYPE_HD) {
            localType = SystemConstant.BUILD_TYPE_HD;
        }
        SettingsStore.putInt("sp_build_type", localType);
        SystemConstant.setBuildType(type);
    }

    public void loginResult(boolean success, String error, String message) {
        // Without an earlier login call there is no listener, and the result is dropped.
        if (mCheckListener != null) {
            if (success) {
                mCheckListener.onResultSuccess();
            } else {
                mCheckListener.onResultError(error, message);
            }
        }
    }

    public void clearDataCache() {
        printf("clearDataCache");
        // Runs on a pooled thread, so this method returns before the files and keys are deleted.
        ThreadPoolManager.executeCached(() -> {
            FileUtils2.deleteContents(PathUtils.getResourceDir(), false);
            FileUtils2.deleteContents(PathUtils.getDataDir(), false);
            PointHelper.getInstance().clearAll();
            SettingsStore.clearUserKeys();
        });
    }

    public void closeAllAct() {
        printf("closeAllAct");
        EventBus.getDefault().post(new ReLoginEvent(false));
    }

    public Context getContext() {
        return context;
    }

    public String zipLogDir() {
        // Returns what FileLogUtils.getLogDir gives, which is the result of zipping the log
        // directory.
        return FileLogUtils.getLogDir();
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public UserLoginInfo getUserLoginInfo() {
        return userLoginInfo;
    }

    public void loginStudent(Context context, Map<String, Object> map, OnInfoCheckListener l) {
        // A null map is sent as an empty JSON object; mode 1 here and 2 in loginTeacher pick the
        // student or teacher flow.
        String json = (map == null) ? JsonUtils.toJson(new HashMap<String, Object>()) : JsonUtils.toJson(map);
        goEtsTransferAct(context, json, 1, l);
    }

    public void loginTeacher(Context context, Map<String, Object> map, OnInfoCheckListener l) {
        String json = (map == null) ? JsonUtils.toJson(new HashMap<String, Object>()) : JsonUtils.toJson(map);
        goEtsTransferAct(context, json, 2, l);
    }
}
