/*
 * Base for fragments that load their data lazily: lazyLoad calls loadData once, or defers the call
 * until onActivityCreated when the view does not exist yet, using the loaded, loadPending and
 * viewCreated flags. It also finds a host activity when getActivity returns null, and ties image
 * loading to the page name: requests are cancelled on pause and destroy, and resumed on resume.
 */
package com.melsabex.app.hearfun.fragment.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.imageloader.ImageLoader;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;

public abstract class BaseFragment extends Fragment {

    private boolean loadPending = false;
    private boolean viewCreated = false;
    protected boolean loaded = false;

    /**
     * Falls back to the current activity on the ActivityStack when the fragment has no activity of
     * its own.
     */
    protected Activity getHostActivity(Fragment fragment) {
        Activity activity = fragment.getActivity();
        return activity == null ? ActivityStack.getInstance().getCurrentActivity() : activity;
    }

    /**
     * Looks the view up only while the given reference is null; the cast to T is unchecked.
     */
    protected <T> T findViewIfNull(T view, View parent, int resId) {
        return view == null ? (T) parent.findViewById(resId) : view;
    }

    /**
     * The default ignores both arguments and returns null.
     */
    public Object onExtraRequest(String method, Object defaultValue) {
        return null;
    }

    protected abstract void loadData();

    /**
     * A spider task with state 4 and int value 2 (the raw page, nothing extracted) reloads the page.
     */
    public void onTaskResult(Task task) {
        if (AppConstants.TaskGroups.TaskNames.spider.equals(task.getTaskName())
                && 4 == task.getState() && 2 == task.getIntValue()) {
            loadData();
        }
    }

    // loads once; if the view does not exist yet, the load is deferred until onActivityCreated
    public final void lazyLoad() {
        if (!loaded) {
            if (viewCreated) {
                loadData();
                loaded = true;
                loadPending = false;
            } else {
                loadPending = true;
            }
        }
    }

    /**
     * Tag for this page's image requests; it defaults to the class name, so every instance of one
     * class shares a tag.
     */
    protected String getPageName() {
        return getClass().getName();
    }

    /**
     * Falls back to the MainActivity instance on the ActivityStack when the host is not a
     * MyBaseActivity.
     */
    protected MyBaseActivity getMyActivity() {
        Activity activity = getHostActivity(this);
        return (activity instanceof MyBaseActivity) ? (MyBaseActivity) activity :
                (MyBaseActivity) ActivityStack.getInstance().getActivity(MainActivity.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (loadPending) {
            lazyLoad();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Clearing viewCreated makes a later lazyLoad defer instead of load; loaded stays true, so
        // a fragment that has loaded never loads again through lazyLoad.
        viewCreated = false;
        ImageLoader.getInstance().cancelRequests(getPageName());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageLoader.getInstance().cancelRequests(getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.getInstance().resumeRequests(getPageName());
    }
}
