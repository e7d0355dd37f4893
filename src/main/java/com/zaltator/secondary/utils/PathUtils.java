/*
 * Builds the app's storage paths by appending fixed subfolder names to SystemConstant.storageDir,
 * which getBaseDir reads fresh on every call. Because of that, a path built before storageDir is
 * set differs from one built after it. Some directory getters end with a slash so callers can
 * append a file name directly. createAppDirs uses these getters to create the folder tree and a
 * .nomedia marker.
 */
package com.zaltator.secondary.utils;

import android.text.TextUtils;

public class PathUtils {

    /**
     * 获取答案存放的路径
     * @param id 答案ID
     */
    public static String getAnswerPath(int id) {
        // This path is fixed and not under the base directory; for id 7 it is
        // "/Answer/Answer/answer_7.html".
        return "/Answer/Answer/answer_" + id + ".html";
    }

    /**
     * 获取数据存放的路径
     */
    public static String getDataDir() {
        return getBaseDir() + "/data";
    }

    /**
     * 获取下载文件zip在缓存中存放的路径
     */
    public static String getDownloadZipDir() {
        return getBaseDir() + "/download/zip/";
    }

    /**
     * 获取图片存放的路径
     */
    public static String getImgDir() {
        return getBaseDir() + "/img";
    }

    /**
     * 获取日志存放的路径
     */
    public static String getLogDir() {
        return getBaseDir() + "/log";
    }

    /**
     * 获取录音存放的路径
     */
    public static String getRecordDir() {
        return getBaseDir() + "/record/";
    }

    /**
     * 获取临时文件存放的路径
     */
    public static String getTempDir() {
        return getBaseDir() + "/temp";
    }

    /**
     * 获取资源文件存放的路径
     */
    public static String getResourceDir() {
        return getBaseDir() + "/resource/";
    }

    /**
     * 获取公共资源存放的路径
     */
    public static String getCommonResourceDir() {
        // getResourceDir ends with "/", so this gives base + "/resource/common".
        return getResourceDir() + "common";
    }
    private static String getBaseDir() {
        // An empty base directory is only logged; the getters still concatenate whatever
        // storageDir holds.
        if (isBaseDirEmpty()) {
            FileLogUtils.debug("PathUtils", "getAppBaseUserDir is empty");
        }
        return SystemConstant.storageDir;
    }

    public static boolean isBaseDirEmpty() {
        return TextUtils.isEmpty(SystemConstant.storageDir);
    }

    /**
     * 创建项目所有的文件夹
     */
    public static void createAppDirs() {
        // download/zip is a nested folder; the .nomedia marker is created in the base directory
        // after the subfolder calls.
        createDir(getLogDir());
        createDir(getDataDir());
        createDir(getTempDir());
        createDir(getImgDir());
        createDir(getDownloadZipDir());

        createDir(getResourceDir());
        createDir(getRecordDir());
        createNoMediaFile(getBaseDir() + "/.nomedia");
    }


    /**
     * 得到录音文件路径
     */
    public static String getWavPath(String examId) {
        // For examId "e1" this gives base + "/record/e1.wav".
        return getRecordDir() + examId + ".wav";
    }


    /**
     * 得到资源文件路径
     */
    public static String getResourcePath(String resourceName) {
        // Gives the same result as getResourceDir() + resourceName.
        return getBaseDir() + "/resource/" + resourceName;
    }

  /**
     * 创建文件夹
     */
    private static void createDir(String path) {
        FileUtils2.makeDirs(path);
    }

    private static void createNoMediaFile(String path) {
        try {
            // Failures are printed and swallowed, so createAppDirs does not throw from here.
            FileUtils2.createFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
