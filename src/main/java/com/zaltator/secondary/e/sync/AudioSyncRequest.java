/*
 * Uploads the result of one audio exercise to "m/audio/sync-v2", answered with AudioSyncRes. The
 * caller must set an AudioSyncBean, and fillParams copies its score, ids and file references. When
 * the exercise belongs to a homework, it also adds the stored time spent on it.
 */
package com.zaltator.secondary.e.sync;

import android.content.Context;

import com.zaltator.secondary.model.bean.AudioSyncBean;
import com.zaltator.secondary.model.bean.AudioSyncRes;
import com.zaltator.secondary.request.BaseRequest;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.TimeUtils;

import org.json.JSONException;

public class AudioSyncRequest extends BaseRequest<AudioSyncRes> {

    private AudioSyncBean syncBean;

    public AudioSyncRequest(Context context) {
        super(context);
    }

    public void setSyncBean(AudioSyncBean syncBean) {
        this.syncBean = syncBean;
    }

    @Override
    public void fillParams() throws JSONException {

        // setSyncBean must run first: syncBean is read here without a null check.
        String workId = syncBean.getWorkId();
        String resId = syncBean.getResId();
        int correct = syncBean.getCorrect();
        // homework_id and use_time are sent only when the bean carries a work id; a free exercise
        // omits both keys.
        if (!StorageHelper.isEmpty(workId)) {
            putParam("homework_id", "" + syncBean.getWorkId());

            // The stored time is looked up with the correct flag (correct == 1) first. A result of
            // 0 falls back to the time stored without the flag, and that may also be 0.
            int useTime = AppPrefsUtils.getWorkUseTimeWithFlag(workId, resId, correct == 1);
            if (useTime == 0) {
                useTime = AppPrefsUtils.getWorkUseTime(workId, resId);
            }
            putParam("use_time", useTime);
        }

        putParam("resource_id", resId);
        // serial_id and version are fixed strings, and client_time is taken when the parameters
        // are filled, not when the bean was made.
        putParam("serial_id", "0");
        putParam("mistake_id", syncBean.getMistakeId());
        putParam("set_id", syncBean.getSetId());
        putParam("entity_id", syncBean.getEntityId());
        putParam("order", syncBean.getOrder());
        putParam("score", syncBean.getScore());
        putParam("correct", correct);
        putParam("client_time", TimeUtils.nowString());
        putParam("version", "1");
        putParam("graduation", syncBean.getGraduation());
        putParam("upload_file_id", syncBean.getUploadFileId());
        putParam("upload_file_url", syncBean.getUploadFileUrl());
        putParam("detail_file_id", syncBean.getDetailFileId());
        putParam("detail_file_url", syncBean.getDetailFileUrl());
        putParam("score_detail", syncBean.getScoreDetail());

        // mark_service is always 1.
        putParam("mark_service", 1);

    }

    @Override
    public String getMethodName() {
        return "m/audio/sync-v2";
    }
}
