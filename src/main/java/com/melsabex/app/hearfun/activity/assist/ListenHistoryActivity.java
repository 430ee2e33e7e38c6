/*
 * Shows the playback history as a slide-to-delete list and starts playback of the entry tapped.
 * Records are queried from DataService, parsed from JSON into PlayEntity objects, and refilled
 * into the same list object that was passed to the adapter, so a reload only needs a notify. That
 * reload happens on playMessage 201 and again each time the page resumes redraws rows. Deletion
 * goes from a long press to a confirmation dialog, then to unPersist of the kept entity and a
 * slide-delete animation.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.adapter.RemovableListAdapter;
import com.melsabex.app.hearfun.adapter2.PlayHistoryViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.data.DataService;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.manager.PlayControl;
import com.melsabex.app.hearfun.support.GsonProvider;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.SlideListView;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.melsabex.assistant.exception.AssistantException;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;
import org.dorlerio.android.dialog.EasyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: ListenHistoryActivity
 * @Description: 播放历史页面
 */
public class ListenHistoryActivity extends CommonTitleActivity implements ItemClickHelper.ItemLongClickListener {

    private ViewGroup bannerContainer;
    // 历史列表
    private List<PlayEntity> entities;
    private RemovableListAdapter adapter;
    private EmptyView emptyView;
    private SlideListView listView;

    // 当前要删除的记录
    private PlayEntity selectedEntity;

    /**
     * 加载播放历史
     */
    private List<PlayEntity> loadHistory(List<PlayEntity> into) {
        if (null == into) {
            into = new ArrayList<PlayEntity>();
        } else {
            into.clear();
        }

        try {
            List<Map<String, Object>> items = (List<Map<String, Object>>)
                    DataService.getInstance().query("listen_history.getAll");
            if (null != items) {
                for (Map<String, Object> item : items) {
                    if (null == item) {
                        continue;
                    }

                    // Each row keeps the whole entity as a JSON string under PlayEntity.DATA.
                    String data = (String) item.get(PlayEntity.DATA);
                    PlayEntity entity = GsonProvider.getInstance().fromJson(data, PlayEntity.class);
                    if (null == entity) {
                        continue;
                    }

                    into.add(0, entity);
                }
            }
        } catch (AssistantException e) {
            if (AppLog.debug) {
                e.printStackTrace();
            }
        }

        return into;
    }

    /**
     * 启动播放历史页面
     */
    public static void start(boolean animate) {
        ActivityStack.getInstance().launch(
                ListenHistoryActivity.class,
                animate);
    }

    private void initList() {
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.list_view_selector);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes entities directly, matching the order loadHistory
                // produced.
                PlayEntity entity = entities.get(position);
                // 开始播放逻辑
                PlayControl.startPlayback(entity);
            }
        });

        // 加载播放历史：
        entities = loadHistory(entities);
        SparseArray classes = new SparseArray<>();
        classes.put(0, PlayHistoryViewHolder.class);
        adapter = new RemovableListAdapter(MyApplication.getInstance(), entities, classes,
                this);
        // The adapter tag and the scroll listener key are both this class's name.
        adapter.setTag(getClass().getName());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(createScrollListener(getClass().getName(), adapter));

        // 空视图
        emptyView = new EmptyView(this);
        emptyView.showEmpty();
        emptyView.attachTo(listView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_common_single_slidelistview;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("播放历史");
        setLeftButton(R.drawable.back_btn_bg, 0);
        listView = findView(listView, R.id.single_slv);
        bannerContainer = findView(bannerContainer, R.id.bannerContainer);
        initList();
        loadBanner(bannerContainer);
    }

    @Override
    public void onTaskResult(Task task) {
        String group = task.getTaskName();
        if (AppConstants.TaskGroups.TaskNames.playMessage.equals(group)) {
            switch (task.getWhat()) {
                case 201: {
                    // 重新加载播放历史
                    entities = loadHistory(entities);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        super.onTaskResult(task);
    }

    @Override
    public void onDialogClick(EasyDialog dialog, Object tag, Map<String, Object> props, int which) {
        if ("delete_confirm".equals(tag)) {
            // which 0 matches the first button label, the yes tip. The stored entity is
            // unpersisted and its row is animated out; any other choice, or no stored entity, just
            // closes the slid row.
            if (which == 0 && null != selectedEntity) {
                selectedEntity.unPersist();
                listView.animateSlideDelete(true, true);
            } else {
                listView.closeSlide();
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, AdapterItem item, final int position) {
        if (null != item) {
            // Kept for onDialogClick, which receives only the dialog tag.
            selectedEntity = (PlayEntity) item;
            String content = String.format(getString(R.string.common_alert_dialog_content_listen_history_delete_warning_text),
                    selectedEntity.getCurBookName());
            showAlertDialog(getString(R.string.common_alert_dialog_title), content,
                    new String[]{getString(R.string.common_alert_dialog_yes_tip),
                            getString(R.string.common_alert_dialog_cancel_tip)},
                    "delete_confirm");
        }

        // Returns false even after the dialog is shown.
        return false;
    }

    @Override
    public void onTitleLeftClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the rows each time the page returns to the foreground; the null check covers the
        // time before initList has created the adapter.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }
}
