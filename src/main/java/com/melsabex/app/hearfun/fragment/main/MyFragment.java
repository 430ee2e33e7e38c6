/*
 * Profile menu page. Its rows open listening history, download management, favourites and the coin
 * activity, and its notification row shows the remotely configured notification text. One click
 * handler serves every row by comparing the clicked view's id. The coin row's visibility is
 * recomputed on each resume.
 */
package com.melsabex.app.hearfun.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.assist.DownloadManagerActivity;
import com.melsabex.app.hearfun.activity.assist.ListenHistoryActivity;
import com.melsabex.app.hearfun.activity.assist.MakeCoinActivity;
import com.melsabex.app.hearfun.activity.assist.StoreupActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.mfday.but.persist.hearfun.R;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private TextView notificationText;
    private View wallManagerLayout;

    public static MyFragment newInstance(Bundle args) {
        MyFragment fragment = new MyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadData() {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        // Each start method is called with false. The notification row shows its message again in
        // an alert with one confirm button and no button listener.
        int id = v.getId();
        if (R.id.listen_history_tv == id) {
            ListenHistoryActivity.start(false);
        } else if (R.id.download_manager_tv == id) {
            DownloadManagerActivity.launch(false);
        } else if (R.id.storeup_tv == id) {
            StoreupActivity.start(false);
        } else if (R.id.notification_tv == id) {
            getMyActivity().showAlertDialog("通知", RemoteConfig.getNotification().getMessage(), new String[]{"确定"},
                    null);
        } else if (R.id.wall_manager_layout == v.getId()) {
            MakeCoinActivity.start(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_layout, container, false);
        view.findViewById(R.id.listen_history_tv).setOnClickListener(this);
        view.findViewById(R.id.download_manager_tv).setOnClickListener(this);
        view.findViewById(R.id.storeup_tv).setOnClickListener(this);

        notificationText = findViewIfNull(notificationText, view, R.id.notification_tv);
        notificationText.setOnClickListener(this);
        // The same remote message appears here inline and again in the dialog opened on click.
        notificationText.setText(RemoteConfig.getNotification().getMessage());

        wallManagerLayout = findViewIfNull(wallManagerLayout, view, R.id.wall_manager_layout);
        wallManagerLayout.setOnClickListener(this);

        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The coin row is hidden when checkAndCountUsage(false) returns true or
        // isFeatureTwoEnabled returns false, and is visible only when both checks pass. Because
        // the expression short-circuits, isFeatureTwoEnabled is consulted only when
        // checkAndCountUsage returns false. checkAndCountUsage itself is called on every resume.
        wallManagerLayout.setVisibility(MyApplication.getInstance().checkAndCountUsage(false) ||
                !MyApplication.getInstance().isFeatureTwoEnabled() ? View.GONE : View.VISIBLE);
    }
}
