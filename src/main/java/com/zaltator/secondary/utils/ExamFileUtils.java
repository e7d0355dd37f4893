/*
 * Records and checks the completeness of exam resource folders. scheduleScan runs a one-time
 * background scan, gated by a flag kept in both SettingsStore and DiskCache, which writes each
 * subfolder's file listing into a file_list inside it. checkExamBean and checkExamRes later read
 * those listings through hasFileList to decide whether a paper's folders are intact. When they are
 * not, the broken folders are cleared and a dialog is shown.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.view.View;

import com.zaltator.secondary.cache.DiskCache;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.bean.SetMockStructBean;
import com.zaltator.secondary.model.bean.SetMockStructItemBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描exam_* 文件夹内部的文件列表
 */
public class ExamFileUtils {
    static void runScan() {
        scanExamFolders();
    }

    /**
     * 遍历app内部所有的exam_* 文件夹，扫描出文件列表写入到文件夹下file_list
     */
    public static void scheduleScan() {
        // The scan is skipped if either store already holds 1. Both are set only after the loop
        // completes, so an interrupted scan runs again next time.
        if (1 != SettingsStore.getInt("key_scan_eaxm_folder_wo_write_file_list", 0) &&
                1 != DiskCache.getInstance().getInt("key_scan_eaxm_folder_wo_write_file_list")) {
            ThreadPoolManager.executeCached(new Runnable() {
                @Override
                public void run() {
                    FileLogUtils.debug("ExamFileUtils", "scranToWriteFileListFun : run");
                    runScan();
                }
            });

        }
    }

    private static void scanExamFolders() {
        // 外层文件夹写入文件
        String dirPath = PathUtils.getResourceDir();
        File examResourceDir = new File(dirPath);
        if (examResourceDir.exists() == false) {
            FileLogUtils.debug("ExamFileUtils", "scranToWriteFileListFun : return as the file donot exists, " + dirPath);
            return;
        }
        File[] examFolders = examResourceDir.listFiles();
        // listFiles returns null on an I/O error or when the path is not a directory.
        if (examFolders == null) {
            FileLogUtils.debug("ExamFileUtils", "scranToWriteFileListFun : return as examFolders==null");
            return;
        }
        // Only direct subdirectories get a file_list; plain files at the top level are ignored.
        for (File file : examFolders) {
            if (file.isDirectory()) {
                ArrayList<String> fileList = FileUtils2.listAllFiles(file.getAbsolutePath());
                FileUtils2.writeLines(fileList, file.getAbsolutePath() + "/file_list");
            }
        }
        SettingsStore.putInt("key_scan_eaxm_folder_wo_write_file_list", 1);// 扫描完成 写入文件
        DiskCache.getInstance().putInt("key_scan_eaxm_folder_wo_write_file_list", 1);
    }

    public static boolean checkExamBean(Context context, SetMockBean mockBean) {
        return checkExamFiles(context, mockBean, null, null);
    }

    public static boolean checkExamRes(Context context, HomeworkListItemRes homework, View.OnClickListener onClickListener) {
        return checkExamFiles(context, null, homework, onClickListener);
    }

    /**
     * 检测试卷是否完整
     *
     * @return true = 完整 false = 损坏
     */
    private static boolean checkExamFiles(Context context, SetMockBean setMockBean, HomeworkListItemRes res, View.OnClickListener onClickListener) {
        // With neither argument the paper counts as broken, but nothing is deleted and no dialog
        // is shown.
        if (setMockBean == null && res == null) {
            return false;
        }
        boolean isError = false;
        ArrayList<String> errorDirList = new ArrayList<>();
        boolean isNewStruct = setMockBean != null ? setMockBean.isNewStruct() : res.isNewStruct();
        boolean isValidStruct = setMockBean != null ? setMockBean.isValidStruct() : res.isValidStruct();
        FileLogUtils.debug("ExamFileUtils", "checkExamFile isNewStruct = " + isNewStruct + " , isValidStruct = " + isValidStruct);
        // New structure: the template and every content folder of each struct are checked, one
        // struct for a mock bean and all structs for homework. An invalid new structure is an
        // error with an empty list, so the dialog still shows but nothing is deleted. The old
        // structure checks a single folder.
        if (isNewStruct) {
            if (isValidStruct) {
                ArrayList<SetMockStructBean> structs = new ArrayList<>();
                if (setMockBean != null) {
                    structs.add(setMockBean.getStruct());
                } else {
                    structs.addAll(res.getStructs());
                }
                for (SetMockStructBean structBean : structs) {
                    String templateFileName = structBean.getTemplate().getFileName();
                    if (!hasFileList(templateFileName)) {
                        errorDirList.add(templateFileName);
                        isError = true;
                    }
                    List<SetMockStructItemBean> itemBeanList = structBean.getContents();
                    for (SetMockStructItemBean itemBean : itemBeanList) {
                        String itemFileName = itemBean.getFileName();
                        if (!hasFileList(itemFileName)) {
                            errorDirList.add(itemFileName);
                            isError = true;
                        }
                    }
                }
            } else {
                isError = true;
            }
        } else {
            String fileName = setMockBean != null ? setMockBean.getFileName() : res.getFileName();
            if (!hasFileList(fileName)) {
                errorDirList.add(fileName);
                isError = true;
            }
        }
        String errorDirJson = JsonUtils.toJson(errorDirList);
        FileLogUtils.debug("ExamFileUtils", "checkExamFile isError = " + isError + " , errorPath = " + errorDirJson);
        if (isError) {
            // Every failing folder name is resolved under the resource directory, and its contents
            // are deleted.
            for (String dir : errorDirList) {// 删除损坏的文件
                FileUtils2.deleteContents(PathUtils.getResourceDir() + dir, true);
            }
            FileLogUtils.debug("ExamFileUtils", "checkExamFile showPackError path = " + errorDirJson);
            DialogUtils.showBrokenPaperDialog(context, onClickListener);
        }
        return !isError;
    }

    /**
     * A folder passes when FileUtils2.allFilesExist accepts every path listed in its file_list,
     * the listing that the scan wrote.
     */
    private static boolean hasFileList(String folderFile) {
        ArrayList<String> fileList = FileUtils2.readLines(PathUtils.getResourceDir() + folderFile + "/file_list");
        return FileUtils2.allFilesExist(fileList);
    }
}
