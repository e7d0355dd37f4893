/* Stand-in for PictureSelector 2.x (see com.luck.picture.lib.PictureSelector): how the preview loads an image. */
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {

    void loadImage(Context context, String url, ImageView imageView);
}
