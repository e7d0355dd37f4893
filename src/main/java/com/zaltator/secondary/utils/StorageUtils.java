/*
 * Resolves a directory named ETS_ plus dirName, with a _test suffix on test builds, under the
 * app's external Downloads files directory when external storage is mounted, or under internal
 * files otherwise, creating it if needed. Also reports free external storage in megabytes, with -1
 * when it is not mounted.
 */
package com.zaltator.secondary.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    public static File getAppStorageDir(String dirName) {
        String suffix;
        File dir = isExternalStorageMounted() ?

                ToastUtils2.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) :
                ToastUtils2.getAppContext().getFilesDir();
        StringBuilder sb = new StringBuilder();
        sb.append("ETS_");
        sb.append(dirName);
        if (SystemConstant.isTestBuild()) {
            suffix = "_test";
        } else {
            suffix = "";
        }
        sb.append(suffix);
        File file = new File(dir, sb.toString());
        // Null when the directory could neither be created nor found.
        if (createDir(file)) {
            return file;
        }
        return null;
    }

    private static boolean createDir(File file) {
        try {
            // mkdirs returns false for a directory that already exists, hence the isDirectory
            // fallback.
            return file.mkdirs() || file.isDirectory();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static long getAvailableSpaceMb() {
        long availableBytes = getAvailableBytes();
        if (availableBytes == -1) {
            return -1;
        }
        // Integer division floors at each step; for example 1,572,864 bytes gives 1536 KB and then
        // 1 MB.
        return (availableBytes / 1024) / 1024;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static long getAvailableBytes() {
        if (!isExternalStorageMounted()) {
            return -1;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The int-based values are read first as a fallback; the long variants replace them when
        // the call succeeds, avoiding the int range of the older methods.
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        try {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableBlocks * blockSize;
    }
}
