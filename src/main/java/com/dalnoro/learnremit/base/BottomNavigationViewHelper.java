/*
 * Makes each bottom navigation item always show its label by setting labeled mode on the view's
 * first child, the menu view, and then rebuilding it.
 */
package com.dalnoro.learnremit.base;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewHelper
{

    public static void removeNavigationShiftMode(BottomNavigationView bottomNavigationView)
    {
        // The cast expects child 0 to be the menu view; any other child type throws
        // ClassCastException.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);  //获取BottomNavigationView中的childView
        menuView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);   //所有项都显示文字，不做切换动画
        menuView.buildMenuView();
    }


}
