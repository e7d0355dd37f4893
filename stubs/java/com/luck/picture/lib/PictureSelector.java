/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib, served only outside the registries this
 * project reaches), with only the members this app calls. The gallery and camera are the device's
 * part: forResult() answers, on the main thread, with the files that the host has put in the
 * DCIM folder of external storage, in name order, as many as the selection allows (images or
 * videos as asked; gif, webp and bmp only when allowed). With none (or fewer than the minimum) the
 * answer is onCancel(), or an empty list when isReturnEmpty(true). The external previews show the
 * images full screen (com.previewlibrary.PreviewDialog) or play the video in a dialog. Tools,
 * decoration, dialog and permission classes are small working replacements.
 */
package com.luck.picture.lib;

import android.app.Activity;

public class PictureSelector {

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /** For the external previews. */
    public PictureSelectionModel themeStyle(int themeStyleId) {
        return new PictureSelectionModel(activity, 0);
    }
}
