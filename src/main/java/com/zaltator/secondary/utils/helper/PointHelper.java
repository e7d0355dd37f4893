/*
 * Tracks scored points awaiting sync in two in-memory lists, wait and error, both guarded by the
 * waitList lock, and mirrors each list to DiskCache. Points move between the lists through
 * addWaitPoint, addErrorPoint and moveErrorToWait, while savePoint drops a point from both. Stored
 * lists are keyed by mistake id, else work id, else paper id. Saves take these ids from the
 * changed bean and loads take them from the arguments, so loadPoints or an init method needs the
 * same ids to read saved data back. Writes run on a pool thread.
 */
package com.zaltator.secondary.utils.helper;

import com.zaltator.secondary.cache.DiskCache;
import com.zaltator.secondary.model.bean.PaperPointBean;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ThreadPoolManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PointHelper {
    /**
     * Declared volatile, so the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile PointHelper instance;
    private final List<PaperPointBean> waitList = new ArrayList<>();
    /**
     * Guarded by the waitList lock, not by its own.
     */
    private final List<PaperPointBean> errorList = new ArrayList<>();

    /**
     * Loads the lists stored under the key built from three empty ids.
     */
    public PointHelper() {
        reset();
    }

    public static PointHelper getInstance() {
        if (instance == null) {
            synchronized (PointHelper.class) {
                if (instance == null) {
                    instance = new PointHelper();
                }
            }
        }
        return instance;
    }

    public void initByPaperId(String paperId) {
        loadPoints(paperId, "", "");
    }

    public void initByWorkId(String workId) {
        loadPoints("", workId, "");
    }

    /**
     * Removes the point, matched by pointSeqId, from both lists. Each list is saved when the point
     * was in it or when the list is empty; otherwise its stored copy is left as is. Beans rejected
     * by isInvalid are ignored.
     */
    public void savePoint(PaperPointBean bean) {
        if (isInvalid(bean)) {
            return;
        }
        String pointSeqId = bean.getPointSeqId();
        synchronized (waitList) {
            if (removeFromList(pointSeqId, waitList) || waitList.size() == 0) {
                persistList(bean, waitList, false);
            }
            if (removeFromList(pointSeqId, errorList) || errorList.size() == 0) {
                persistList(bean, errorList, true);
            }
        }
    }

    /**
     * Counts under the lock and logs the entity order of each waiting point. The count equals the
     * wait list's size.
     */
    public int getWaitSize() {
        synchronized (waitList) {
            StringBuilder log = new StringBuilder();
            int size = 0;
            for (PaperPointBean bean : waitList) {
                log.append(bean.getEntityOrder()).append(" , ");
                size++;
            }
            if (size > 0) {
                log("getPointWaitSize size = " + size + " , [ " + log + " ]");
            } else {
                log("getPointWaitSize size = 0");
            }
            return size;
        }
    }

    /**
     * Each size is read under its own hold of the lock, so the result is not one atomic snapshot.
     */
    public boolean hasPendingPoints() {
        return (getWaitSize() > 0) || (getErrorSize() > 0);
    }

    public void reset() {
        loadPoints("", "", "");
    }

    /**
     * Appends every error point to the end of the wait list, keeping their order. Nothing is
     * persisted here, so the stored lists keep the old split until the next save.
     */
    public void moveErrorToWait() {
        synchronized (waitList) {
            while (errorList.size() > 0) {
                PaperPointBean errorItem = errorList.get(0);
                waitList.add(errorItem);
                errorList.remove(errorItem);
            }
        }
    }

    /**
     * The key comes from the bean's set id, work id and mistake id, not from the ids the lists
     * were loaded with.
     */
    private void persistList(PaperPointBean bean, List<PaperPointBean> list, boolean isError) {
        if (bean == null) {
            return;
        }
        saveLocalPoints(bean.getSetId(), bean.getWorkId(), bean.getMistakeId(), list, isError);
    }

    /**
     * A stored value that parses to null gives an empty list, so callers never receive null.
     */
    private List<PaperPointBean> loadLocalPoints(String paperId, String workId, String mistakeId, boolean isError) {
        String k = buildKeyWithType(paperId, workId, mistakeId, isError);
        log("getLocalPointData k = " + k);
        List<PaperPointBean> tmp = JsonUtils.fromJsonList(DiskCache.getInstance().getAsString(k), new TypeToken<List<PaperPointBean>>() {
        }.getType());
        if (tmp == null) {
            tmp = new ArrayList<>();
        }
        return tmp;
    }

    /**
     * The write runs later on a pool thread and serialises a copy of the list taken at this
     * call.
     */
    private void saveLocalPoints(String paperId, String workId, String mistakeId, List<PaperPointBean> list, boolean isError) {
        String k = buildKeyWithType(paperId, workId, mistakeId, isError);
        log("setLocalPointData k = " + k + " , size = " + (list == null ? 0 : list.size()));
        List<PaperPointBean> copy = list == null ? null : new ArrayList<>(list);
        ThreadPoolManager.executeCached(() -> DiskCache.getInstance().putString(k, JsonUtils.toJson(copy)));
    }


    /**
     * Example: mistake id "m1" gives k_save_point_wait_data_mistakeId_m1 for the wait list. With
     * only work id "w2", the error key is k_save_point_error_data__workId_w2.
     */
    private String buildKeyWithType(String paperId, String workId, String mistakeId, boolean isError) {
        String typeKey = isError ? "k_save_point_error_data" : "k_save_point_wait_data";
        return typeKey + "_" + buildPointKey(paperId, workId, mistakeId);
    }

    /**
     * Moves the point into the error list. It is appended if no entry has its pointSeqId and is
     * removed from the wait list; each list is saved when it changed or is empty.
     */
    public void addErrorPoint(PaperPointBean bean) {
        if (isInvalid(bean)) {
            return;
        }
        synchronized (waitList) {
            String pointSeqId = bean.getPointSeqId();
            boolean shouldResave = !containsPoint(pointSeqId, errorList);
            if (shouldResave) {
                errorList.add(bean);
            }
            if (shouldResave || errorList.size() == 0) {
                persistList(bean, errorList, true);
            }
            boolean waitChanged = removeFromList(pointSeqId, waitList);
            if (waitChanged || waitList.size() == 0) {
                persistList(bean, waitList, false);
            }
        }
    }

    /**
     * Clears both lists and queues writes of the empty lists under the key for the given ids.
     * Lists stored under other keys are untouched.
     */
    public void clearPoints(String paperId, String workId, String mistakeId) {
        log("clear paperId = " + paperId + " , workId = " + workId + " , mistakeId = " + mistakeId);
        synchronized (waitList) {
            waitList.clear();
            errorList.clear();
            saveLocalPoints(paperId, workId, mistakeId, waitList, false);
            saveLocalPoints(paperId, workId, mistakeId, errorList, true);
        }
    }

    /**
     * Replaces both lists with what is stored under the key built from these ids, without merging
     * the current contents.
     */
    public void loadPoints(String paperId, String workId, String mistakeId) {
        log("initData paperId = " + paperId + " , workId = " + workId + " , mistakeId = " + mistakeId);
        synchronized (waitList) {
            waitList.clear();
            errorList.clear();
            waitList.addAll(loadLocalPoints(paperId, workId, mistakeId, false));
            errorList.addAll(loadLocalPoints(paperId, workId, mistakeId, true));
        }
    }

    /**
     * Mistake id wins over work id, which wins over paper id; an id counts as absent when
     * StorageHelper.isEmpty is true. Example: ("p1", "w1", "") gives _workId_w1.
     */
    public String buildPointKey(String paperId, String workId, String mistakeId) {
        String key;
        if (!isEmptyId(mistakeId)) {
            key = "mistakeId_" + mistakeId;
        } else {
            if (!isEmptyId(workId)) {
                key = "_workId_" + workId;
            } else {
                key = "paperId_" + paperId;
            }
        }
        return key;
    }

    /**
     * Removes only the first matching entry and returns at once, so the for-each loop never goes
     * on over a list it has just changed.
     */
    public boolean removeFromList(String pointSeqId, List<PaperPointBean> paperPointBeans) {
        for (PaperPointBean bean : paperPointBeans) {
            if (isSameId(bean.getPointSeqId(), pointSeqId)) {
                paperPointBeans.remove(bean);
                return true;
            }
        }
        return false;
    }

    public int getErrorSize() {
        synchronized (waitList) {
            StringBuilder log = new StringBuilder();
            int size = 0;
            for (PaperPointBean bean : errorList) {
                log.append(bean.getEntityOrder()).append(" , ");
                size++;
            }
            if (size > 0) {
                log("getPointErrorSize size = " + size + " , [ " + log + " ]");
            } else {
                log("getPointErrorSize size = 0");
            }
            return size;
        }
    }

    /**
     * Mirrors addErrorPoint: appends the point to the wait list if its pointSeqId is not there yet
     * and removes it from the error list.
     */
    public void addWaitPoint(PaperPointBean bean) {
        if (isInvalid(bean)) {
            return;
        }
        synchronized (waitList) {
            String pointSeqId = bean.getPointSeqId();
            boolean shouldResave = !containsPoint(pointSeqId, waitList);
            if (shouldResave) {
                waitList.add(bean);
            }
            if (shouldResave || waitList.size() == 0) {
                persistList(bean, waitList, false);
            }
            boolean errorChanged = removeFromList(pointSeqId, errorList);
            if (errorChanged || errorList.size() == 0) {
                persistList(bean, errorList, true);
            }
        }
    }

    /**
     * Invalid means null, or a course type that is neither in either group nor type 5. The add and
     * save methods ignore such beans.
     */
    public boolean isInvalid(PaperPointBean bean) {
        if (bean == null) {
            return true;
        }
        String courseType = bean.getCourseType();
        return !StorageHelper.isTypeInEitherGroup(courseType) && !StorageHelper.isType5(courseType);
    }

    public void log(String msg) {
        FileLogUtils.debug("PointHelper", msg);
    }

    public boolean containsPoint(String pointSeqId, List<PaperPointBean> list) {
        for (PaperPointBean bean : list) {
            if (isSameId(bean.getPointSeqId(), pointSeqId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSameId(String bean, String pointSeqId) {
        return StorageHelper.isEquals(bean, pointSeqId);
    }

    /**
     * Clears memory only. The stored lists remain, so a later load restores them.
     */
    public void clearAll() {
        synchronized (waitList) {
            waitList.clear();
            errorList.clear();
        }
    }

    public boolean isEmptyId(String mistakeId) {
        return StorageHelper.isEmpty((Object) mistakeId);
    }

    /**
     * Returns the first waiting point without removing it, or null when the list is empty.
     */
    public PaperPointBean peekWaitPoint() {
        synchronized (waitList) {
            if (waitList.size() > 0) {
                return waitList.get(0);
            }
            return null;
        }
    }
}
