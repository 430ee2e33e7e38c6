/*
 * Tracks this process's activities through Application lifecycle callbacks, in a list whose last
 * element is the most recently created or resumed activity. It uses that top activity to start new
 * screens. getInstance registers the callbacks only when ContextHolder's context is the
 * Application, and activities created before that are not in the list. Reads and changes of the
 * list happen under the instance lock, and finishAll works on a copy.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The living activities of this process, the last resumed one on top, and the way screens are
 * opened.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static ActivityStack instance;

    /**
     * Oldest first; each create or resume moves the activity to the end, and destroy drops it.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
            Context context = ContextHolder.getContext();
            if (context instanceof Application) {
                ((Application) context).registerActivityLifecycleCallbacks(instance);
            }
        }
        return instance;
    }

    public void launch(Class<?> activityClass, boolean animate) {
        launch(activityClass, animate, null);
    }

    /**
     * Opens the activity from the top one, or as a new task when none is alive; without animate
     * the transition is not animated.
     */
    public void launch(Class<?> activityClass, boolean animate, Bundle extras, int... flags) {
        Activity top = getCurrentActivity();
        // With no living activity, the held context starts the screen, which Android allows from a
        // non-activity context only with FLAG_ACTIVITY_NEW_TASK, added below.
        Context context = top != null ? top : ContextHolder.getContext();
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Caller flags are added before the method's own. For example, flags
        // {FLAG_ACTIVITY_CLEAR_TOP}, with no activity alive and animate false, end as CLEAR_TOP
        // plus NEW_TASK plus NO_ANIMATION.
        if (flags != null) {
            for (int flag : flags) {
                intent.addFlags(flag);
            }
        }
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!animate) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        context.startActivity(intent);
    }

    public synchronized Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * The topmost living activity of the class, or null.
     */
    public synchronized Activity getActivity(Class<?> activityClass) {
        // Searched from the top, and only the exact class matches, not a subclass.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == activityClass) {
                return activities.get(i);
            }
        }
        return null;
    }

    public void finishAll() {
        List<Activity> all;
        synchronized (this) {
            // finish runs on a snapshot taken outside the lock, so lifecycle callbacks that edit
            // the list meanwhile do not disturb the loop.
            all = new ArrayList<Activity>(activities);
        }
        for (Activity activity : all) {
            // Activities already finishing are skipped, so finish is not requested twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Removing first keeps each activity in the list only once.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
