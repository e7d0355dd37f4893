/*
 * Appends log text to rotating text files in one directory. writeLog keeps the open file while it
 * is under 2 MB and dated today. Otherwise pickLogFile reuses the newest matching file, or it
 * creates a new file named with getUserPhone and a minute timestamp. When more than three files
 * exist, it first deletes the oldest.
 */
package com.zaltator.secondary.utils.helper;

import com.zaltator.secondary.utils.FileUtils2;
import com.zaltator.secondary.utils.AppPrefsUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LogFileManager {
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");
    private File currentLogFile;
    private String logDate = "";
    private String logDir;
    /**
     * Matches names that start with "log" and end in ".txt", ignoring case, which includes the
     * "Log_" files made by createLogFile.
     */
    private FileFilter logFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String name = file.getName().toLowerCase();
            return name.startsWith("log") && name.endsWith(".txt");
        }
    };

    public LogFileManager(String logDir) {
        this.logDir = logDir;
    }

    /**
     * Reads the directory on every call. A null listing, as for a missing directory, is treated
     * like an empty one.
     */
    private File pickLogFile() {
        File dir = new File(logDir);
        File[] files = dir.listFiles(logFileFilter);
        if (files == null || files.length == 0) {
            return createLogFile();
        } else {
            List<File> sortedFiles = sortFilesByTime(files);
            // Only the oldest file is deleted per call, so six files become five. The deleted
            // entry stays in sortedFiles but is never the one reused.
            if (files.length > 3) {
                FileUtils2.deleteFileTree(sortedFiles.get(0));
            }
            File lastFile = sortedFiles.get(sortedFiles.size() - 1);
            // 2 * 1024 * 1024 is 2,097,152 bytes. The newest file is reused only when it is
            // smaller than that and dated today.
            if (lastFile.length() < 2 * 1024 * 1024 && isCurrentDay(lastFile)) {
                return lastFile;
            } else {
                return createLogFile();
            }
        }
    }

    public void writeLog(String log) {
        // A new file is picked when none is open, the open one has reached 2 MB or it is not
        // from today. A failed pick is tried once more before giving up.
        if (currentLogFile == null || currentLogFile.length() >= 2 * 1024 * 1024
                || !isCurrentDay(currentLogFile)) {
            currentLogFile = pickLogFile();
            if (currentLogFile == null) {
                currentLogFile = pickLogFile();
            }
        }
        // Both picks return null when file creation fails, and the log text is then dropped.
        if (currentLogFile == null) {
            return;
        }
        FileUtils2.appendText(log, currentLogFile.getPath());
    }

    private boolean isCurrentDay(File logFile) {
        String name = logFile.getName();
        // The date is formatted on each call. Because yyyyMMdd is the prefix of the file
        // timestamp, today's files contain it.
        logDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return name.contains(logDate);
    }

    private File createLogFile() {
        // The yyyyMMddHHmm stamp begins with the yyyyMMdd text that isCurrentDay searches for, so
        // a file created today is reused until it reaches 2 MB.
        String logFileName = logDir + "/Log_" + AppPrefsUtils.getUserPhone() + "_" + TIME_FORMAT.format(new Date()) + ".txt";
        return FileUtils2.createFile(logFileName);
    }

    /**
     * 按修改时间升序排列文件
     */
    private List<File> sortFilesByTime(File[] files) {
        // Arrays.asList is backed by the array, so sorting the list also reorders files in place.
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new FileTimeComparator());
        return fileList;
    }

    /**
     * 按照文件的修改时间进行排序
     */
    private class FileTimeComparator implements Comparator<File> {
        @Override
        public int compare(File file, File newFile) {
            // Compares the timestamps directly instead of subtracting them, so large differences
            // cannot overflow an int result.
            if (file.lastModified() < newFile.lastModified()) {
                return -1;
            } else if (file.lastModified() > newFile.lastModified()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
