/*
 * Lazily created singleton that keeps the application context for loading view animations from
 * resources. It also offers a helper that spins a view with an endlessly repeating rotation
 * animator.
 */
package com.melsabex.app.hearfun.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.melsabex.app.hearfun.application.MyApplication;

public class AnimationHelper {

    private static AnimationHelper instance = null;
    private Context context = null;

    private AnimationHelper(Context context) {
        this.context = context;
    }

    /**
     * The first call builds the helper from MyApplication's instance, so the application must
     * already exist by then.
     */
    public static AnimationHelper getInstance() {
        if (instance == null) {
            instance = new AnimationHelper(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Turns the view from 0 to 360 degrees, or to -360 when not clockwise, repeating without end.
     * Repeat mode 1 restarts each turn from 0. The later setDuration(1000) overrides the 2000 ms
     * given at creation, so one turn takes one second. A null interpolator gives linear motion.
     * The caller must cancel the returned animator to stop it; a null view returns null.
     */
    public ObjectAnimator rotateView(View view, boolean clockwise) {
        if (view != null) {
            int toDegree = clockwise ? 360 : -360;
            view.clearAnimation();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", new float[]{0, toDegree}).setDuration(2000L);
            objectAnimator.setRepeatCount(-1);
            objectAnimator.setRepeatMode(1);
            objectAnimator.setInterpolator((Interpolator) null);
            objectAnimator.setDuration(1000L);
            objectAnimator.start();
            return objectAnimator;
        }
        return null;
    }

    /**
     * The resource is loaded with the stored application context, and startAnimation skips a null
     * view.
     */
    public void playAnimation(View view, int animationId) {
        startAnimation(view, AnimationUtils.loadAnimation(context, animationId));
    }

    public void startAnimation(View view, Animation animation) {
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }
}
