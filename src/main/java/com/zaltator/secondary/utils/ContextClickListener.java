/*
 * Click listener holding a Context; each click asks PermissionChecker2 to open the app settings,
 * and it serves as the record-permission dialog's OK action.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.view.View;

import com.zaltator.secondary.listener.OnViolentClickListener;

class ContextClickListener extends OnViolentClickListener {
    final Context context;

    ContextClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v, String from) {
        PermissionChecker2.getInstance().openAppSettings(context);
    }
}
