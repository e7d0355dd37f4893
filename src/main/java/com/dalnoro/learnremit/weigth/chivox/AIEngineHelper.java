package com.dalnoro.learnremit.weigth.chivox;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the speech-evaluation engine: its resources, copied once from the app's assets, and its
 * log folder.
 */
public class AIEngineHelper {

    private static final String TAG = "AIEngineHelper";

    /** The engine's folder in the app's files, made when missing. */
    public static File getFilesDir(Context context) {
        File dir = new File(context.getFilesDir(), "aiengine");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot make " + dir);
        }
        return dir;
    }

    /**
     * Copies an asset into the engine's folder unless it is there already.
     *
     * @return the file's path, or null when the asset cannot be read
     */
    public static String extractResourceOnce(Context context, String assetName, boolean unzip) {
        File target = new File(getFilesDir(context), assetName);
        if (target.exists()) {
            return target.getPath();
        }
        File partial = new File(target.getPath() + ".part");
        try (InputStream in = context.getAssets().open(assetName)) {
            copy(in, partial);
        } catch (IOException e) {
            Log.w(TAG, "cannot extract " + assetName, e);
            return null;
        }
        return partial.renameTo(target) ? target.getPath() : null;
    }

    private static void copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
