/* Stand-in for PictureSelector 2.x (see com.luck.picture.lib.PictureSelector): a dialog showing the given layout. */
package com.luck.picture.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class PictureCustomDialog extends Dialog {

    public PictureCustomDialog(Context context, int layout) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
    }
}
