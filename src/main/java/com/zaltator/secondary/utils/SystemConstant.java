/*
 * Holds the build type and the server hosts and page URLs derived from it, all as mutable statics.
 * buildType is read from SettingsStore when the class loads, while the URL fields start with the
 * online values and change only when setBuildType runs.
 */
package com.zaltator.secondary.utils;

/**
 * 系统常量
 */
public class SystemConstant {

    public static final int BUILD_TYPE_TEST = 0;
    public static final int BUILD_TYPE_ONLINE = 1;
    public static final int BUILD_TYPE_HD = 2;

	private static int loadBuildType() {
		return SettingsStore.getInt("sp_build_type", SystemConstant.BUILD_TYPE_ONLINE);
	}

    /**
     * Initialized before the URL fields; it reads the stored choice without calling setBuildType,
     * so a stored test type alone leaves the online URLs in place.
     */
    public static int buildType = loadBuildType();

	public static boolean isTestBuild() {
		return buildType == BUILD_TYPE_TEST;
	}

    public static void setBuildType(int type) {
        // Stores type unchanged, but any value other than test or HD selects the online hosts
        // below; e.g. type 7 gives the online API and teacher hosts.
        buildType = type;
        String host;
        String wwwHost;

        if (type == BUILD_TYPE_TEST) {
            host = "http://test.api.learnhub.example";
            teacherHost = "http://test.teacher.learnhub.example";
            wwwHost = "http://test.www.learnhub.example";
        } else if (type == BUILD_TYPE_HD) {
            host = "https://hdapi.learnhub.example";
            teacherHost = "https://hdteacher.learnhub.example";
            wwwHost = "https://hdwww.learnhub.example";
        } else {
            host = "https://api.learnhub.example";
            teacherHost = "https://teacher.learnhub.example";
            wwwHost = "https://www.learnhub.example";
        }

        apiHost = host;
        // Only the test build sends logs to its own www host; HD and online share the fixed
        // collector.
        logCollectorUrl = type == BUILD_TYPE_TEST ? wwwHost + "/log_collector" : "https://collect.learnhub.example/log_collector";
        loginUrl = teacherHost + "/teacher/client-login";
        checkTaskUrl = teacherHost + "/h5/src/checkTask.html";
        publishHomeworkUrl = teacherHost + "/h5/src/publish-homework.html";
        loginXdhUrl = teacherHost + "/g/teacher/login-xdh";
    }

    public static String apiHost = "https://api.learnhub.example";

    public static String logCollectorUrl = "https://collect.learnhub.example/log_collector";

    public static String storageDir = "";

    /**
     * Must stay above the fields that append paths to it, because static fields initialize in
     * textual order.
     */
    public static String teacherHost = "https://teacher.learnhub.example";

    public static String loginUrl = teacherHost + "/teacher/client-login";

    public static String checkTaskUrl = teacherHost + "/h5/src/checkTask.html";

    public static String publishHomeworkUrl = teacherHost + "/h5/src/publish-homework.html";

    public static String loginXdhUrl = teacherHost + "/g/teacher/login-xdh";

}
