/*
 * Stand-in for PictureSelector 2.x (see PictureSelector): the settings of one gallery or preview.
 * Settings of the real gallery's screen (style, animation, columns, zoom, orientation,
 * compression, quality, camera button, previews inside the gallery) return the model unchanged:
 * the stand-in has no such screen.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.CacheResourcesEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.previewlibrary.PreviewDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the selection settings and acts on them itself instead of opening the library's picking
 * screen, where the user would choose. forResult first stores the listener in the shared
 * PictureSelectionConfig.listener. It then builds the accepted file endings from the media type
 * and the gif, webp and bmp flags. The count is capped at one in SINGLE mode; for video it is
 * maxVideoSelectNum when that is above zero, otherwise maxSelectNum. The matching files are taken
 * from DCIM, and the answer is posted to the main thread, which clears the shared listener before
 * reporting. The image engine is used only by openExternalPreview, so it has to be set before that
 * preview loads an image.
 */
public class PictureSelectionModel {

    private final Activity activity;
    private final int mimeType;
    private ImageEngine imageEngine;
    private int maxSelectNum = 9;
    private int minSelectNum;
    private int maxVideoSelectNum;
    private int selectionMode = PictureConfig.MULTIPLE;
    private boolean returnEmpty;
    private boolean gif;
    private boolean webp = true;
    private boolean bmp = true;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel maxVideoSelectNum(int maxVideoSelectNum) {
        this.maxVideoSelectNum = maxVideoSelectNum;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel isReturnEmpty(boolean returnEmpty) {
        this.returnEmpty = returnEmpty;
        return this;
    }

    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    public PictureSelectionModel isWebp(boolean webp) {
        this.webp = webp;
        return this;
    }

    public PictureSelectionModel isBmp(boolean bmp) {
        this.bmp = bmp;
        return this;
    }

    /** The gallery answers with the whole selection, so what was chosen before needs no carrying over. */
    public PictureSelectionModel selectionData(List<LocalMedia> selected) {
        return this;
    }

    public PictureSelectionModel loadCacheResourcesCallback(CacheResourcesEngine engine) {
        return this;
    }

    public PictureSelectionModel isWeChatStyle(boolean weChatStyle) {
        return this;
    }

    public PictureSelectionModel setRecyclerAnimationMode(int mode) {
        return this;
    }

    public PictureSelectionModel isMaxSelectEnabledMask(boolean mask) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int spanCount) {
        return this;
    }

    public PictureSelectionModel closeAndroidQChangeWH(boolean close) {
        return this;
    }

    public PictureSelectionModel closeAndroidQChangeVideoWH(boolean close) {
        return this;
    }

    public PictureSelectionModel isAndroidQTransform(boolean transform) {
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int orientation) {
        return this;
    }

    public PictureSelectionModel isPreviewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel isPreviewVideo(boolean preview) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synchronous) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kilobytes) {
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int seconds) {
        return this;
    }

    public PictureSelectionModel cutOutQuality(int quality) {
        return this;
    }

    public PictureSelectionModel videoQuality(int quality) {
        return this;
    }

    public PictureSelectionModel isNotPreviewDownload(boolean notDownload) {
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        PictureSelectionConfig.listener = listener;
        List<String> endings = new ArrayList<>();
        boolean video = mimeType == PictureMimeType.ofVideo();
        if (video) {
            endings.addAll(Arrays.asList(".mp4", ".3gp", ".webm", ".mkv"));
        } else {
            endings.addAll(Arrays.asList(".jpg", ".jpeg", ".png"));
            if (gif) {
                endings.add(".gif");
            }
            if (webp) {
                endings.add(".webp");
            }
            if (bmp) {
                endings.add(".bmp");
            }
        }
        int max = selectionMode == PictureConfig.SINGLE ? 1 : video && maxVideoSelectNum > 0 ? maxVideoSelectNum : maxSelectNum;
        List<LocalMedia> chosen = new ArrayList<>();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (chosen.size() < max && file.isFile() && endings.stream().anyMatch(name::endsWith)) {
                    chosen.add(new LocalMedia(file.getAbsolutePath()));
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            PictureSelectionConfig.listener = null;
            if ((chosen.isEmpty() && returnEmpty) || (!chosen.isEmpty() && chosen.size() >= minSelectNum)) {
                listener.onResult(chosen);
            } else {
                listener.onCancel();
            }
        });
    }

    public void openExternalPreview(int position, List<LocalMedia> media) {
        List<String> paths = new ArrayList<>();
        for (LocalMedia item : media) {
            paths.add(item.getPath());
        }
        new PreviewDialog(activity, paths, position, true,
                (url, view) -> imageEngine.loadImage(activity, url, view)).show();
    }

    public void externalPictureVideo(String path) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        VideoView video = new VideoView(activity);
        video.setVideoPath(path);
        video.setOnCompletionListener(player -> dialog.dismiss());
        dialog.setContentView(video);
        dialog.setOnShowListener(shown -> video.start());
        dialog.show();
    }
}
