/*
 * Each subclass joins ActivityCollector in onCreate and leaves it in onDestroy, so subclasses must
 * call super in both. Each activity builds one progress dialog lazily and reuses it across show
 * and dismiss calls. readyGo wraps startActivity and adds extras only when given a bundle.
 */
package com.dalnoro.learnremit.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: registers with {@link ActivityCollector}, shows the loading dialog
 * and short toasts, and starts other screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until the first showLoadingDialog call, then kept for the activity's lifetime.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps a showing dialog from outliving the activity's
        // window.
        dismissLoadingDialog();
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    public void showLoadingDialog() {
        // Calls that arrive while the activity finishes, such as a late network callback, are
        // ignored.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            // The user cannot close it with back, so every show needs a matching dismiss on both
            // the success and the error path.
            loadingDialog.setCancelable(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // Repeated shows display it once and keep no count, so a single dismiss hides it after
        // several shows.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public static void showTextToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    public void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // With a null bundle the screen starts with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
