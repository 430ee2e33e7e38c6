/*
 * Directory browser for the download folder. showDir rebuilds the rows for one folder: a ".." row
 * when a parent exists, then the visible subfolders in sorted order. A row tap moves up or into a
 * folder. The starting folder comes from the launch extra, else the saved setting or its default,
 * walking up to the nearest existing directory. The right button saves the shown folder only if it
 * is writable, then sends client message 260 and closes.
 */
package com.melsabex.app.hearfun.activity.more;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.adapter2.PathSelectorViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewitem.PathItem;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the download directory: walks folders from the current one; "确定" stores the folder
 * shown and tells the settings screen (client message 260).
 */
public class FilePathSelectActivity extends CommonTitleActivity {

    /**
     * Extra key for the starting path passed by launch.
     */
    private static final String PATH_KEY = "path";

    private TextView pathText;
    private ListView pathList;
    private DataAdapter adapter;
    /**
     * Shared with the adapter. showDir changes it in place and then notifies, so the adapter is
     * never replaced.
     */
    private final List<PathItem> items = new ArrayList<PathItem>();
    /**
     * The folder on screen. showDir sets it during initViews, before any tap or button press can
     * read it.
     */
    private File currentDir;

    public static void launch(boolean animate, String currentPath) {
        Bundle extras = new Bundle();
        extras.putString(PATH_KEY, currentPath);
        ActivityStack.getInstance().launch(FilePathSelectActivity.class, animate, extras);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_path_select_layout;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("选择下载目录");
        setLeftButton(R.drawable.back_btn_bg, 0);
        setRightText("确定", 0);
        pathText = findView(pathText, R.id.current_path_tv);
        pathList = findView(pathList, R.id.path_lv);

        // Maps view type 0 to PathSelectorViewHolder for every row.
        SparseArray<Class<?>> holders = new SparseArray<Class<?>>();
        holders.put(0, PathSelectorViewHolder.class);
        adapter = new DataAdapter(MyApplication.getInstance(), items, holders, null);
        pathList.setAdapter(adapter);
        pathList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PathItem item = items.get(position);
                // ".." goes to the parent, which would be null only at the root; in that case the
                // tap is ignored. Any other row names a subfolder of the current folder.
                File next = "..".equals(item.name) ? currentDir.getParentFile() : new File(currentDir, item.name);
                if (next != null) {
                    showDir(next);
                }
            }
        });

        String path = getIntent().getStringExtra(PATH_KEY);
        // A missing extra falls back to the saved setting, and that falls back to the app's
        // default download folder.
        if (path == null) {
            path = SettingsStore.getString(BundleKeys.Dirs.downloadDirKey, AppConstants.Paths.downloadDir);
        }
        File dir = new File(path);
        // Climbs until a directory exists. A saved /a/b/c where only /a exists shows /a. If no
        // ancestor exists, "/" is used.
        while (dir != null && !dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        showDir(dir != null ? dir : new File("/"));
    }

    private void showDir(File dir) {
        currentDir = dir;
        pathText.setText(dir.getAbsolutePath());
        items.clear();
        // The root has no parent, so it gets no up row.
        if (dir.getParentFile() != null) {
            items.add(createItem("..", android.R.drawable.ic_menu_revert));
        }
        // listFiles returns null when the folder cannot be read, leaving only the up row. Sorting
        // compares full paths, which within one folder means by name, case-sensitively.
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                // Plain files and hidden folders are left out.
                if (child.isDirectory() && !child.isHidden()) {
                    items.add(createItem(child.getName(), android.R.drawable.ic_menu_more));
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolls back to the top for the new folder.
        pathList.setSelection(0);
    }

    private static PathItem createItem(String name, int iconRes) {
        PathItem item = new PathItem();
        item.name = name;
        item.iconRes = iconRes;
        return item;
    }

    @Override
    public void onRightButtonClick() {
        // An unwritable folder is refused with a toast, and the screen stays open so the user can
        // pick another.
        if (!currentDir.canWrite()) {
            ToastUtil.show("该目录不可写，请选择其他目录");
            return;
        }
        SettingsStore.putString(BundleKeys.Dirs.downloadDirKey, currentDir.getAbsolutePath());
        // The folder is stored before the message is sent. 17 and 1 go as source and processMode,
        // in the order of sendTask's parameters.
        sendTask(AppConstants.TaskGroups.TaskNames.clientMessage, 17, 1, 260);
        finish();
    }
}
