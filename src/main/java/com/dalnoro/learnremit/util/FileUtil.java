/*
 * Serializes any object to JSON with Gson and writes it to a file named by unit in the app's
 * private files directory, replacing earlier contents.
 */
package com.dalnoro.learnremit.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static void saveUnitDataToText(Context context, Object  object, String unit) {
        Gson gson = new Gson();
        String unitDataJson = gson.toJson(object);
        try {
            // 在应用的文件目录创建一个文件
            File file = new File(context.getFilesDir(), unit);
            // 创建文件输出流
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // 将JSON数据写入文件
                fos.write(unitDataJson.getBytes());
            } finally {
                // 关闭文件输出流
                fos.close();
            }
            System.out.println("文件已保存到：" + file.getAbsolutePath());
        } catch (IOException e) {
            // IO errors are only printed, so callers get no signal that the save failed.
            e.printStackTrace();
        }
    }
}
