package com.dalnoro.learnremit.weigth;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Files of the app: the path behind a picked media Uri, joining recorded MP3 clips, and clearing
 * the recordings folder.
 */
public class FileUtils {

    /** The file path a Uri stands for (a file Uri, a plain path or a media store entry), else null. */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the MP3 files, in order, into outPath (MP3 frames play on across a join). Returns
     * outPath, or null when a file cannot be read or the result cannot be written.
     */
    public static String mergeMP3Files(List<String> paths, String outPath) {
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(outPath)) {
            for (String path : paths) {
                try (InputStream in = new FileInputStream(path)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            return outPath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Deletes a file, or everything inside a folder (the folder itself stays for new files). */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        deleteFile(child);
                    }
                    child.delete();
                }
            }
        } else {
            file.delete();
        }
    }
}
