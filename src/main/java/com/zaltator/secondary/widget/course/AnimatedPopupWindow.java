/*
 * A PopupWindow base whose show calls act as a toggle. If the window is already showing, it calls
 * hideAnimated instead of showing again. Otherwise it shows the window and then calls onShown.
 * Subclasses fill in those two empty hooks, so a base instance is never hidden by a second show
 * call. Any exception from showing is caught and printed.
 */
package com.zaltator.secondary.widget.course;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

import com.zaltator.secondary.utils.ScreenUtils2;

/**
 * description : 动画popup window
 */
public class AnimatedPopupWindow extends PopupWindow {

    public Context context;    // 当前上下文
    /**
     * Read once in the constructor and used only for the drop-down height on Android 7.0 and
     * later.
     */
    private int screenHeight;       // 当前屏幕实际高度

    AnimatedPopupWindow(Context context) {
        super(context);
        this.context = context;
        screenHeight = ScreenUtils2.getRealScreenHeight();
    }

    public void onShown() {

    }

    public void hideAnimated() {

    }

    @Override
    public void showAsDropDown(android.view.View anchor, int xoff, int yoff) {
        try {
            if (this.isShowing()) {
                hideAnimated();
            } else {
                // The height is the room below the anchor's visible bottom edge. For example, with
                // a screen of 2000 px and an anchor bottom of 300 px, the height is 1700 px.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 7.0及以上版本以屏幕高度减去锚点底部作为高度
                    Rect idRect = new Rect();
                    anchor.getGlobalVisibleRect(idRect);
                    setHeight(screenHeight - idRect.bottom);
                }
                super.showAsDropDown(anchor, xoff, yoff);
                onShown();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            if (this.isShowing()) {
                hideAnimated();
            } else {
                super.showAtLocation(parent, gravity, x, y);
                onShown();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
