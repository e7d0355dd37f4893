/*
 * Keeps two persistent queues of audio sync requests and sends the head of each to the server one
 * at a time. The current queue (mRequestBean) is guarded by the instance lock and is sent through
 * sendToServer or sendNextToServer, which leave the head in place until removeOnSuccess or a
 * removal method drops it. The last queue (mLastRequestBean) has its own lock and drains itself:
 * sendLastDataToServer drops the head on success or on a flush error code and sends the next one,
 * and otherwise retries after three seconds. Every change writes the whole queue as JSON to
 * DiskCache. initData reloads both queues, moves all current entries into the last queue and
 * starts draining it.
 */
package com.zaltator.secondary.utils.helper;

import android.os.Handler;

import com.zaltator.secondary.cache.DiskCache;
import com.zaltator.secondary.e.sync.AudioSyncRequest;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.AudioSyncBean;
import com.zaltator.secondary.model.bean.AudioSyncRes;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.StorageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioSyncHelper implements Serializable {

    private static AudioSyncHelper instance;
    /**
     * Current queue. Its request data list is changed under synchronized(this) and saved under
     * key_audioSyncMobileRequestBean.
     */
    private final AudioSyncBean mRequestBean = new AudioSyncBean();
    /**
     * Queue for requests restored from earlier runs. It is changed under a lock on itself and
     * saved under key_last_audioSyncMobileRequestBean.
     */
    private final AudioSyncBean mLastRequestBean = new AudioSyncBean();

    /**
     * Serialises the whole current queue each time, so the stored copy matches the list after each
     * change made through this class.
     */
    private void persistRequestBean() {
        DiskCache.getInstance().putString("key_audioSyncMobileRequestBean", JsonUtils.toJson(mRequestBean));
    }

    private void persistLastRequestBean() {
        DiskCache.getInstance().putString("key_last_audioSyncMobileRequestBean", JsonUtils.toJson(mLastRequestBean));
    }

    public static AudioSyncHelper getInstance() {
        if (instance == null) {
            synchronized (AudioSyncHelper.class) {
                if (instance == null) {
                    instance = new AudioSyncHelper();
                }
            }
        }
        return instance;
    }

    /**
     * An entry with the same set id, entity id and order replaces the older one, unless the older
     * one is the head, which may be in flight and is kept. The new entry always goes to the end of
     * the queue.
     */
    public void addLastRequestBean(AudioSyncBean bean) {
        synchronized (mLastRequestBean) {
            AudioSyncBean saved = null;
            for (AudioSyncBean requestEach : mLastRequestBean.getRequestData()) {
                if (saved == null && wasContainSyncMobile(bean, requestEach)) {
                    saved = requestEach;
                }
            }
            // Example: for queue [A, B], a new B' with B's ids gives [A, B']. A new A' then gives
            // [A, B', A'], because A is the head and is kept.
            if (saved != null && saved != mLastRequestBean.getRequestData().get(0)) {
                mLastRequestBean.getRequestData().remove(saved);
            }
            mLastRequestBean.getRequestData().add(bean);
            persistLastRequestBean();
        }
    }

    /**
     * Applies the same replace-then-append rule as addLastRequestBean to the current queue, under
     * the instance lock. A matching entry that is not the head is removed, and the new bean always
     * goes last.
     */
    public void addRequestBean(AudioSyncBean bean) {
        synchronized (this) {
            AudioSyncBean saved = null;
            for (AudioSyncBean requestEach : mRequestBean.getRequestData()) {
                if (saved == null && wasContainSyncMobile(bean, requestEach)) {
                    saved = requestEach;
                }
            }
            if (saved != null && saved != mRequestBean.getRequestData().get(0)) {
                mRequestBean.getRequestData().remove(saved);
            }
            mRequestBean.getRequestData().add(bean);
            persistRequestBean();
        }
    }

    /**
     * Not synchronized; hasRequestBean wraps this call in the instance lock.
     */
    public int getCurrentSize() {
        return mRequestBean.getRequestData().size();
    }

    public int getLastSize() {
        return mLastRequestBean.getRequestData().size();
    }

    public boolean hasRequestBean() {
        synchronized (this) {
            return getCurrentSize() > 0;
        }
    }

    /**
     * Empties only the current queue and saves the empty list. The last queue is untouched.
     */
    public void init() {
        mRequestBean.getRequestData().clear();
        persistRequestBean();
    }

    /**
     * Restores both queues from DiskCache, then moves each current entry, head first, into the
     * last queue. Requests left unsent from before are therefore retried by sendLastDataToServer,
     * not by sendToServer. Any exception is printed and the remaining steps are skipped.
     */
    public void initData() {
        try {
            AudioSyncBean beanRequest = JsonUtils.fromJson(DiskCache.getInstance().getAsString("key_audioSyncMobileRequestBean"), AudioSyncBean.class);
            // The list is cleared before adding, so a repeated call does not duplicate entries. A
            // null parse result leaves the queue empty.
            mRequestBean.getRequestData().clear();
            if (beanRequest != null) {
                mRequestBean.getRequestData().addAll(beanRequest.getRequestData());
            }
            AudioSyncBean beanRequestLast = JsonUtils.fromJson(DiskCache.getInstance().getAsString("key_last_audioSyncMobileRequestBean"), AudioSyncBean.class);
            mLastRequestBean.getRequestData().clear();
            if (beanRequestLast != null) {
                mLastRequestBean.getRequestData().addAll(beanRequestLast.getRequestData());
            }
            FileLogUtils.debug("AudioSyncHelper", "initData: currentSize = " + getCurrentSize() + ",lastSize = " + getLastSize());
            // Each pass copies the head into the last queue, where the dedupe rule applies, and
            // then removes it. The loop ends with the current queue empty.
            while (getCurrentSize() > 0) {
                addLastRequestBean(mRequestBean.getRequestData().get(0));
                removeOnSuccess();
            }
            // Starts the self-draining send loop over the merged last queue.
            sendLastDataToServer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps only entries of the given work. With an empty workId, it removes entries that have any
     * work id; otherwise it removes entries whose work id differs. Example: workId "w1" with
     * entries for w1, w2 and none keeps only the w1 entry.
     */
    public void removeNoneThisWork(String workId) {
        synchronized (this) {
            try {
                if (!mRequestBean.isRequestEmpty()) {
                    // Matches are collected first and removed afterwards, so the list is not
                    // changed during its own for-each loop.
                    List<AudioSyncBean> removeList = new ArrayList<>();
                    final boolean isEmptyWrokId = StorageHelper.isEmpty((Object) workId);
                    for (AudioSyncBean bean : mRequestBean.getRequestData()) {
                        if (isEmptyWrokId) {
                            if (!StorageHelper.isEmpty((Object) bean.getWorkId())) {
                                removeList.add(bean);
                            }
                        } else {
                            if (!workId.equals(bean.getWorkId())) {
                                removeList.add(bean);
                            }
                        }
                    }
                    // Saved only when something was removed.
                    if (removeList.size() > 0) {
                        for (AudioSyncBean remove : removeList) {
                            mRequestBean.getRequestData().remove(remove);
                        }
                        persistRequestBean();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Drops the head of the current queue, which is the entry the last send used; does nothing
     * when the queue is empty.
     */
    public void removeOnSuccess() {
        synchronized (this) {
            if (!mRequestBean.isRequestEmpty()) {
                mRequestBean.getRequestData().remove(0);
                persistRequestBean();
            }
        }
    }

    /**
     * Same as removeOnSuccess, but for the last queue and under that queue's own lock.
     */
    public void removeOnSuccessLast() {
        synchronized (mLastRequestBean) {
            if (!mLastRequestBean.isRequestEmpty()) {
                mLastRequestBean.getRequestData().remove(0);
                persistLastRequestBean();
            }
        }
    }

    /**
     * Removes every current entry whose set id equals paperId and logs the count. It saves only if
     * something was removed; exceptions are printed and swallowed.
     */
    public void removeRequestBeanForPaperId(String paperId) {
        synchronized (this) {
            try {
                if (!mRequestBean.isRequestEmpty()) {
                    List<AudioSyncBean> mNeedRemoveList = new ArrayList<>();
                    for (AudioSyncBean bean : mRequestBean.getRequestData()) {
                        if (StorageHelper.isEquals(paperId, bean.getSetId())) {
                            mNeedRemoveList.add(bean);
                        }
                    }
                    FileLogUtils.debug("AudioSyncHelper", "removeRequestBeanForPaperId==" + mNeedRemoveList.size() + "   paperId==" + paperId);
                    if (mNeedRemoveList.size() > 0) {
                        for (AudioSyncBean remove : mNeedRemoveList) {
                            mRequestBean.getRequestData().remove(remove);
                        }
                        persistRequestBean();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes every current entry whose work id equals workId, using the same collect, remove and
     * save steps as removeRequestBeanForPaperId.
     */
    public void removeWorkNotPractice(String workId) {
        synchronized (this) {
            try {
                if (!mRequestBean.isRequestEmpty()) {
                    List<AudioSyncBean> mNeedRemoveList = new ArrayList<>();
                    for (AudioSyncBean bean : mRequestBean.getRequestData()) {
                        if (StorageHelper.isEquals(workId, bean.getWorkId())) {
                            mNeedRemoveList.add(bean);
                        }
                    }
                    FileLogUtils.debug("AudioSyncHelper", "removeWorkNotPractice==" + mNeedRemoveList.size() + "  workId==" + workId);
                    if (mNeedRemoveList.size() > 0) {
                        for (AudioSyncBean bean : mNeedRemoveList) {
                            mRequestBean.getRequestData().remove(bean);
                        }
                        persistRequestBean();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends only the head of the last queue and lets the callback continue. Success, or an error
     * code accepted by checkFlushCodes or checkFlushCode40020, drops the head and sends the next,
     * so the loop stops once the queue is empty. Any other error resends the same head after 3000
     * ms.
     */
    public void sendLastDataToServer() {
        FileLogUtils.debug("AudioSyncHelper", "sendLastDataToServer lastRequestSize" + getLastSize());
        synchronized (mLastRequestBean) {
            if (!mLastRequestBean.isRequestEmpty()) {
                AudioSyncRequest request = new AudioSyncRequest(ToastUtils2.getAppContext());
                AudioSyncBean bean = mLastRequestBean.getRequestData().get(0);
                FileLogUtils.debug("AudioSyncHelper", "sendLastDataToServer " + JsonUtils.toJson(bean));
                request.setCallback(new ResultListener<BaseRespone>() {
                    @Override
                    public void onSuccess(BaseRespone response) {
                        removeOnSuccessLast();
                        sendLastDataToServer();
                    }

                    @Override
                    public void onError(String errCode, String msg) {
                        if (AppPrefsUtils.checkFlushCodes(errCode) || AppPrefsUtils.checkFlushCode40020(errCode)) {
                            removeOnSuccessLast();
                            sendLastDataToServer();
                        } else {
                            // new Handler() binds to the Looper of the thread running onError, so
                            // that thread needs a Looper, and the retry runs there.
                            Handler handler = new Handler();
                            handler.postDelayed(AudioSyncHelper.this::sendLastDataToServer, 3000);
                        }
                    }
                });
                request.setSyncBean(bean);
                request.send();
            }

        }
    }

    /**
     * Delegates with isCallBackDefault false, so a bean's own UI listener takes precedence over
     * listener.
     */
    public void sendNextToServer(ResultListener<AudioSyncRes> listener) {
        sendNextToServer(listener, false);
    }

    /**
     * Sends the head of the current queue without removing it. If the bean has a UI listener, that
     * listener gets the result instead of listener. With an empty queue nothing is sent and
     * listener is not called.
     */
    public void sendToServer(ResultListener<AudioSyncRes> listener) {
        synchronized (this) {
            if (!mRequestBean.isRequestEmpty()) {
                AudioSyncRequest request = new AudioSyncRequest(ToastUtils2.getAppContext());
                AudioSyncBean bean = mRequestBean.getRequestData().get(0);
                FileLogUtils.debug("AudioSyncHelper", "sendToServer " + JsonUtils.toJson(bean));
                if (bean.getUiDataListener() != null) {
                    request.setCallback(bean.getUiDataListener());
                } else {
                    request.setCallback(listener);
                }
                request.setSyncBean(bean);
                request.send();
            }

        }
    }

    /**
     * True when the second bean has the same set id, entity id and order as the first. The second
     * bean's three values are dereferenced, so they must be non-null.
     */
    public boolean wasContainSyncMobile(AudioSyncBean beanSyncMobile, AudioSyncBean beanSyncMobile1) {
        return beanSyncMobile1.getSetId().equals(beanSyncMobile.getSetId())
                && beanSyncMobile1.getEntityId().equals(beanSyncMobile.getEntityId())
                && beanSyncMobile1.getOrder().equals(beanSyncMobile.getOrder());
    }

    /**
     * When the current queue and PointHelper's wait list are both empty, it reports that syncing
     * is done through listener.onError with code 170009. When only points are waiting, nothing is
     * sent and no callback runs. Passing isCallBackDefault as true forces listener even when the
     * bean has its own UI listener.
     */
    public void sendNextToServer(ResultListener<AudioSyncRes> listener, boolean isCallBackDefault) {
        synchronized (this) {
            if (mRequestBean.isRequestEmpty()
                    && PointHelper.getInstance().getWaitSize() == 0) {
                listener.onError("170009", "同步分数完成");
                return;
            }
            if (!mRequestBean.isRequestEmpty()) {
                AudioSyncRequest request = new AudioSyncRequest(ToastUtils2.getAppContext());
                AudioSyncBean bean = mRequestBean.getRequestData().get(0);
                if (bean.getUiDataListener() != null && !isCallBackDefault) {
                    request.setCallback(bean.getUiDataListener());
                } else {
                    request.setCallback(listener);
                }
                request.setSyncBean(bean);
                FileLogUtils.debug("AudioSyncHelper", "sendNextToServer " + JsonUtils.toJson(bean));
                request.send();
            }

        }
    }

}
