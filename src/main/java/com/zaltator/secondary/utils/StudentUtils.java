/*
 * Drives student login and the loading of a resource's home data, and reports each chain of
 * requests through one OnInfoCheckListener. login wipes local data and parses the login JSON. It
 * then sends either the xdh or the partner login request, stores the returned user fields in the
 * user login info, and checkResInfo picks the first matching study resource and saves it.
 * checkAndLoadResource chains loadResourceHome, loadFirstColumnScores and a CourseCache set-list
 * fetch, saving the home data along the way. The static buildHomeColumns and buildCourseColumns
 * later turn the cached home and course data into ColumnInfoBean lists, and every listener call is
 * null-checked, so callers may pass null.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltator.secondary.cache.CourseCache;
import com.zaltator.secondary.listener.EventListener;
import com.zaltator.secondary.listener.OnInfoCheckListener;
import com.zaltator.secondary.model.bean.ColumnInfoBean;
import com.zaltator.secondary.model.bean.CourseColumnBean;
import com.zaltator.secondary.model.bean.HomeSetBean;
import com.zaltator.secondary.model.bean.LoginXdhStudentRes;
import com.zaltator.secondary.model.bean.ResourceHomeRes;
import com.zaltator.secondary.model.bean.ResourceListRes;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.bean.SetScoreRes;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.model.user.UserLoginInfo;
import com.zaltator.secondary.request.BaseRequest;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.resource.ResourceHomeRequest;
import com.zaltator.secondary.resource.ResourceListRequest;
import com.zaltator.secondary.resource.SetScoreRequest;
import com.zaltator.secondary.e.login.LoginXdhRequest;
import com.zaltator.secondary.e.login.PartnerLoginRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生端工具类。
 */
public class StudentUtils {
    /**
     * Created lazily by getInstance; the class keeps no other state, so every caller shares one
     * stateless helper.
     */
    private static StudentUtils instance = null;

    /**
     * 获取单一实例。
     */
    public static StudentUtils getInstance() {
        // The outer check skips locking once the instance exists; the inner check, under the class
        // lock, stops two threads that both saw null from each constructing one.
        if (null == instance) {
            synchronized (StudentUtils.class) {
                if (null == instance) {
                    instance = new StudentUtils();
                }
            }
        }

        return instance;
    }

    /**
     * 读取首页数据（包括首页的数据）。
     */
    public void checkAndLoadResource(final Context context, final int resourceId,
                                     final OnInfoCheckListener checkListener) {

        // Two stages: the home request, plus its score request when needed, must succeed before
        // fetchHomeData starts, so checkListener hears success only after the home data is saved
        // and the set-list fetch reports back; any error from the first stage is passed on
        // unchanged.
        loadResourceHome(context, resourceId, new OnInfoCheckListener() {
            @Override
            public void onResultSuccess() {
                fetchHomeData(context, resourceId, checkListener);
            }

            @Override
            public void onResultError(String code, String msg) {
                if (null != checkListener) {
                    checkListener.onResultError(code, msg);
                }
            }
        });
    }

    private void fetchHomeData(final Context context, final int resourceId,
                               final OnInfoCheckListener checkListener) {

        // Uses the same "1", "1" arguments that buildCourseColumns later passes to
        // CourseCache.getCourseColumn; the event callback carries no error, so this step can only
        // report success.
        CourseCache.getInstance().fetchSetList(context, resourceId,
                "1", "1", new EventListener() {
                    @Override
                    public void onEvent() {
                        if (null != checkListener) {
                            checkListener.onResultSuccess();
                        }
                    }
                });

    }

    /**
     * 学生端登录支持。
     *
     * @param loginfoString 传参为网络接口请求返回来的数据
     */
    public void login(final Context context, final String partner, String loginfoString,
                      final OnInfoCheckListener listener) {

        // The wipe runs before any parsing or request, so a failed login, even with bad JSON,
        // still leaves the previous user's data cleared.
        FileUtils2.deleteRecursively(new File(PathUtils.getDataDir()));
        SettingsStore.clearNonPreserved();

        // One callback serves both login routes, since both requests answer with
        // LoginXdhStudentRes.
        ResultListener<LoginXdhStudentRes> callback = new ResultListener<LoginXdhStudentRes>() {
            @Override
            public void onSuccess(LoginXdhStudentRes data) {
                //存储返回的userId等信息
                UserLoginInfo userLoginInfo = AppPrefsUtils.getUserLoginInfo();
                userLoginInfo.setToken(data.getToken());
                userLoginInfo.setUserName(data.getName());
                // Numeric ids are turned into strings by appending "", so a uid of 12345 is stored
                // as "12345".
                userLoginInfo.setUserId(data.getUid() + "");
                userLoginInfo.setUserGradeId(data.getGradeId() + "");
                // The phone field is filled from the uid as well, not from a separate value in the
                // response.
                userLoginInfo.setPhone(data.getUid() + "");
                // checkResInfo reads grade id and parent res id back from getUserLoginInfo, so
                // these setters must run before it. Grade id is stored in string form, for example
                // 7 as "7".
                userLoginInfo.setUserParentResId(data.getParentResId());

                // Login success is not reported here; the listener hears only the outcome of
                // checkResInfo.
                checkResInfo(context, listener);
            }

            @Override
            public void onError(String code, String msg) {
                if (null != listener) {
                    listener.onResultError(code, msg);
                }
            }
        };
        try {
            JSONObject requestJson = new JSONObject(loginfoString);
            // Any partner other than "xdh", including null, goes through the partner login with
            // the partner string sent as is.
            if ("xdh".equals(partner)) {
                // getString throws JSONException when a key is missing, which lands in the catch
                // below and reports code "-1".
                String uid = requestJson.getString("uid");
                String session_id = requestJson.getString("session_id");
                loginXdh(context, uid, session_id, callback);
            } else {
                // id_system is optional and falls back to -1 when absent, while identity_v2 is
                // required.
                int idSystem = requestJson.has("id_system") ? requestJson.getInt("id_system") : -1;
                String identity = requestJson.getString("identity_v2");
                loginEts(context, partner, idSystem, identity, callback);
            }
        } catch (JSONException e) {
            String message = "Illegal JSON string";
            FileLogUtils.logWithStack("EtsStudentUtils", message, e);
            if (listener != null)
                listener.onResultError("-1", message);
        }

    }

    /**
     * 从家长通过xdh登陆。
     */
    private void loginXdh(final Context context, final String uid,
                          final String sessionid, ResultListener<LoginXdhStudentRes> callback) {

        LoginXdhRequest request = new LoginXdhRequest(context);
        request.setUid(uid);
        request.setSessionId(sessionid);
        request.setCallback(callback);
        request.send();
    }

    /**
     * 通过合作方身份登陆。
     */
    private void loginEts(final Context context, final String loginType,
                          final int idSystem, final String identity, ResultListener<LoginXdhStudentRes> callback) {

        PartnerLoginRequest request = new PartnerLoginRequest(context);
        request.setPartner(loginType);
        request.setIdSystem(idSystem);
        request.setIdentityV2(identity);
        request.setCallback(callback);
        request.send();
    }


    /**
     * 读取资源信息。
     */
    private void checkResInfo(final Context context, final OnInfoCheckListener checkListener) {

        BaseRequest<ResourceListRes> request = new ResourceListRequest(context);
        request.setCallback(new ResultListener<ResourceListRes>() {
            @Override
            public void onSuccess(ResourceListRes resInfo) {
                // 展示卡库信息, 当前用户所属卡库
                resInfo.showEcardListLog();

                // Reads back the values that login's callback just stored; the comparison is by
                // string, so the bean's grade id is converted with + "" first.
                String strUserGradeId = AppPrefsUtils.getUserLoginInfo().getUserGradeId();
                String userParentResId = AppPrefsUtils.getUserLoginInfo().getUserParentResId();
                StudyResourceBean cardInfo = null;
                for (StudyResourceBean studyResourceBean : resInfo.getData()) {
                    // A resource qualifies only if every test holds: mobile support 1, non-empty
                    // mobile value, status "0" or "1", current type "0" or "1", and same grade and
                    // parent resource id. Example: user grade "7" and parent "A" match a bean with
                    // gradeId 7, parentResId "A", status "1", type "0", support 1 and a mobile
                    // value.
                    if ((studyResourceBean.isMobile_support() == 1
                            && !TextUtils.isEmpty(studyResourceBean.getMobile())
                            && ("0".equals(studyResourceBean.getStatus())  //正式产品
                                        || "1".equals(studyResourceBean.getStatus())) //试用产品
                            && ("0".equals(studyResourceBean.getCurrent_type())  //学生版
                                        || "1".equals(studyResourceBean.getCurrent_type())) //学生版+教师版
                            && TextUtils.equals(strUserGradeId, studyResourceBean.getGradeId() +"")
                            && TextUtils.equals(userParentResId, studyResourceBean.getParentResId()))) {
                        cardInfo = studyResourceBean;
                        // The first match in list order wins; later matches are ignored.
                        break;
                    }
                }

                // saveStudyResource is called with null too when nothing matched.
                AppPrefsUtils.saveStudyResource(cardInfo);
                FileLogUtils.debug("EtsStudentUtils", "checkResInfo cardInfo empty " + (cardInfo == null)
                        + " , userGradeId = " + strUserGradeId
                        + " , parentResId = " + userParentResId);

                // No match is reported as error "170006" even though the list request itself
                // succeeded.
                if (null == cardInfo) {
                    if (null != checkListener) {
                        //过期
                        checkListener.onResultError("170006", "产品已到期，请续费后使用");
                    }
                } else {
                    if (null != checkListener) {
                        checkListener.onResultSuccess();
                    }
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (null != checkListener) {
                    checkListener.onResultError(code, msg);
                }
            }
        });
        request.send();
    }

    /**
     * 读取首页的节信息，即表信息。
     */
    public void loadResourceHome(final Context context, final int resourceId,
                                 final OnInfoCheckListener listener) {

        // On success the home data is not saved here; loadFirstColumnScores saves it, with scores
        // merged when there are first columns.
        ResourceHomeRequest request = new ResourceHomeRequest(context);
        request.setResourceId(resourceId);
        request.setCallback(new ResultListener<ResourceHomeRes>() {
            @Override
            public void onSuccess(ResourceHomeRes data) {
                loadFirstColumnScores(context, resourceId, data, listener);
            }

            @Override
            public void onError(String code, String msg) {
                if (null != listener) {
                    listener.onResultError(code, msg);
                }
            }
        });
        request.send();
    }

    /**
     * 读取单元数据。
     */
    private void loadFirstColumnScores(final Context context, final int resourceId,
                                       final ResourceHomeRes resourceHome, final OnInfoCheckListener checkListener) {

        // These ids are what the score request is asked about.
        List<String> columnIds = resourceHome.getFirstColumnData();
        // With no ids the score request is skipped and the home data is saved as received.
        if (columnIds.size() == 0) {
            // 首页没有模考数据 直接返回
            AppPrefsUtils.saveResourceHome(resourceId, resourceHome);
            if (null != checkListener) {
                checkListener.onResultSuccess();
            }

            return;
        }

        SetScoreRequest request = new SetScoreRequest(context);
        request.setResourceId(resourceId);
        request.setFirstColumnIds(columnIds);
        request.setCallback(new ResultListener<SetScoreRes>() {
            @Override
            public void onSuccess(SetScoreRes data) {
                // 向表集合中追加完成数量
                resourceHome.setCompleteCount(data);
                // On a score error nothing is saved, so the home data fetched earlier is dropped.
                AppPrefsUtils.saveResourceHome(resourceId,resourceHome);

                if (null != checkListener) {
                    checkListener.onResultSuccess();
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (null != checkListener) {
                    checkListener.onResultError(code, msg);
                }
            }
        });

        request.send();
    }

    /**
     * 生成 习题册的课
     */
    public static List<ColumnInfoBean> buildHomeColumns(int resourceId) {
        // Returns an empty list, never null, when nothing is cached for resourceId.
        List<ColumnInfoBean> columns = new ArrayList<ColumnInfoBean>();
        ResourceHomeRes resourceHome = CourseCache.getInstance().getResourceHome(resourceId);
        if (null == resourceHome) {
            return columns;
        }

        List<HomeSetBean> homeSets = resourceHome.getSet();
        String courseType;
        // Sets whose module id gives no course type are skipped; each item of a kept set becomes
        // one column carrying that set's course type.
        for (HomeSetBean homeSet : homeSets) {
            courseType = getCourseType(homeSet.getModule_id());
            if (null == courseType) {
                continue;
            }

            List<HomeSetBean.HomeSetItem> items = homeSet.getList();
            for (HomeSetBean.HomeSetItem item : items) {
                ColumnInfoBean column = new ColumnInfoBean();
                column.setColumnName(item.getName());
                column.setTotal(item.getTotal_set_count());
                column.setComplete(item.getComplete());
                column.setFirstColumnId(item.getId());
                column.setCourseType(courseType);
                columns.add(column);
            }
        }

        return columns;
    }

    /**
     * 根据类型生成
     */
    private static String getCourseType(String moduleId) {
        // Only module ids accepted by StorageHelper.isCode2 get a type,
        // StorageHelper.getTypeCode3(); every other id yields null, which buildHomeColumns treats
        // as skip.
        if (StorageHelper.isCode2(moduleId)) {
            return StorageHelper.getTypeCode3();
        } else {
            return null;
        }
    }

    /**
     * 模考
     */
    public static List<ColumnInfoBean> buildCourseColumns(int resourceId) {
        List<ColumnInfoBean> columns = new ArrayList<ColumnInfoBean>();

        // Reads the course column that fetchHomeData requested with the same "1", "1" arguments.
        CourseColumnBean courseColumn = CourseCache.getInstance().getCourseColumn(resourceId,
                "1", "1");
        // Starts as an empty list, so a null courseColumn falls to the empty return below.
        List<String> columnNameData = new ArrayList<String>();
        if (null != courseColumn) {
            columnNameData = courseColumn.getColumnNameData();
        }

        // Returning here also keeps the loop below from reaching courseColumn when it is null.
        if (columnNameData.size() == 0) {
            return columns;
        }

        // For each name all mock sets are scanned: sets in that column count toward total, those
        // with a score toward complete. Example: three sets in column "A" with scores yes, no, yes
        // give total 3, complete 2.
        for (String columnName : columnNameData) {
            int total = 0;
            int complete = 0;
            List<SetMockBean> setMockData = courseColumn.getSetMockData();
            for (SetMockBean set : setMockData) {
                if (TextUtils.equals(set.getColumn(), columnName)) {
                    total++;
                    if (set.isScore_hasScore()) {
                        complete++;
                    }
                }
            }

            ColumnInfoBean column = new ColumnInfoBean();
            column.setColumnName(columnName);
            column.setTotal(total);
            column.setComplete(complete);
            // Mock columns get fixed first column id and course type "1", unlike home columns,
            // which take both from the data.
            column.setFirstColumnId("1");
            column.setCourseType("1");
            columns.add(column);
        }

        return columns;
    }
}
