/*
 * Stand-in for PictureSelector 2.x (see com.luck.picture.lib.PictureSelector): the app's own
 * picture folder, where a gallery keeps its camera shots, crops and compressed copies.
 */
package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PictureFileUtils {

    public static void deleteAllCacheDirFile(Context context) {
        File[] files = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
