package com.dalnoro.learnremit.weigth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * A dialog showing the given layout; it shows itself once made, and the caller looks its views up
 * with getItemView to fill and wire them.
 */
public class CustomAlertDialog extends Dialog {

    public CustomAlertDialog(Context context, int layoutId) {
        super(context);
        setContentView(layoutId);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        show();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getItemView(int id) {
        return (T) findViewById(id);
    }
}
