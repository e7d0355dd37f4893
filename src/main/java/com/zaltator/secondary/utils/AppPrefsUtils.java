/*
 * Stores app settings and per-user, per-class state as entries in SettingsStore, and stores JSON
 * or plain strings in DiskCache. It also reshapes cached homework, paper and set-list data for the
 * screens. Most keys join a fixed prefix with the logged-in user's phone from EtsManager and the
 * current ecard parent id. saveStudyResource writes that parent id, so the per-class getters
 * return the new class's data only after it has run. saveSystemConfig splits a server config into
 * separate entries, which the readers return later, falling back to defaults when nothing was
 * saved.
 */
package com.zaltator.secondary.utils;

import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.CourseCache;
import com.zaltator.secondary.cache.DiskCache;
import com.zaltator.secondary.model.bean.AudioSyncRes;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.HomeworkListRes;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.ResourceHomeRes;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SetListRes;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.bean.SetScoreBean;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.model.bean.SystemConfigBean;
import com.zaltator.secondary.model.bean.SystemScoreResDesBean;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.model.user.UserLoginInfo;
import com.zaltator.secondary.utils.homework.HomeworkEndAscComparator;
import com.zaltator.secondary.utils.homework.HomeworkEndDescComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppPrefsUtils {
    /**
     * Caches the clamped accept/reject score between calls. A value of 0 (the static default, or a
     * saved 0) counts as not loaded, so getAcceptRejectScore falls through to the store again.
     */
    private static float acceptRejectScoreCache;

    public static boolean isHomeworkShowRank() {
        // Only a stored 1 shows the rank. Any other value, or no saved config, returns false.
        int config = SettingsStore.getInt("sp_config_homework_show_rank", 0);
        return config == 1;
    }

    private static void setHomeworkShowRank(int config) {
        SettingsStore.putInt("sp_config_homework_show_rank", config);
    }

    private static void setHomeworkRankRate(int config) {
        SettingsStore.putInt("sp_config_homework_rank_rate",
                config);
    }

    public static int getHomeworkRankRate() {
        return SettingsStore.getInt("sp_config_homework_rank_rate",
                0);
    }

    private static void setShowStandardScore(int config) {
        SettingsStore.putInt("sp_config_show_standard_score", config);
    }

    public static boolean isShowStandardScore() {
        int config = SettingsStore.getInt("sp_config_show_standard_score", 0);
        // Unlike the rank flag, any non-zero value turns this on.
        return config != 0;
    }

    public static boolean isMobileSupportMockHomework() {
        return SettingsStore.getBoolean("sp_config_mobile_support_mock_homework", false);
    }

    private static void setMobileSupportMockHomework(String config) {
        // Only the exact text "1" stores true. Null, "0" or "true" all store false, because equals
        // is called on the literal.
        SettingsStore.putBoolean("sp_config_mobile_support_mock_homework",
                "1".equals(config));
    }

    public static boolean isAiCloudChannelEnabled() {
        // The default of 2 means the channel counts as enabled until a config with some other
        // value has been saved.
        return SettingsStore.getInt("sp_config_aicloud_channel",
                2) ==
                2;
    }

    private static void setAiCloudChannel(int strType) {
        SettingsStore.putInt("sp_config_aicloud_channel",
                strType);
    }

    private static void setAiCloudCompressType(int strType) {
        FileLogUtils.debug("EtsUtils", "setConfigAiCloudCompressType type " + strType);
        SettingsStore.putInt("sp_config_aicloud_compress_type",
                strType);
    }

    public static String getAiCloudCompressType() {
        // With the default 2, or any value other than 1, the method falls to the "raw" branch. So
        // only an explicit 1 from the config selects the speex format string.
        int type = SettingsStore.getInt("sp_config_aicloud_compress_type",
                2);
        FileLogUtils.debug("EtsUtils", "getAiCloudCompressType type " + type);
        if (type == 1) {
            return "speex-wb;7";
        } else {
            return "raw";
        }
    }

    private static void setMobileAcceptRejectScore(float config) {
        // An out-of-range value is replaced by the upper bound, not clamped to the nearer edge.
        // For example, -1 and 7 both become 5.0. The cache is updated together with the store so
        // the getter sees the new value without a read.
        if (config < 0.0F ||
                config > 5.0F) {
            config = 5.0F;
        }
        acceptRejectScoreCache = config;
        SettingsStore.putFloat("sp_config_accept_reject_score", config);
    }

    public static float getAcceptRejectScore() {
        // The cache is returned only when it is in (0, 5]. A cached 0 is treated as empty and
        // re-read from the store each call.
        if (acceptRejectScoreCache > 0.0F &&
                acceptRejectScoreCache <= 5.0F) {
            return acceptRejectScoreCache;
        }
        float config = SettingsStore.getFloat("sp_config_accept_reject_score",
                5.0F);
        // The same clamp as the setter is applied, in case the store holds a value written without
        // it.
        if (config < 0.0F || config > 5.0F) {
            config = 5.0F;
        }
        acceptRejectScoreCache = config;
        return config;
    }

    public static void saveSystemConfig(SystemConfigBean config) {
        // A null config leaves every existing setting untouched.
        if (null != config) {
            setHomeworkShowRank(config.getHomeworkShowRank());
            setHomeworkRankRate(config.getHomeworkRankRate());
            setShowStandardScore(config.getShowStandardScore());
            setMobileSupportMockHomework(config.getMobileSupportMockHomework());
            // Runs before the loop because every per-resource and per-category key from
            // scoreDesKey starts with this prefix. Clearing first drops resources missing from the
            // new config back to the readers' default 0. Clearing after the loop would wipe the
            // values just written.
            SettingsStore.clearByPrefix("sp_config_res_score_des");
            List<SystemScoreResDesBean> scoreDesData = config.getSystemScoreResDesBeanData();
            if (scoreDesData != null) {
                for (SystemScoreResDesBean resDesBean : scoreDesData) {
                    // Entries without a resource id are skipped, because their keys would collide
                    // on the bare prefix.
                    if (StorageHelper.isEmpty(resDesBean.getRes_id())) {
                        continue;
                    }
                    setResScoreDes(resDesBean.getRes_id(), resDesBean.getScore_des());
                    for (SystemScoreResDesBean.SystemScoreResDetailBean scoreDetail : resDesBean.getDetail()) {
                        // Each category gets two entries under the resource key: the score itself
                        // and a "_change" value. getCategoryScore and getCategoryScoreChange read
                        // them back.
                        saveCategoryScore(resDesBean.getRes_id(), scoreDetail.getCategory(),
                                scoreDetail.getScore_des());
                        setCategoryScoreChange(resDesBean.getRes_id(), scoreDetail.getCategory(),
                                scoreDetail.getChange());
                    }
                }
            }
            // The text score is parsed with toFloatSafe and then clamped by the setter, so the
            // cache is refreshed here too.
            setMobileAcceptRejectScore(StorageHelper.toFloatSafe(config.getMobileAcceptRejectScore()));
            setAiCloudCompressType(config.getAiCloudAudioCompressType());
            setAiCloudChannel(config.getAiCloudChannel());
        }
    }

    private static void setResScoreDes(String resId, float scoreDes) {
        SettingsStore.putFloat(scoreDesKey(resId), scoreDes);
    }

    public static float getResScoreDes(String resId) {
        return SettingsStore.getFloat(scoreDesKey(resId), 0);
    }

    private static String scoreDesKey(String resId) {
        // For resource "12" the key is "sp_config_res_score_des_12". Category keys append "_" plus
        // the category, and change keys append "_change" after that.
        return "sp_config_res_score_des_" + resId;
    }

    private static void saveCategoryScore(String resId, String category, float scoreDes) {
        SettingsStore.putFloat(scoreDesKey(resId) + "_" + category, scoreDes);
    }

    private static void setCategoryScoreChange(String resId, String category, float scoreDes) {
        SettingsStore.putFloat(scoreDesKey(resId) + "_" + category + "_change", scoreDes);
    }

    public static float getCategoryScore(String resId, String category) {
        return SettingsStore.getFloat(scoreDesKey(resId) + "_" + category, 0);
    }

    public static float getCategoryScoreChange(String resId, String category) {
        return SettingsStore.getFloat(scoreDesKey(resId) + "_" + category + "_change", 0);
    }

    private static void setRateScale(int resId, int resId1) {
        // Keyed by the int id, so the string form produced here, such as "sp_rate_scale_12", is
        // the same key isRateScaleEnabled builds from the string "12".
        SettingsStore.putInt("sp_rate_scale_" +
                resId, resId1);
    }

    public static boolean isRateScaleEnabled(String resId) {
        int rateScale = SettingsStore.getInt("sp_rate_scale_" +
                resId, 0);
        // Only a stored 1 enables scaling. A missing key reads as 0 and returns false.
        if (rateScale == 1) {
            return true;
        }
        return false;
    }

    public static void saveStudyResource(StudyResourceBean studyResourceBean) {
        if (null == studyResourceBean) {
            return;
        }
        // The resource id is stored under the user's phone, so each account on the device keeps
        // its own current resource.
        setResourceId(studyResourceBean.getmResId());

        // This must precede setTeacherAvatar, which builds its key from getEcardParentId rather
        // than from a parameter. Moving it later would file the avatar under the previous class.
        setEcardParentId(studyResourceBean.getParentId());

        setSchoolName(studyResourceBean.getParentId(), studyResourceBean.getSchoolName());

        setTeacherName(studyResourceBean.getParentId(), studyResourceBean.getmTeacherName());

        setGradeClassName(studyResourceBean.getParentId(), studyResourceBean.getGradeClassName());

        setTeacherAdded(studyResourceBean.getParentId(), studyResourceBean.isBindTeacher());

        setTeacherAvatar(studyResourceBean.getTeacher_cover());

        setOldClassAdded(studyResourceBean.getParentId(), studyResourceBean.isAddOldClass());

        setRateScale(studyResourceBean.getmResId(), studyResourceBean.getRateScale());

        // Clears the entries under the ecard-home prefix. This includes every timestampKey entry,
        // so isTimeExpired reports true afterwards and the home data is refetched.
        SettingsStore.clearByPrefix(getEcardHomeResKey());
    }

    public static int getResourceId(final int def) {

        // The phone suffix makes this per account. getResourceIdOrDefault passes -1, so callers
        // can tell "never saved" from a real id.
        return SettingsStore.getInt("key_resource_id" + getUserPhone(), def);
    }

    private static void setResourceId(int strResourceId) {

        SettingsStore.putInt("key_resource_id" + getUserPhone(), strResourceId);
    }

    public static int getResourceIdOrDefault() {
        return getResourceId(-1);
    }

    public static String getResEngineType(String resId) {
        // An empty id, or the "-1" sentinel that getResourceIdOrDefault yields when nothing is
        // saved, returns "" without touching the store.
        if (!TextUtils.isEmpty(resId) && !"-1".equals(resId)) {
            return SettingsStore.getString("key_resource_engine_type_" + resId, "");
        }
        return "";
    }

    public static String getEcardParentId() {
        // A single device-wide entry, not keyed by phone. Every "current" getter below builds its
        // key from this value.
        return SettingsStore.getString("key_resource_ecard_parent_id", "");

    }

    private static void setEcardParentId(String resourceId) {
        SettingsStore.putString("key_resource_ecard_parent_id", resourceId);
    }

    private static void setTeacherAvatar(String avatar) {
        // No parent id parameter: the key uses whatever parent id is stored at call time.
        SettingsStore.putString("key_teacher_avatar" + getEcardParentId(), avatar);
    }

    public static String getTeacherAvatar() {
        return SettingsStore.getString("key_teacher_avatar" + getEcardParentId(), "");
    }

    public static String getCurrentGradeClassName() {
        return getGradeClassName(getEcardParentId());
    }

    private static String getGradeClassName(String parentId) {

        return SettingsStore.getString(gradeClassNameKey(parentId), "");
    }

    public static void setGradeClassName(String parentId, String resourceId) {
        // The concatenation with "" stores the argument as a string.
        SettingsStore.putString(gradeClassNameKey(parentId), "" + resourceId);
    }

    private static String gradeClassNameKey(String parentId) {
        // For parent "p1" and phone "138" the key is "key_resource_grade_class_name_p1_138".
        return "key_resource_grade_class_name_" + parentId + "_" + getUserPhone();
    }

    public static String getResArea(String strResId) {
        return SettingsStore.getStringDefault(
                "key_res_area" + strResId + getUserPhone());

    }

    public static void setResArea(String strResId, String resArea) {

        SettingsStore.putString("key_res_area" + strResId + getUserPhone(), resArea);
    }

    public static String getCurrentSchoolName() {
        return getSchoolName(getEcardParentId());
    }

    public static String getSchoolName(String parentId) {
        // The key matches the one setSchoolName builds from the same parent id and phone.
        return SettingsStore.getString("key_resource_schoolname_" +
                parentId + "_" + getUserPhone(), "");
    }

    public static void setSchoolName(String parentId, String resourceId) {
        SettingsStore.putString("key_resource_schoolname_" + parentId + "_"
                + getUserPhone(), "" + resourceId);
    }

    public static String getCurrentTeacherName() {
        return getTeacherName(getEcardParentId());
    }

    private static String getTeacherName(String parentId) {
        return SettingsStore.getString("key_resource_teachername_" +
                parentId + "_" + getUserPhone(), "");
    }

    public static void setTeacherName(String parentId, String resourceId) {

        SettingsStore.putString("key_resource_teachername_" + parentId + "_" +
                getUserPhone(), "" + resourceId);
    }

    private static String workPointCacheKey(String workId) {
        // Keyed by user phone and work id, so points cached by one account are not popped by
        // another.
        return "cache_work_point_2_local_" + getUserPhone() + "_" + workId;
    }

    public static String popCachedWorkPoint(String workId) {
        // Reads and then deletes the entry, so the cached point is handed out only once. A second
        // call sees the removed key.
        String workKey = workPointCacheKey(workId);
        String point = DiskCache.getInstance().getAsString(workKey);
        DiskCache.getInstance().remove(workKey);
        return point;
    }

    public static void setWorkPointCache(String workId, String point) {
        DiskCache.getInstance().putString(workPointCacheKey(workId), "" + point);
    }

    public static void setPointFinishedEventData(String id, String subId, String data) {
        // A null subId becomes an empty segment, so (id, null) and (id, "") share a key.
        SettingsStore.putString("key_point_finished_event_data_key_" + id + "_" + (subId == null ? "" : subId),
                data);
    }

    public static String getCurrentWorkTitle() {
        String name = getCurrentSchoolName();
        // An empty school name returns "" even when a teacher name is stored.
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        if (!TextUtils.isEmpty(name)) {
            // Names over ten characters keep their first ten and get "..." appended. For example,
            // a 12-character name becomes 10 characters plus the dots, 13 in all.
            if (name.length() > 10) {
                name = name.substring(0, 10) + "...";
            }
        }

        String teaName = getCurrentTeacherName();

        if (TextUtils.isEmpty(teaName)) {
            return name;
        } else {

            // For school "ABC" and teacher "Li", this yields "ABC | Li" followed by the fixed
            // suffix.
            return name + " | " + teaName + "老师";

        }

    }

    public static void setServerDateTime(long serverCompareTime) {

        SettingsStore.putLong("key_server_date_time", serverCompareTime);
    }

    public static int getDownloadCount(String resId) {
        return SettingsStore.getInt("sp_download_count_" + resId, 0);
    }

    public static void setDownloadCount(String strResId, int resId) {
        SettingsStore.putInt("sp_download_count_" + strResId, resId);
    }

    public static void setLearnFlushData(boolean config) {
        SettingsStore.putBoolean("tab_learn_flush_data", config);
    }

    public static boolean isTabLearnFlushData() {
        return SettingsStore.getBoolean("tab_learn_flush_data",
                false);
    }

    public static boolean checkFlushCodes(String errorCode) {
        // Any of these three codes raises both the learn-tab and task-tab reload flags. The tabs
        // read the flags through isTabLearnFlushData and isTabTaskFlushData. The return value
        // tells the caller whether the code was handled.
        if (StorageHelper.isEquals("91002", errorCode) ||
                StorageHelper.isEquals("91007", errorCode) ||
                StorageHelper.isEquals("91006", errorCode)) {
            setLearnFlushData(true);
            setTabTaskFlushData(true);
            return true;
        }
        return false;
    }

    public static boolean checkFlushCode40020(String errorCode) {
        // This is the same pair of flags as checkFlushCodes, but for this one code.
        // isExamUnlockCode delegates here, so both give the same answer.
        if (StorageHelper.isEquals("40020",
                errorCode)) {
            setLearnFlushData(true);
            setTabTaskFlushData(true);
            return true;
        }
        return false;
    }

    /**
     * 40020 also means the paper is locked: the lists reload and its queued answers are dropped.
     */
    public static boolean isExamUnlockCode(String errorCode) {
        return checkFlushCode40020(errorCode);
    }

    public static UserLoginInfo getUserLoginInfo() {
        return EtsManager.getInstance().getUserLoginInfo();
    }

    public static String getUserPhone() {
        // Used in many keys. It dereferences the login info, so it needs a logged-in user object
        // to be present.
        return getUserLoginInfo().getPhone();
    }

    public static String getToken() {
        return getUserLoginInfo().getToken();
    }

    public static String getUserDir() {
        return PathUtils.getDownloadZipDir();
    }

    public static String getEcardHomeResKey() {
        // Prefix shared by the timestamp keys. saveStudyResource clears every entry under it.
        return getUserPhone() + "_sp_flush_ecard_home_res";
    }

    public static int getCardBgRes(int index) {
        // First the group count is rounded up: index 4 gives 1 + 1 = 2. Then index % 3 is added to
        // that count % 3: 1 + 2 = 3, which maps to bg0. Index 5 gives 2, then 2 + 2 = 4, which
        // maps to bg1. Index 0 gives 0, which maps to bg0.
        int tmpIndex = (index / 3) + (index % 3 == 0 ? 0 : 1);
        tmpIndex = index % 3 + tmpIndex % 3;
        // For non-negative indexes the sum is 0 to 4, so the final else only covers negative
        // inputs. Values 3 and 4 reuse the first two backgrounds.
        if (tmpIndex == 0) {
            return R.mipmap.main_card_bg0;
        } else if (tmpIndex == 1) {
            return R.mipmap.main_card_bg1;
        } else if (tmpIndex == 2) {
            return R.mipmap.main_card_bg2;
        } else if (tmpIndex == 3) {
            return R.mipmap.main_card_bg0;
        } else if (tmpIndex == 4) {
            return R.mipmap.main_card_bg1;
        } else {
            return R.mipmap.main_card_bg2;
        }
    }

    public static int getScoreCardBgRes(int score) {
        // The bands are: below 60 is bad, 60 to 79 is normal, 80 and above is better.
        if (score < 60) {
            return R.mipmap.card_bad_bg;
        }
        if (score < 80) {
            return R.mipmap.card_normal_bg;
        }
        return R.mipmap.card_better_bg;
    }

    public static int getCardHeight() {
        // Three cards with 27 dp of total spacing, then a 5:4 height-to-width ratio, all in
        // integer math. For example, a 1080 px width with 81 px of spacing gives 999 / 3 = 333,
        // then 333 * 5 / 4 = 416.
        return (ScreenUtils2.getScreenWidth() - ScreenUtils2.dpToPx(27.0F)) / 3 * 5 / 4;
    }

    private static String homeworkListKey(int workId) {
        // Includes both phone and parent id, so switching class or account reads a different list.
        return "k_homework_list_data_" + getUserPhone() + "_" + getEcardParentId() + "_" + workId;
    }

    public static void saveHomeworkList(final HomeworkListRes bean, final int id) {
        // The write runs later on a pool thread. A getHomeworkList call made right after may still
        // see the previous content. The bean is serialized when the task runs, so changes made to
        // it before then are what get stored.
        ThreadPoolManager.executeCached(new Runnable() {
            @Override
            public void run() {
                String key = homeworkListKey(id);
                DiskCache.getInstance().putString(key, JsonUtils.toJson(bean));
            }
        });
    }

    public static HomeworkListRes getHomeworkList(int id) {
        String key = homeworkListKey(id);
        String content = DiskCache.getInstance().getAsString(key);
        // Returns whatever fromJson yields for the stored text, including the case where nothing
        // was cached.
        return JsonUtils.fromJson(content, HomeworkListRes.class);
    }

    /**
     * Splits the homework list into pending (0), finished (1) and expired (2) lists.
     */
    public static List<List<HomeworkListItemRes>> splitHomeworkList(HomeworkListRes homeworkList) {
        List<List<HomeworkListItemRes>> workSplitLists = new ArrayList<List<HomeworkListItemRes>>();
        // Three buckets are always created, so callers can index 0 to 2 even for null or empty
        // input. classifyHomeworkItem relies on exactly three.
        workSplitLists.add(new ArrayList<HomeworkListItemRes>());
        workSplitLists.add(new ArrayList<HomeworkListItemRes>());
        workSplitLists.add(new ArrayList<HomeworkListItemRes>());
        if (homeworkList == null || homeworkList.isEmpty()) {
            return workSplitLists;
        }

        // The regular, composition and read-write items all go through the same classification.
        // Their source list does not decide the bucket.
        for (HomeworkListItemRes itemRes : homeworkList.getData()) {
            classifyHomeworkItem(workSplitLists, itemRes);
        }

        for (HomeworkListItemRes itemRes : homeworkList.getComposition()) {
            classifyHomeworkItem(workSplitLists, itemRes);
        }

        for (HomeworkListItemRes itemRes : homeworkList.getRead_write()) {
            classifyHomeworkItem(workSplitLists, itemRes);
        }

        if (!workSplitLists.get(0).isEmpty()) {
            // Pending work uses the descending end comparator, while finished and expired use the
            // ascending one.
            Collections.sort(workSplitLists.get(0),
                    new HomeworkEndDescComparator());
        }

        if (!workSplitLists.get(1).isEmpty()) {
            Collections.sort(workSplitLists.get(1),
                    new HomeworkEndAscComparator());
        }

        if (!workSplitLists.get(2).isEmpty()) {
            Collections.sort(workSplitLists.get(2),
                    new HomeworkEndAscComparator());
        }
        return workSplitLists;
    }

    private static void classifyHomeworkItem(List<List<HomeworkListItemRes>> workSplitLists,
                                             HomeworkListItemRes itemRes) {
        // This guards the get(0) to get(2) calls below. Any other list shape leaves the item
        // unclassified.
        if (workSplitLists == null || workSplitLists.size() != 3) {
            return;
        }

        if (itemRes.isUnFinishedList()) {
            workSplitLists.get(0).add(itemRes);
        } else if (itemRes.isFinishedList()) {
            // A finished item that has a pass line, did not pass and has not expired is put back
            // into pending so it shows as still to do.
            if (itemRes.isHasPassLine() && itemRes.isNoPass() && !itemRes.isExpired()) {
                workSplitLists.get(0).add(itemRes);
            } else {
                workSplitLists.get(1).add(itemRes);
            }
        } else if (itemRes.isExpireList()) {
            // An item whose flags match none of the three branches is left out of every bucket.
            workSplitLists.get(2).add(itemRes);
        }
    }

    private static String unfinishedWorkNumKey() {
        return "key_unfinished_work_num_" + getEcardParentId() + "_" + getUserPhone();
    }

    public static void setUnfinishedWorkNum(int num) {
        SettingsStore.putInt(unfinishedWorkNumKey(), num);
    }

    public static int getUnfinishedWorkNum() {
        // With no current resource (including the -1 default) or no teacher added for the current
        // class, the stored count is reset to 0. That way stale badges are not shown later.
        if (getResourceIdOrDefault() <= 0 || !isTeacherAdded(AppPrefsUtils.getEcardParentId())) {
            setUnfinishedWorkNum(0);
            return 0;
        }
        return SettingsStore.getInt(unfinishedWorkNumKey(), 0);
    }

    public static boolean isTeacherAdded(final String parentId) {
        // Keyed only by parent id, not by user phone, so the flag is shared across accounts on the
        // device.
        return SettingsStore.getBoolean("add_aleard_teacher" + parentId, false);
    }

    public static void setTeacherAdded(final String parentId, final boolean isAddTeacher) {

        SettingsStore.putBoolean("add_aleard_teacher" + parentId, isAddTeacher);
    }

    public static boolean isOldClassAdded() {
        // Reads the flag for the currently stored parent id, while the setter takes the parent id
        // explicitly.
        return SettingsStore.getBoolean("key_is_add_old_class" + getEcardParentId(), false);
    }

    public static void setOldClassAdded(final String parentId, final boolean isAddTeacher) {
        SettingsStore.putBoolean("key_is_add_old_class" + parentId, isAddTeacher);
    }

    private static String examUseTimeKey(String id, String parentId, boolean isByteWorkMode) {

        // The two modes use different prefixes, so their times are kept apart. There is no
        // separator between phone and id: phone "138" with id "5" gives "...138" followed by "5".
        return (isByteWorkMode ? "key_exam_use_time_last" : "key_exam_usetime") +
                parentId + "_" + getUserPhone() + id;
    }

    public static void setWorkUseTime(String id, String parentId, int userTime) {
        setWorkUseTimeWithFlag(id, parentId, userTime, false);
    }

    public static void setWorkUseTimeWithFlag(String id, String parentId, int userTime, boolean isByteWorkMode) {


        final String key = examUseTimeKey(id, parentId, isByteWorkMode);

        SettingsStore.putInt(key, userTime);
        // Logs only when the value is a multiple of 10, for example 30 but not 31. Frequent
        // updates therefore log once per ten units.
        if (userTime % 10 == 0) {
            FileLogUtils.debug("EtsUtils", "setWorkUseTime str = " + key + ", useTime = " + userTime);
        }
    }

    public static int getWorkUseTime(String id, String parentId) {
        return getWorkUseTimeWithFlag(id, parentId, false);
    }

    public static int getWorkUseTimeWithFlag(String id, String parentId, boolean isByteWorkMode) {
        final String key = examUseTimeKey(id, parentId, isByteWorkMode);
        int userTime = SettingsStore.getInt(key, 0);
        // Unlike the setter, this logs on every read.
        FileLogUtils.debug("EtsUtils", "getWorkUseTime str = " + key + " , useTime = " + userTime);
        return userTime;
    }

    private static String rwExamUseTimeKey(String id, String parentId) {
        // This prefix differs from examUseTimeKey, so read-write times never overwrite regular
        // exam times.
        return "key_rw_exam_usetime" + parentId + "_" +
                getUserPhone() + id;
    }

    public static void setRwWorkUseTime(String id, String parentId, int userTime) {
        final String key = rwExamUseTimeKey(id, parentId);
        SettingsStore.putInt(key, userTime);
        if (userTime % 10 == 0) {
            FileLogUtils.debug("EtsUtils", "setRwWorkUseTime str  = " + key + " , useTime = " + userTime);
        }
    }

    private static String reSubmitWorkNumKey(String id) {
        return "key_re_submit_work_num_" + id +
                "_" + getUserPhone();
    }

    public static void setReSubmitWorkNum(String id, int num) {
        SettingsStore.putInt(reSubmitWorkNumKey(id), num);
    }

    public static int getReSubmitWorkNum(String id) {
        return SettingsStore.getInt(reSubmitWorkNumKey(id), 0);
    }

    private static String rwExamStructKey(String paperId, String workId, String resId) {
        // Empty paper or work ids become empty segments. An empty resource id falls back to the
        // current resource. For example, paper "p1", no work and current resource 12 give
        // "rw_exam_struct_bean_12_examp1_homework".
        String tmpStr = StorageHelper.isEmpty(paperId) ? "" : paperId;
        String tmpStr2 = StorageHelper.isEmpty(workId) ? "" : workId;
        String tmpStr3 = StorageHelper.isEmpty(resId) ? getResourceIdOrDefault() + "" : resId;
        return "rw_exam_struct_bean_" + tmpStr3 + "_exam" + tmpStr +
                "_homework" + tmpStr2;
    }

    public static void saveRwExamStruct(String paperId, String workId, String resId, String examStruct) {
        DiskCache.getInstance().putString(rwExamStructKey(paperId, workId, resId), examStruct);
    }

    private static String courseNaviItemKey(String categoryId, String sectionId, String paperId) {
        return "key_course_sec_navi_item" + getUserPhone() + "_" +
                categoryId + "_" + sectionId + "_" + paperId;
    }

    public static void setCourseNaviItem(String categoryId, String sectionId, String paperId, int showType) {

        SettingsStore.putInt(courseNaviItemKey(categoryId, sectionId, paperId), showType);
    }

    public static int getCourseNaviItem(String categoryId, String sectionId, String paperId) {

        return SettingsStore.getInt(courseNaviItemKey(categoryId, sectionId, paperId), 0);
    }

    public static String practiceExamInfoKey(String paperId, String practiceId) {

        return "PracticeExamAct_paper_info_" + paperId + "_" + (practiceId == null ? "" : practiceId);
    }

    public static void setPracticeExamHistoryScoreFlag(String id, boolean flag) {
        SettingsStore.putBoolean("PracticeExamHistoryScoreAct_" + id, flag);
    }

    public static boolean getPracticeExamHistoryScoreFlag(String id) {
        return SettingsStore.getBoolean("PracticeExamHistoryScoreAct_" + id, false);
    }

    public static void removePracticeExamHistoryScoreFlag(String id) {
        SettingsStore.removeKey("PracticeExamHistoryScoreAct_" + id);
    }

    public static String paperKey(boolean isRwExam, String paperId, String resId, String workId, String practiceId) {
        // Base key for paper, phone and resource. Read-write papers add the work id. Other papers
        // add the practice id only when one is given, so plain papers keep the base key.
        String key = "paper_new_paper" + paperId +
                "_phone" + getUserPhone() + "_res" + resId;
        if (isRwExam) {
            key += "_work" + workId;
        } else if (!StorageHelper.isEmpty(practiceId)) {
            key += "_mistake" + practiceId;
        }
        return key;
    }

    public static void savePaper(boolean isRwExam, PaperBean paperBean, String resId, String workId,
                                 String practiceId) {
        if (null == paperBean) {
            return;
        }
        // The key uses the bean's own paper id, so getPaper and clearPaper must be given that same
        // id.
        String paperKey = paperKey(isRwExam, paperBean.getPaperId(), resId, workId, practiceId);
        DiskCache.getInstance().putString(paperKey, JsonUtils.toJson(paperBean));
    }

    public static PaperBean getPaper(boolean isRwExam, String paperId, String resId, String workId,
                                     List<String> engineListBean) {
        if (StorageHelper.isEmpty(paperId)) {
            return null;
        }
        // Passes "" as the practice id, so this never reads the "_mistake" copies that savePaper
        // writes when a practice id is given.
        String key = paperKey(isRwExam, paperId, resId, workId, "");
        String content = DiskCache.getInstance().getAsString(key);
        PaperBean paperBean = JsonUtils.fromJson(content, PaperBean.class);
        if (paperBean != null) {

            // A cached paper whose file-name list differs from the engine list is deleted and
            // reported as absent. The next load then has to refetch it.
            if (!PaperUtils.getInstance().isSameNameList(engineListBean, paperBean.getFileNameData())) {
                DiskCache.getInstance().remove(key);
                return null;
            } else {
                return paperBean;
            }

        } else {
            return null;
        }
    }

    public static void clearPaper(String paperId, String workId, String categoryId, String secId,
                                  String resId) {
        if (StorageHelper.isEmpty(paperId)) {
            return;
        }
        boolean isRwExam = true;
        // Whether the paper is read-write is inferred from the work id alone: any empty work id
        // means a regular paper.
        if (StorageHelper.isEmpty(workId)) {
            isRwExam = false;
        }
        String key = paperKey(isRwExam, paperId, resId, workId, "");
        DiskCache.getInstance().remove(key);

        // Only regular papers also send a clear-score event to CourseCache. Read-write papers just
        // lose their cached JSON.
        if (!isRwExam) {
            SyncClearScoreEvent event = new SyncClearScoreEvent(paperId, workId, categoryId, secId);
            CourseCache.getInstance().onSyncClearScore(event);
        }
    }

    public static void fillSetListData(int resId, String courseType, SetListRes setListRes) {
        if (setListRes == null) {
            return;
        }
        // Computed once from the course type and applied only to the main data list.
        boolean isSyncText = StorageHelper.isType5(courseType);
        for (SetMockBean bean : setListRes.getData()) {
            bean.setmCourseType(courseType);
            bean.setResId(resId);
            bean.setEngineArea(setListRes.getEngineArea());
            bean.setmBaseUrl(setListRes.getBaseUrl());
            bean.setSyncText(isSyncText);
            // For beans of this type, struct is cleared and newStruct set to 0 whether or not the
            // struct was valid. Later code only sees the flattened link and size.
            if (StorageHelper.isType9(bean.getType())) {
                // flatten the new structure into the first content's link and size
                if (bean.isNewStruct() && bean.isValidStruct()) {
                    String url = bean.getStruct().getContents().get(0).getUrl();
                    int size = bean.getStruct().getContents().get(0).getSize();
                    // Reads the base URL set a few lines above, so that assignment must stay
                    // before this one.
                    bean.setLink(bean.getmBaseUrl() + url);
                    bean.setSize(size);
                    bean.setCanAddMistake(true);
                }
                bean.setNewStruct(0);
                bean.setStruct(null);
            }
            // Scores are matched by bean id. A bean without a score entry is marked as having
            // none, which overrides any earlier flag on a reused bean.
            SetScoreBean scoreBean = setListRes.getDataScoreBean(bean.getId());
            if (scoreBean != null) {
                applySetScore(bean, scoreBean);
            } else {
                bean.setScore_hasScore(false);
            }
        }
        // The composition, read-write and word lists get the shared fields and scores, but not the
        // sync-text flag or struct flattening.
        for (SetMockBean bean : setListRes.getCompositionData()) {
            bean.setmCourseType(courseType);
            bean.setResId(resId);
            bean.setEngineArea(setListRes.getEngineArea());
            bean.setmBaseUrl(setListRes.getBaseUrl());
            SetScoreBean scoreBean = setListRes.getCompositionDataScoreBean(bean.getId());
            if (scoreBean != null) {
                applySetScore(bean, scoreBean);
            } else {
                bean.setScore_hasScore(false);
            }
        }
        for (SetMockBean bean : setListRes.getRwData()) {
            bean.setmCourseType(courseType);
            bean.setResId(resId);
            bean.setEngineArea(setListRes.getEngineArea());
            bean.setmBaseUrl(setListRes.getBaseUrl());
            SetScoreBean scoreBean = setListRes.getRwDataScoreBean(bean.getId());
            if (scoreBean != null) {
                applySetScore(bean, scoreBean);
            } else {
                bean.setScore_hasScore(false);
            }
        }
        for (SetMockBean bean : setListRes.getWordData()) {
            bean.setmCourseType(courseType);
            bean.setResId(resId);
            bean.setEngineArea(setListRes.getEngineArea());
            bean.setmBaseUrl(setListRes.getBaseUrl());
            SetScoreBean scoreBean = setListRes.getWordDataScoreBean(bean.getId());
            if (scoreBean != null) {
                applySetScore(bean, scoreBean);
            } else {
                bean.setScore_hasScore(false);
            }
        }
    }

    private static void applySetScore(SetMockBean bean, SetScoreBean scoreBean) {
        bean.setScore_point(scoreBean.getPoint());
        bean.setScore_total_point(scoreBean.getTotal_point());
        bean.setScore_avg_point(scoreBean.getAvg_point());
        bean.setScore_complete(scoreBean.getComplete());
        bean.setScore_update(scoreBean.getUpdate());
        bean.setScore_seq_id(scoreBean.getSeq_id());
        bean.setScore_last(scoreBean.getLast_complete());
        // Copies every score field from the server score bean, including update, sequence and
        // last-complete, which the audio-sync path leaves unchanged.
        bean.setScore_hasScore(true);
    }

    public static boolean syncSetScore(List<SetMockBean> beans, String id, AudioSyncRes syncRes) {
        if (beans != null && syncRes != null && !StorageHelper.isEmpty(id)) {
            for (SetMockBean bean : beans) {
                // Only the first bean with a matching id is updated. The loop returns at once, so
                // duplicate ids further on keep their old scores.
                if (StorageHelper.isEquals(id, bean.getId())) {
                    applyAudioSyncScore(bean, syncRes);
                    return true;
                }
            }
        }
        return false;
    }

    public static void applyAudioSyncScore(SetMockBean bean, AudioSyncRes syncRes) {
        // Sets point, averages, total and completion only. Update time, sequence id and
        // last-complete keep their previous values.
        bean.setScore_point(syncRes.getPoint());
        bean.setScore_avg_point(syncRes.getAvgPoint());
        bean.setScore_total_point(syncRes.getTotalPoint());
        bean.setScore_complete(syncRes.getComplete());
        bean.setScore_hasScore(true);
    }

    public static boolean clearSetScore(List<SetMockBean> beans, String id) {
        if (beans != null && !StorageHelper.isEmpty(id)) {
            for (SetMockBean bean : beans) {
                // Like syncSetScore, this stops at the first matching id and returns false when
                // nothing matched.
                if (StorageHelper.isEquals(id, bean.getId())) {
                    resetSetScore(bean);
                    return true;
                }
            }
        }
        return false;
    }

    private static void resetSetScore(SetMockBean bean) {
        // Resets point, average and completion. Total point and the other score fields are left as
        // they were.
        bean.setScore_point(0.0F);
        bean.setScore_avg_point(0);
        bean.setScore_complete(0);
        bean.setScore_hasScore(false);
    }

    public static void setMultiAnswerTipsShowed() {
        SettingsStore.putBoolean("mulit_answer_tips_showed_" + getUserPhone(), true);

    }

    public static boolean isMultiAnswerTipsShowed() {
        return SettingsStore.getBoolean("mulit_answer_tips_showed_" + getUserPhone());
    }

    public static boolean isSingleQuestionReExamTip() {
        return SettingsStore.getBoolean("SP_SINGLE_QUESTION_RE_EXAM_TIP", false);
    }

    public static void setSingleQuestionReExamTip(boolean isShown) {
        SettingsStore.putBoolean("SP_SINGLE_QUESTION_RE_EXAM_TIP", isShown);
    }

    public static int getStopRecordType() {
        return SettingsStore.getInt("key_stop_record_type", 0);
    }

    public static void setStopRecordType(int type) {
        SettingsStore.putInt("key_stop_record_type", type);
    }

    public static int getZipFlag(String resId) {
        return zipFlag(2, resId, -1);
    }

    public static void resetZipFlag(String resId) {
        zipFlag(1, resId, -1);
    }

    /**
     * option: 1 = set, 2 = get, 3 = remove.
     */
    public static int zipFlag(int option, String resId, int value) {
        String key = "zip_flag_" + resId;
        // Only a get returns a stored value. Set and remove return -1.
        int flagValue = -1;
        if (option == 3) {
            SettingsStore.removeKey(key);
        } else if (option == 2) {
            flagValue = SettingsStore.getInt(key, -1);
        } else if (option == 1) {
            // resetZipFlag uses this branch with -1, so after a reset a get returns -1, the same
            // as a missing key.
            SettingsStore.putInt(key, value);
        }
        return flagValue;
    }

    /**
     * option: 1 = set, 2 = get, 3 = remove.
     */
    public static String setScoreFinishFlag(final int option, String resId, String strKey) {
        final String key = "score_finished_" + resId + "_" + strKey;
        final String putValue = "1";
        String getValue = null;

        if (option == 1) {
            // The value stored is always "1", so the flag only records presence.
            DiskCache.getInstance().putString(key, putValue);

        }
        if (option == 2) {

            getValue = DiskCache.getInstance().getAsString(key);

        }

        if (option == 3) {
            DiskCache.getInstance().remove(key);
        }
        // A set or remove returns "", and a get of a missing entry also returns "". Only a get of
        // a stored flag returns "1".
        if (TextUtils.isEmpty(getValue)) {
            getValue = "";
        }
        FileLogUtils.debug("EtsUtils",
                "setScoreFinishFlag  option = " +
                        option + " , flag = " + key + " , putValue = " +
                        putValue + " , getValue = " + getValue);
        return getValue;
    }

    /**
     * option: 1 = set, 2 = get, 3 = remove.
     */
    public static String setAnswerSubjectFlag(final int option, String sectionId, String strFlag) {
        // Same option protocol as setScoreFinishFlag, but under an "answer_subject_" key and with
        // its own log label.
        final String key = "answer_subject_" + sectionId + "_" + strFlag;

        final String putValue = "1";
        String getValue = null;

        if (option == 1) {
            DiskCache.getInstance().putString(key, putValue);
        }
        if (option == 2) {
            getValue = DiskCache.getInstance().getAsString(key);
        }

        if (option == 3) {
            DiskCache.getInstance().remove(key);
        }
        if (StorageHelper.isEmpty(getValue)) {
            getValue = "";
        }
        FileLogUtils.debug("EtsUtils", "setPointMarkFlag  option = " +
                option + " , flag = " + key + " , putValue = " + putValue + " , getValue = " +
                getValue);
        return getValue;
    }

    public static void saveResourceHome(int key, ResourceHomeRes item) {
        // The phone prefix keeps home data separate per account. getResourceHome rebuilds the same
        // key from the same int.
        DiskCache.getInstance().putString(AppPrefsUtils.getUserPhone() + "_" + key + "_k_home_res_bean",
                JsonUtils.toJson(item));
    }

    public static ResourceHomeRes getResourceHome(int key) {
        String content = DiskCache.getInstance().getAsString(AppPrefsUtils.getUserPhone() + "_"
                + key + "_k_home_res_bean");
        return JsonUtils.fromJson(content, ResourceHomeRes.class);
    }

    public static RotateAnimation createRotateAnimation() {
        // The view spins around its own centre, from 0 to 360 degrees.
        RotateAnimation anim = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        anim.setDuration(600L);
        anim.setFillAfter(false);
        // With infinite repeats and a linear interpolator, the view turns at a steady one turn per
        // 600 ms until the caller stops the animation. Fill-after false means the view is not held
        // at the last frame.
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    private static String timestampKey(int resId, String workId, String path) {
        // Starts with getEcardHomeResKey, so saveStudyResource's prefix clear removes all of these
        // timestamps.
        return getEcardHomeResKey() + "_" + resId + "_" + workId + "_" +
                path;
    }

    public static void setTimestamp(int resId, String workId, String path, long currentTimestamp) {

        SettingsStore.putLong(timestampKey(resId, workId, path), currentTimestamp);
    }

    /**
     * Expires ten minutes after the stored timestamp.
     */
    public static boolean isTimeExpired(int resId, String workId, String path) {
        // A missing key reads as 0, so a never-stamped or just-cleared path is expired.
        Long lastTimestamp = SettingsStore.getLong(timestampKey(resId, workId, path), 0L);
        // The absolute difference means a stored time in the future also counts. For example,
        // stored 1,000,000 ms and now 1,500,000 ms differ by 500,000, which is not expired.
        return Math.abs(System.currentTimeMillis() - lastTimestamp) >=
                600000L;
    }

    public static boolean isReadWorkRemarkRead(String homeworkId, String resId) {
        return SettingsStore.getBoolean("key_read_work_remark_" + resId + "_" + homeworkId, false);
    }

    public static void setReadWorkRemark(String homeworkId, String resId, boolean isRead) {
        // The resource id comes before the homework id in the key, the reverse of the parameter
        // order.
        SettingsStore.putBoolean("key_read_work_remark_" + resId + "_" + homeworkId, isRead);
    }

    public static void setWorkReExamTip(String homeworkId, String resId, boolean isTip) {
        SettingsStore.putBoolean("key_work_re_exam_tip" + resId + "_" + homeworkId, isTip);
    }

    public static boolean isWorkReExamTip(String homeworkId, String resId) {
        return SettingsStore.getBoolean("key_work_re_exam_tip" + resId + "_" + homeworkId, false);
    }

    public static boolean isTabTaskFlushData() {
        return SettingsStore.getBoolean("tab_task_flush_data", false);
    }

    public static void setTabTaskFlushData(boolean config) {
        SettingsStore.putBoolean("tab_task_flush_data", config);
    }

    public static void logStartFlowWork(String tag, SectionBean sectionBean, SectionItemBean itemBean) {
        try {
            // The log block includes paper id, caption, category and item ids, then whether the
            // item is a sub-item and its order, framed by separator lines.
            String log = "\r\n" + logSeparator() + "\r\n[" + sectionBean.getPaperId() + " , "
                    + sectionBean.getCaption() + " , " + sectionBean.getCategory() + "]["
                    + sectionBean.getSectionItemIds() + "][" + itemBean.isSubItem() + " , "
                    + itemBean.getEntityOrder() + "]\r\n" + logSeparator();
            FileLogUtils.debug(tag, "startFlowWork = " + log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String logSeparator() {
        return "*********************************";
    }

    public static void initUserDir(String baseDir) {

        File file = StorageUtils.getAppStorageDir(baseDir);
        // When no storage directory is available, a toast is shown and SystemConstant.storageDir
        // keeps its previous value.
        if (file == null) {
            ToastUtils2.showShortToast("存储设备已满或不可用");

        } else {
            SystemConstant.storageDir = file.getAbsolutePath();
            FileLogUtils.debug("EtsUtils", "init:[SystemConstant.APP_BASE_USER_DIR==" +
                    SystemConstant.storageDir + "]");

        }
        // Runs in both branches, so directories are created under whatever storageDir currently
        // holds.
        PathUtils.createAppDirs();


        FileLogUtils.setLogDir(PathUtils.getLogDir());
        // Test builds log at DEBUG, while all other builds use WARN.
        if (SystemConstant.isTestBuild()) {
            FileLogUtils.setLevel(FileLogUtils.LogLevel.DEBUG);
        } else {
            FileLogUtils.setLevel(FileLogUtils.LogLevel.WARN);
        }
    }

}
