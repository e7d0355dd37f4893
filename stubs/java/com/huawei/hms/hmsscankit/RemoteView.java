/*
 * Stand-in for the Huawei scan kit's camera view (com.huawei.hms:scankit, served only outside the
 * registries this project reaches), with only the members this app calls. The camera is the
 * device's part: the view shows the image file that the host names in the system property
 * "camera.image" and, while resumed, looks at it twice a second, decoding a code in it with the
 * served zxing core. A code is reported once per image content (without continuous scanning only
 * once until scanning is resumed, and not while paused). There is no light sensor, so the torch
 * button is never offered.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RemoteView extends FrameLayout {

    private static final long LOOK_EVERY_MS = 500;

    private final ImageView preview;
    private final boolean continuouslyScan;
    private OnResultCallback resultCallback;
    private boolean resumed;
    private boolean paused;
    private boolean reported;
    private boolean light;
    private String lastSeen;
    private final Runnable look = new Runnable() {
        @Override
        public void run() {
            if (resumed) {
                lookAtCamera();
                postDelayed(this, LOOK_EVERY_MS);
            }
        }
    };

    public static class Builder {

        private Activity activity;
        private boolean continuouslyScan = true;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The whole image is searched. */
        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        /** Every format zxing reads is looked for. */
        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public Builder setContinuouslyScan(boolean continuouslyScan) {
            this.continuouslyScan = continuouslyScan;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(activity, continuouslyScan);
        }
    }

    private RemoteView(Activity activity, boolean continuouslyScan) {
        super(activity);
        this.continuouslyScan = continuouslyScan;
        preview = new ImageView(activity);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
        post(look);
    }

    public void onPause() {
        resumed = false;
        removeCallbacks(look);
    }

    public void onStop() {
    }

    public void onDestroy() {
        onPause();
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.resultCallback = callback;
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    /** Looks for a code again, also after one was reported without continuous scanning. */
    public void resumeContinuouslyScan() {
        paused = false;
        reported = false;
    }

    public boolean getLightStatus() {
        return light;
    }

    public boolean switchLight() {
        light = !light;
        return light;
    }

    private void lookAtCamera() {
        String name = System.getProperty("camera.image");
        File image = name == null ? null : new File(name);
        if (image == null || !image.isFile()) {
            return;
        }
        String seen = image.getPath() + "@" + image.lastModified() + ":" + image.length();
        if (seen.equals(lastSeen)) {
            return;
        }
        lastSeen = seen;
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(read(image)));
        if (bitmap == null) {
            return;
        }
        preview.setImageBitmap(bitmap);
        if (paused || resultCallback == null || (reported && !continuouslyScan)) {
            return;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
            reported = true;
            resultCallback.onResult(new HmsScan[]{new HmsScan(text)});
        } catch (NotFoundException e) {
            // no code in this picture
        }
    }

    private static byte[] read(File file) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return new byte[0];
        }
        return bytes.toByteArray();
    }
}
