package com.zaltator.secondary.listener;

import android.view.animation.Animation;

/**
 * An animation listener for code that only needs the end of the animation.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
