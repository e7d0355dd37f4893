/*
 * Keeps course column data in memory, grouped by resourceId and keyed by a
 * resourceId_courseType_firstColumnId tag, with a JSON copy of each full response in DiskCache.
 * fetchSetList sends a SetListRequest. On success the response goes to AppPrefsUtils, then into
 * memory through cacheSetList, then to disk on a pool thread through saveSetList. On error
 * lockSetList falls back to the saved disk copy. getCourseColumn reads memory and loads from disk
 * on a miss, while peekCourseColumn and findSetMock read memory only. The score-sync handlers
 * patch the cached bean and rewrite the stored JSON.
 */
package com.zaltator.secondary.cache;

import android.content.Context;

import com.zaltator.secondary.listener.EventListener;
import com.zaltator.secondary.model.bean.AudioSyncRes;
import com.zaltator.secondary.model.bean.CourseColumnBean;
import com.zaltator.secondary.model.bean.ResourceHomeRes;
import com.zaltator.secondary.model.bean.SetListRes;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.resource.SetListRequest;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程列表缓存
 */
public class CourseCache {

    /**
     * Created lazily by getInstance; the private constructor leaves getInstance as the only way to
     * get it.
     */
    private static CourseCache instance;

    //Map<resourceId,ResourceHomeRes>
    private final Map<Integer,ResourceHomeRes> resourceHomeCache = new HashMap<>();

    //Map<resourceId,Map<resourceId_courseType_firstColumnId,CourseColumnBean>>
    private final Map<Integer,Map<String, CourseColumnBean>> courseColumnCache = new HashMap<>();

    private CourseCache() {
    }

    public static CourseCache getInstance() {
        if (instance==null) {
            instance = new CourseCache();
        }
        return instance;
    }

    /**
     * Memory is tried first. On a miss or a null entry it falls back to
     * AppPrefsUtils.getResourceHome, and that result is not stored in resourceHomeCache, so every
     * later miss goes back to AppPrefsUtils.
     */
    public ResourceHomeRes getResourceHome(int resourceId) {
        synchronized (resourceHomeCache) {
            ResourceHomeRes resourceHome = null;
            if (resourceHomeCache.containsKey(resourceId)) {
                resourceHome = resourceHomeCache.get(resourceId);
            }

            if (resourceHome==null) {
                resourceHome = AppPrefsUtils.getResourceHome(resourceId);
            }
            return resourceHome;
        }
    }

    /**
     *  从网络加载到缓存并且访问
     */
    public void fetchSetList(Context context, final int resourceId, final String courseType, final String firstColumnId, final EventListener listener) {
        SetListRequest setListRequest = new SetListRequest(context);
        setListRequest.setResourceId(resourceId);
        // For a courseType that StorageHelper.isType159 accepts, the request asks for two fixed
        // column ids from StorageHelper with showEmpty 1. Any other type asks for the given
        // firstColumnId with showEmpty 0. In both cases the memory and disk keys still use the
        // firstColumnId argument.
        if (StorageHelper.isType159(courseType)) {
            List<String> cIds = new ArrayList<>();
            cIds.add(StorageHelper.getTypeCode4());
            cIds.add(StorageHelper.getTypeCode9());
            setListRequest.setFirstColumnIds(cIds);
            setListRequest.setShowEmpty(1);
        }
        else {
            setListRequest.setFirstColumnId(firstColumnId);
            setListRequest.setShowEmpty(0);
        }
        // On success listener.onEvent is reached through cacheSetList, and on error through
        // lockSetList, so each outcome notifies the listener once.
        setListRequest.setCallback(new ResultListener<SetListRes>() {

            @Override
            public void onSuccess(SetListRes setListRes) {
                //save to disk
                AppPrefsUtils.fillSetListData(resourceId, courseType, setListRes);
                // The timestamp is keyed by firstColumnId as well, while AppPrefsUtils.fillSetListData
                // above takes only resourceId and courseType.
                AppPrefsUtils.setTimestamp(resourceId, courseType, firstColumnId, System.currentTimeMillis());
                //save to memory
                cacheSetList(resourceId, courseType, firstColumnId, setListRes, listener);
            }

            @Override
            public void onError(String code, String msg) {
                ToastUtils2.showShortToast(msg);
                // isLock is false here, so a tag already in memory is left as it is. Otherwise the
                // last saved disk copy is loaded into memory, so older data can still be shown.
                lockSetList(resourceId, courseType, firstColumnId, false, listener);
            }
        });
        setListRequest.send();
    }

    /**
     * Stores the courseType column of a fresh response under its tag and notifies the listener
     * while still holding the lock. It then records the engine area and, after the lock is
     * released, saves the whole response to disk.
     */
    private void cacheSetList(final int resourceId, String courseType, String firstColumnId, SetListRes setListRes, EventListener listener) {

        synchronized (courseColumnCache) {
            // A null response still notifies the listener but changes nothing in memory, in the
            // area preference or on disk.
            if (setListRes == null) {
                if (listener != null) {
                    listener.onEvent();
                }
                return;
            }

            final String tag = resourceId +"_"+ courseType +"_"+ firstColumnId;
            // When the resource is already held, a non-empty bean replaces the tag's entry, and an
            // empty bean removes the entry so stale data is not returned later.
            if (courseColumnCache.containsKey(resourceId)) {
                Map<String, CourseColumnBean> courseColumnMap = courseColumnCache.get(resourceId);
                CourseColumnBean courseColumnBean = setListRes.getCourseColumnBean(courseType);
                if (courseColumnMap==null || courseColumnBean.isDataEmpty()) {
                    if( courseColumnMap!=null) {
                        courseColumnMap.remove(tag);
                    }
                }
                else {
                    courseColumnMap.put(tag,courseColumnBean);
                }
            } else {
                // For a resource not yet held, the whole map is dropped first, so memory then
                // holds only this resource. If the bean is empty, the map stays empty.
                courseColumnCache.clear();
                CourseColumnBean courseColumnBean = setListRes.getCourseColumnBean(courseType);
                if (!courseColumnBean.isDataEmpty()) {
                    Map<String, CourseColumnBean> courseColumnMap = new HashMap<String, CourseColumnBean>();
                    courseColumnMap.put(tag,courseColumnBean);
                    courseColumnCache.put(resourceId, courseColumnMap);
                }
            }
            if (listener != null) {
                listener.onEvent();
            }

            AppPrefsUtils.setResArea(""+resourceId, setListRes.getEngineArea());
        }

        // This runs outside the synchronized block, and the write itself happens later on a pool
        // thread.
        saveSetList(resourceId, courseType, firstColumnId, setListRes);
    }

    /**
     * Serializes the full response, not only one column, and writes it under buildDiskKey on a
     * ThreadPoolManager cached thread. The caller does not wait for the write to finish.
     */
    private void saveSetList(final int resourceId, final String courseType, final String firstColumnId, final SetListRes setListRes) {
        ThreadPoolManager.executeCached(new Runnable() {
            @Override
            public void run() {
                String key = buildDiskKey(resourceId, courseType, firstColumnId);
                DiskCache.getInstance().putString(key, JsonUtils.toJson(setListRes));
            }
        });
    }

    /**
     * Fallback used when a fetch fails. If the tag is in memory, it only marks that bean locked
     * when isLock is true. Otherwise it loads the disk copy, locks it when asked and caches a
     * non-empty column bean. The listener is notified even when nothing is found on disk.
     */
    private void lockSetList(int resourceId, String courseType, String firstColumnId, boolean isLock, EventListener listener) {
        synchronized (courseColumnCache) {
            final String tag = resourceId + "_" + courseType + "_" + firstColumnId;
            if (courseColumnCache.containsKey(resourceId) && courseColumnCache.get(resourceId).containsKey(tag)) {
                if (isLock) {
                    CourseColumnBean courseColumnBean = courseColumnCache.get(resourceId).get(tag);
                    if (courseColumnBean!=null) {
                        courseColumnBean.setLock();
                    }
                }
            }
            else {
                //如果没加载缓存，需要从磁盘先读取一下
                if (!courseColumnCache.containsKey(resourceId)) {
                    // Memory is switched to this resource before the disk read, in the same way as
                    // in cacheSetList.
                    courseColumnCache.clear();
                }
                SetListRes setListRes = loadSetList(resourceId, courseType, firstColumnId);
                if (setListRes != null) {
                    if (isLock) {
                        setListRes.setLock();
                        // The engine area is recorded here only on the locked path.
                        AppPrefsUtils.setResArea(""+resourceId, setListRes.getEngineArea());
                    }
                    CourseColumnBean courseColumnBean = setListRes.getCourseColumnBean(courseType);
                    if (!courseColumnBean.isDataEmpty()) {
                        if (courseColumnCache.containsKey(resourceId)) {
                            Map<String, CourseColumnBean> courseColumnMap = courseColumnCache.get(resourceId);
                            courseColumnMap.put(tag, courseColumnBean);
                        } else {
                            Map<String, CourseColumnBean> courseColumnMap = new HashMap<String, CourseColumnBean>();
                            courseColumnMap.put(tag, courseColumnBean);
                            courseColumnCache.put(resourceId, courseColumnMap);
                        }
                    }
                }
            }
            if (listener != null) {
                listener.onEvent();
            }
        }
    }

    /**
     * The user phone from AppPrefsUtils is part of the key, so each signed-in user has separate
     * disk copies. For example, 12, A and 7 give <phone>_k_course_res_data_last1_12_A_7.
     */
    private String buildDiskKey(int resourceId, String courseType, String firstColumnId) {
        String phone = AppPrefsUtils.getUserPhone();
        //phone_k_course_res_data_last1_resourceId_@courseType_@firstColumnId
        return phone + "_k_course_res_data_last1_" + resourceId + "_" + courseType + "_" + firstColumnId;
    }

    /**
     * Reads and parses on the calling thread, which holds the courseColumnCache lock when called
     * from getCourseColumn or lockSetList. Callers check the result for null before using it.
     */
    private SetListRes loadSetList(int resourceId, String courseType, String firstColumnId) {

        String key = buildDiskKey(resourceId, courseType, firstColumnId);
        String json = DiskCache.getInstance().getAsString(key);
        return JsonUtils.fromJson(json, SetListRes.class);
    }

    /**
     * Looks only in memory: it returns null on a miss and never reads disk, unlike
     * getCourseColumn.
     */
    public CourseColumnBean peekCourseColumn(int resourceId, String courseType, String firstColumnId) {
        synchronized (courseColumnCache) {
            final String tag = resourceId + "_" + courseType + "_" + firstColumnId;
            CourseColumnBean courseColumnBean = null;
            if (courseColumnCache.containsKey(resourceId) && courseColumnCache.get(resourceId).containsKey(tag)) {
                courseColumnBean = courseColumnCache.get(resourceId).get(tag);
            }
            return courseColumnBean;
        }
    }

    /**
     * Returns the memory entry, or on a miss the column from the disk copy. A bean read from disk
     * is returned even when its data is empty, but only a non-empty one is cached.
     */
    public CourseColumnBean getCourseColumn(int resourceId, String courseType, String firstColumnId) {

        synchronized (courseColumnCache) {
            final String tag = resourceId + "_" + courseType + "_" + firstColumnId;
            CourseColumnBean courseColumnBean = null;
            if (courseColumnCache.containsKey(resourceId) && courseColumnCache.get(resourceId).containsKey(tag)) {
                courseColumnBean = courseColumnCache.get(resourceId).get(tag);
            } else {
                SetListRes setListRes = loadSetList(resourceId, courseType, firstColumnId);
                if (setListRes != null) {
                    courseColumnBean = setListRes.getCourseColumnBean(courseType);
                }
                if (courseColumnBean != null && !courseColumnBean.isDataEmpty()) {
                    // Unlike cacheSetList, this adds a non-empty bean for a resource that is not
                    // yet held without first clearing the other resources.
                    if (courseColumnCache.containsKey(resourceId)) {
                        Map<String, CourseColumnBean> courseColumnMap = courseColumnCache.get(resourceId);
                        courseColumnMap.put(tag, courseColumnBean);
                    } else {
                        final Map<String, CourseColumnBean> courseColumnMap = new HashMap<String, CourseColumnBean>();
                        courseColumnMap.put(tag, courseColumnBean);
                        courseColumnCache.put(resourceId, courseColumnMap);
                    }
                } else {
                    // Empty or absent data removes any stale entry for the tag. If the resource
                    // was not held at all, the whole map is cleared.
                    if (courseColumnCache.containsKey(resourceId)) {
                        Map<String, CourseColumnBean> courseColumnMap = courseColumnCache.get(resourceId);
                        courseColumnMap.remove(tag);
                    } else {
                        courseColumnCache.clear();
                    }
                }
            }
            return courseColumnBean;
        }
    }

    /**
     * Applies a synced score for one paper to the cached bean and to the stored disk copy. Events
     * that carry a homeworkId or a mistakeId are ignored.
     */
    public void onSyncScoreFinished(SyncScoreFinishedEvent event) {
        synchronized (courseColumnCache) {
            if (event == null || event.getSyncRes() == null) {
                return;
            }
            FileLogUtils.debug("EcardCacheData","SyncScoreFinishedEvent = " + JsonUtils.toJson(event));
            if (!StorageHelper.isEmpty((Object) event.getHomeworkId())) {
                return;
            }
            if (!StorageHelper.isEmpty((Object) event.getMistakeId())) {
                return;
            }

            // The resourceId comes from AppPrefsUtils's current resource, not from the event, so
            // the event must belong to that resource.
            final int resourceId = AppPrefsUtils.getResourceIdOrDefault();
            final String mPaperId = event.getPaperId();
            final String courseType = event.getCourseType();
            final String firstColumnId = event.getFirstColumnId();
            final String tag = resourceId + "_" + courseType + "_" + firstColumnId;
            final AudioSyncRes syncRes = event.getSyncRes();
            if (courseColumnCache.containsKey(resourceId) && courseColumnCache.get(resourceId).containsKey(tag)) {
                CourseColumnBean courseColumnBean = courseColumnCache.get(resourceId).get(tag);
                if (courseColumnBean != null) {
                    AppPrefsUtils.syncSetScore(courseColumnBean.getSetMockData(), mPaperId, syncRes);
                }
            }
            // The disk copy is patched on a pool thread. The JSON is reloaded and the three lists
            // are tried in order, and the file is rewritten only if one reports a change. Because
            // || short-circuits, once getData matches, the other two lists are not touched.
            ThreadPoolManager.executeCached(new Runnable() {
                @Override
                public void run() {
                    SetListRes setListRes = loadSetList(resourceId, courseType, firstColumnId);
                    if (setListRes != null && (AppPrefsUtils.syncSetScore(setListRes.getData(), mPaperId, syncRes)
                            || AppPrefsUtils.syncSetScore(setListRes.getCompositionData(), mPaperId, syncRes)
                            || AppPrefsUtils.syncSetScore(setListRes.getRwData(), mPaperId, syncRes))) {
                        saveSetList(resourceId, courseType, firstColumnId, setListRes);
                    }
                }
            });
        }
    }

    /**
     * Clears a paper's score in memory and on disk in the same way as onSyncScoreFinished. Here
     * only homeworkId events are skipped, mistakeId is not checked, and no syncRes is needed.
     */
    public void onSyncClearScore(SyncClearScoreEvent event) {
        synchronized (courseColumnCache) {
            if (event == null) {
                return;
            }
            FileLogUtils.debug("EcardCacheData","SyncClearScoreEvent = " + JsonUtils.toJson(event));
            if (!StorageHelper.isEmpty((Object) event.getHomeworkId())) {
                return;
            }

            final int resourceId = AppPrefsUtils.getResourceIdOrDefault();
            final String mPaperId = event.getPaperId();
            final String courseType = event.getCourseType();
            final String firstColumnId = event.getFirstColumnId();
            final String tag = resourceId + "_" + courseType + "_" + firstColumnId;
            if (courseColumnCache.containsKey(resourceId) && courseColumnCache.get(resourceId).containsKey(tag)) {
                CourseColumnBean courseColumnBean = courseColumnCache.get(resourceId).get(tag);
                if (courseColumnBean != null) {
                    AppPrefsUtils.clearSetScore(courseColumnBean.getSetMockData(), mPaperId);
                }
            }

            // The same short-circuit applies: the first list that reports a clear stops the search
            // and triggers the rewrite.
            ThreadPoolManager.executeCached(new Runnable() {
                @Override
                public void run() {
                    SetListRes setListRes = loadSetList(resourceId, courseType, firstColumnId);
                    if (setListRes != null && (AppPrefsUtils.clearSetScore(setListRes.getData(), mPaperId)
                            || AppPrefsUtils.clearSetScore(setListRes.getCompositionData(), mPaperId)
                            || AppPrefsUtils.clearSetScore(setListRes.getRwData(), mPaperId))) {
                        saveSetList(resourceId, courseType, firstColumnId, setListRes);
                    }
                }
            });
        }
    }

    /**
     * Searches only the in-memory column (through peekCourseColumn) for the set whose id matches
     * mPaperId by StorageHelper.isEquals. It returns the first match, or null when the column is
     * not cached, has no sets or has no matching id.
     */
    public SetMockBean findSetMock(String mPaperId,int resourceId, String courseType, String firstColumnId) {
        CourseColumnBean courseColumnBean = peekCourseColumn(resourceId, courseType, firstColumnId);
        if (courseColumnBean!=null && courseColumnBean.getSetMockData().size()>0) {
            for (SetMockBean setMockBean : courseColumnBean.getSetMockData()) {
                if (StorageHelper.isEquals(mPaperId, setMockBean.getId())) {
                    return setMockBean;
                }
            }
        }
        return null;
    }
}
