/* Stand-in for PictureSelector 2.x (see com.luck.picture.lib.PictureSelector): what a gallery lists. */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
