/* Stand-in for PictureSelector 2.x (see com.luck.picture.lib.PictureSelector). */
package com.luck.picture.lib.config;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

public final class PictureSelectionConfig {

    /** The listener of the gallery that is open, until it has answered. */
    public static OnResultCallbackListener<LocalMedia> listener;
}
