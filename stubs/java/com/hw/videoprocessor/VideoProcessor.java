/*
 * Stand-in for the hw VideoProcessor (com.hw.videoprocessor, not served by any registry), with only
 * the members this app calls. No encoder is served: process() writes the output from the input
 * unchanged, so the size, bit-rate settings are not applied.
 */
package com.hw.videoprocessor;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public static class Processor {

        private final Context context;
        private Uri input;
        private String output;

        Processor(Context context) {
            this.context = context;
        }

        public Processor input(Uri input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor outWidth(int width) {
            return this;
        }

        public Processor outHeight(int height) {
            return this;
        }

        public Processor bitrate(int bitrate) {
            return this;
        }

        /** A content or file URI, or a plain path. */
        public void process() throws IOException {
            String scheme = input.getScheme();
            try (InputStream in = scheme == null || "file".equals(scheme) ? new FileInputStream(input.getPath())
                    : context.getContentResolver().openInputStream(input);
                 OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
