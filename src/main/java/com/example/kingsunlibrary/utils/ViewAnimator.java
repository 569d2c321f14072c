/*
 * Plays a one-shot button animation: the view starts scaled and offset as a DialogButtonConfig
 * sets, then returns to normal size and place while fading out over 500 ms. The running
 * AnimatorSet is kept in the view's tag so the next call can cancel it first; the tag must
 * therefore hold nothing else, or the cast throws.
 */
package com.example.kingsunlibrary.utils;

import android.view.View;

import com.example.kingsunlibrary.LibMain.bean.DialogButtonConfig;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class ViewAnimator {
    /**
     * 设置缩放动画
     *
     * @param target
     * @param config
     * @param percentX X坐标的移动的百分比
     * @param percentY Y坐标的移动的百分比
     */
    public static void animateView(View target, DialogButtonConfig config,float percentX,float percentY) {
        AnimatorSet set = (AnimatorSet) target.getTag();
        if (set != null) {
            set.cancel();
        }
        target.clearAnimation();
        target.setSelected(false);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX",
                config.getMulriple(), 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY",
                config.getMulriple(), 1f);
        // E.g. offsetX 100 and percentX 0.5 start the view 50 px to the right, ending at 0.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(target,
                "translationX", config.getOffsetX() * percentX, 0f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(target,
                "translationY", config.getOffsetY() * percentY, 0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target,"alpha",1f,0f);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setTarget(target);
        animSetXY.setDuration(500);
        animSetXY.playTogether(scaleX, scaleY, translationX, translationY,alpha);
        animSetXY.start();
        target.setTag(animSetXY);
    }

}
