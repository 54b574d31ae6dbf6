/*
 * Builds an endless pulsing scale animation for a view. The caller must start the returned set and
 * cancel it to stop the pulse.
 */
package org.cocos2dx.javascript;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class TweenUtil {
    // a pulse: scales the view from `from` to `to` and back, until the set is cancelled
    public static AnimatorSet fastScale(View view, int duration, float from, float to) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(repeating(view, "scaleX", from, to), repeating(view, "scaleY", from, to));
        // The set's duration is applied to each child animator. So one pass from `from` to `to`
        // takes duration ms, and a full pulse takes twice that.
        set.setDuration(duration);
        return set;
    }

    private static ObjectAnimator repeating(View view, String property, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        // With INFINITE and REVERSE the value runs from, to, from, to without end, so only cancel
        // stops the set.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        return animator;
    }
}
