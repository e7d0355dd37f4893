/* Stand-in for the uCrop module bundled with PictureSelector 2.x (see com.luck.picture.lib.PictureSelector). */
package com.yalantis.ucrop.util;

import android.content.Context;

public class ScreenUtils {

    public static int dip2px(Context context, float dpValue) {
        return com.luck.picture.lib.tools.ScreenUtils.dip2px(context, dpValue);
    }
}
