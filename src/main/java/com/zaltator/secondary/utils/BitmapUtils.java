/*
 * Decodes an image file into a Bitmap that fits a maximum width and height and keeps the image's
 * aspect ratio. A bounds-only pass reads the raw size, and calcScaledSize derives the target size
 * from it. calcSampleSize then picks a power-of-two subsample for the real decode, and a final
 * scale trims any size still left over.
 */
package com.zaltator.secondary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {

    /**
     * 读取一个缩放后的图片，限定图片大小
     */
    public static Bitmap decodeSampledBitmap(File file, int maxWidth, int maxHeight,
            Bitmap.Config inPreferredConfig) {
        Bitmap bitmap;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With no limits the file is decoded at full size. inPreferredConfig is applied in both
        // branches.
        if ((maxWidth == 0) && (maxHeight == 0)) {
            // 默认使用Config.ARGB_8888，可以设置为Config.RGB_565达到节约内存的目的
            opt.inPreferredConfig = inPreferredConfig;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
        } else {
            // A bounds-only decode allocates no pixels and only fills outWidth and outHeight,
            // which the size math below needs.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), opt);

            final int rawWidth = opt.outWidth;
            final int rawHeight = opt.outHeight;
            // Swapping the arguments lets one routine serve both sides; e.g. limits 800x600 on a
            // 4000x2000 image give width 800 and height 400.
            final int newWidth = calcScaledSize(maxWidth, maxHeight, rawWidth, rawHeight);
            final int newHeight = calcScaledSize(maxHeight, maxWidth, rawHeight, rawWidth);

            opt.inJustDecodeBounds = false;
            opt.inPreferredConfig = inPreferredConfig;
            opt.inSampleSize = calcSampleSize(rawWidth, rawHeight, newWidth, newHeight);
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
            // Subsampling divides only by powers of two, so the result can still be larger than
            // the target; it is then scaled exactly and the larger bitmap recycled. A failed
            // decode leaves null, which is returned.
            if (bitmap != null && (bitmap.getWidth() > newWidth || bitmap.getHeight() > newHeight)) {
                Bitmap tmp = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                bitmap.recycle();
                bitmap = tmp;
            }
        }
        return bitmap;
    }

    /**
     * Called with the raw size first and the target second, so each ratio is raw over target; n is
     * the largest power of two not above the smaller ratio, e.g. 4000x3000 to 1000x750 gives 4,
     * and any ratio below 2 gives 1.
     */
    private static int calcSampleSize(int maxWidth, int maxHeight, int width, int height) {
        double wr = (double) maxWidth / width;
        double hr = (double) maxHeight / height;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }
        return (int) n;
    }

    private static int calcScaledSize(int max1, int max2, int s1, int s2) {
        final int newSize;
        if ((max1 == 0) && (max2 == 0)) {
            newSize = s1;
        } else if (max1 == 0) {
            newSize = (int) (s1 * ((double) max2 / s2));
        } else if (max2 == 0) {
            newSize = max1;
        } else {
            double wh = (double) s2 / s1;
            if (max1 * wh > max2) {
                newSize = (int) (max2 / wh);
            } else {
                newSize = max1;
            }
        }
        return newSize;
    }
}
