/*
 * Shows the downloaded chapters of one book, looked up by index in ChapterDownloadManager, and
 * lets the user play a chapter, delete one by slide and long press, or enter an edit mode to
 * select several and delete them together. Page state lives in the chapters list and in the flags
 * on each Chapter (curPlaying, state, selected), which the adapter draws; each change ends with
 * refreshList. The playing chapter is tracked by its chapter index in playingIndex, set from the
 * session's PlayInfo at start and from play messages. Both delete paths open a confirmation
 * dialog, and the dialog tag picks the branch in onDialogClick. When the book is left with no
 * chapters, the book is removed too and a client message is sent.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.adapter.RemovableListAdapter;
import com.melsabex.app.hearfun.adapter2.ChapterDownloadedViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.domain.player.PlayInfo;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.manager.PlayControl;
import com.melsabex.app.hearfun.manager.SessionCache;
import com.melsabex.app.hearfun.animation.AnimationHelper;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.SlideListView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.melsabex.assistant.dadapter.base.ItemHolder;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;
import org.dorlerio.android.dialog.EasyDialog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: DownloadedChapterActivity
 * @Description: 已下载章节
 */
public class DownloadedChapterActivity extends CommonTitleActivity implements ItemClickHelper.ItemLongClickListener {

    private ViewGroup bannerContainer;
    // 已下载章节列表
    private SlideListView listView;
    private DataAdapter adapter;
    private EmptyView emptyView;
    private Button deleteButton;

    private Book book;
    /**
     * Taken from book.getChapterList() and passed to the adapter; item clicks use the row position
     * directly as an index into this list.
     */
    private List<Chapter> chapters;
    /**
     * Holds a chapter index (Chapter.getIndex()), not a list position; -1 means nothing is
     * playing. findChapterPosition maps it to a row.
     */
    private int playingIndex = -1;

    /**
     * Either STATE_NORMAL or STATE_EDIT; it decides what a row click and the left title button do.
     */
    private int editState = Chapter.STATE_NORMAL;

    // 是否显示删除按钮
    private boolean deleteButtonShown;
    // 存放选择章节的集合
    private Set<Chapter> selectedChapters;
    // 待删除章节的地址
    private String pendingDeleteUrl;

    /**
     * Moves the curPlaying flag from the old chapter to the chapter with the given index and
     * scrolls to that row. Example: playingIndex 3 sits at row 1 and the new index 5 sits at row
     * 4; row 1 loses the flag, row 4 gains it and is selected, and playingIndex becomes 5.
     */
    private void setPlayingIndex(int chapterIndex) {
        // Returning early avoids a redundant refresh and list jump for the same chapter.
        if (chapterIndex == playingIndex) {
            return;
        }

        int previousPosition = findChapterPosition(playingIndex);
        int size = chapters.size();
        // findChapterPosition returns -1 when the index is not in the list, so the bounds test
        // also covers the not-found case.
        if (previousPosition >= 0 && previousPosition < size) {
            chapters.get(previousPosition).setCurPlaying(false);
        }

        int curPos = findChapterPosition(chapterIndex);
        if (curPos >= 0 && curPos < size) {
            chapters.get(curPos).setCurPlaying(true);
            listView.setSelection(curPos);
        }

        // Stored even when no row matched, so a later call can still clear the flag once the
        // chapter shows up.
        playingIndex = chapterIndex;
        refreshList();
    }

    private void selectChapter(Chapter chapter) {
        // A HashSet ignores a chapter that is already present, so running select-all twice does
        // not inflate the count on the button.
        selectedChapters.add(chapter);
        updateDeleteButton();
    }

    public static void start(boolean animate, int bookIndex) {
        Bundle bundle = new Bundle();
        // The book index travels under dataKey and is read back in initViews.
        bundle.putInt(AppConstants.IntentExtras.dataKey, bookIndex);
        ActivityStack.getInstance().launch(DownloadedChapterActivity.class,
                animate, bundle);
    }

    private void deselectChapter(Chapter chapter) {
        selectedChapters.remove(chapter);
        updateDeleteButton();
    }

    /**
     * Removes only the first chapter whose detail URL matches and skips null entries; chapterUrl
     * must not be null because equals is called on it.
     */
    private void removeChapterByUrl(String chapterUrl) {
        for (Iterator<Chapter> iterator = chapters.iterator(); iterator.hasNext(); ) {
            Chapter chapter = iterator.next();
            if (chapter != null && chapterUrl.equals(chapter.getDetailUrl())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Linear scan from row 0. It returns -1 when no chapter has that index, which is the usual
     * result for a playingIndex of -1.
     */
    private int findChapterPosition(int chapterIndex) {
        for (int i = 0; i < chapters.size(); ++i) {
            if (chapterIndex == chapters.get(i).getIndex()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Switches between normal and edit mode. On entry, every chapter except the one playing at
     * that moment gets STATE_EDIT and is unselected, so the playing chapter cannot be picked. On
     * exit, every chapter goes back to normal and the selection is emptied.
     */
    private void toggleEditMode() {
        if (Chapter.STATE_NORMAL == editState) {
            // 修改当前编辑状态为：编辑
            for (Chapter chapter : chapters) {
                if (!chapter.isCurPlaying()) {
                    chapter.setState(Chapter.STATE_EDIT);
                    chapter.setIsSelected(false);
                }
            }

            // Slide-to-delete is turned off during editing, and any row that is slid open is
            // closed so the two delete paths don't overlap.
            listView.setSlideDelEnable(false);
            listView.closeSlide();
            editState = Chapter.STATE_EDIT;
            selectedChapters.clear();
            updateDeleteButton();
            // The left title button becomes "select all" while editing; onTitleLeftClick checks
            // editState to decide between select-all and leaving the page.
            setLeftText("全选", 0);
            setRightText("取消", 0);
        } else {
            for (Chapter chapter : chapters) {
                chapter.setState(Chapter.STATE_NORMAL);
            }

            listView.setSlideDelEnable(true);
            editState = Chapter.STATE_NORMAL;
            selectedChapters.clear();
            updateDeleteButton();
            setRightText("编辑", 0);
            setLeftButton(R.drawable.back_btn_bg, 0);
        }

        refreshList();
    }

    /**
     * Shows the empty view when the list is null or empty. It does not hide the empty view in
     * other cases; it only notifies the adapter.
     */
    private void refreshList() {
        if ((chapters == null || chapters.size() == 0) && emptyView != null) {
            emptyView.showEmpty();
        }

        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The button slides in only when the selection goes from empty to non-empty, and slides out
     * only on the reverse, which deleteButtonShown tracks. The label is updated on every call:
     * selecting a third chapter leaves the button as it is and changes only the text to show 3.
     */
    private void updateDeleteButton() {
        if (selectedChapters.size() > 0 && !deleteButtonShown) {
            deleteButtonShown = true;
            deleteButton.setVisibility(View.VISIBLE);
            AnimationHelper.getInstance().playAnimation(deleteButton, R.anim.translate_in_from_bottom);
        } else if (selectedChapters.size() <= 0 && deleteButtonShown) {
            deleteButtonShown = false;
            deleteButton.setVisibility(View.GONE);
            AnimationHelper.getInstance().playAnimation(deleteButton, R.anim.translate_out_from_bottom);
        }

        deleteButton.setText("删除（" + selectedChapters.size() + "）");
    }

    private void initList() {
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.list_view_selector);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Chapter chapter = chapters.get(position);
                if (Chapter.STATE_NORMAL == editState) {
                    // In normal mode a tap plays the chapter, with the book's URL and name added
                    // to the play entity.
                    PlayEntity entity = PlayEntity.createPlayEntity(chapter);
                    entity.setCurBookDetailUri(book.getDetailUrl());
                    entity.setCurBookName(book.getName());
                    PlayControl.startPlayback(entity);
                } else if (Chapter.STATE_EDIT == editState && Chapter.STATE_EDIT == chapter.getState()) {
                    // The playing chapter keeps STATE_NORMAL in edit mode, so it cannot be selected.
                    ItemHolder itemHolder = (ItemHolder) view.getTag();
                    ChapterDownloadedViewHolder holder =
                            (ChapterDownloadedViewHolder) itemHolder.getHolder();
                    // The row's checkbox and the chapter's selected flag are flipped together so
                    // the view and the data agree. The selection set is then updated from the new
                    // flag.
                    holder.selectCheckBox.toggle();
                    chapter.setIsSelected(!chapter.isSelected());

                    if (chapter.isSelected()) {
                        selectChapter(chapter);
                    } else {
                        deselectChapter(chapter);
                    }
                }
            }
        });

        chapters = book.getChapterList();
        // Clears the playing and edit flags that the Chapter objects may still carry, so the page
        // starts with no row marked.
        for (Chapter chapter : chapters) {
            chapter.setCurPlaying(false);
            chapter.setState(Chapter.STATE_NORMAL);
        }

        SparseArray classes = new SparseArray<>();
        // View type 0 maps to ChapterDownloadedViewHolder; this activity is passed in as the
        // adapter's long-click listener.
        classes.put(0, ChapterDownloadedViewHolder.class);
        adapter = new RemovableListAdapter(MyApplication.getInstance(), chapters,
                classes, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(createScrollListener(getClass().getName(), adapter));

        // 空视图
        emptyView = new EmptyView(this);
        emptyView.showEmpty();
        emptyView.attachTo(listView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_common_single_listview;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("已下载章节");
        setLeftButton(R.drawable.back_btn_bg, 0);
        setRightText("编辑", 0);

        listView = findView(listView, R.id.single_lv);
        bannerContainer = findView(bannerContainer, R.id.bannerContainer);
        // Falls back to book index 0 when the extra is missing.
        int bookIndex = getIntent().getIntExtra(AppConstants.IntentExtras.dataKey, 0);
        book = ChapterDownloadManager.getInstance().getBook(bookIndex);
        // With no book, the page toasts and finishes before the list or selection set is created.
        if (book == null) {
            ToastUtil.show("书籍文件出错，请删除后重新下载！");
            finish();
            return;
        }

        // Must exist before initList, because deleteButton and selection updates use it.
        selectedChapters = new HashSet<Chapter>();
        deleteButton = findView(deleteButton, R.id.delete_btn);
        deleteButton.setOnClickListener(this);
        initList();

        // 从SessionCache中获取当前播放信息
        PlayInfo info = SessionCache.getInstance().take("cur_play_info", null, false);
        // The row is marked as playing only when the cached play info belongs to this book,
        // matched by detail URL.
        if (null != info && book.getDetailUrl().equals(info.bookDetailUrl)) {
            // 设置选中状态
            setPlayingIndex(info.chapterIndex);
        }

        loadBanner(bannerContainer);
    }

    /**
     * playMessage 200 carries a book URL in text and a chapter index in int value, and moves the
     * playing mark if the URL is this book's. clientMessage 211 refreshes rows for this book.
     * Every task is still passed to super.
     */
    @Override
    public void onTaskResult(Task task) {
        String group = task.getTaskName();
        if (AppConstants.TaskGroups.TaskNames.playMessage.equals(group)) {
            switch (task.getWhat()) {
                case 200: {
                    String bookUrl = task.getText();
                    if (StringUtils.isNotEmpty(bookUrl) && bookUrl.equals(book.getDetailUrl())) {
                        setPlayingIndex(task.getIntValue());
                    }

                    break;
                }
            }

        } else if (AppConstants.TaskGroups.TaskNames.clientMessage.equals(group)) {
            switch (task.getWhat()) {
                case 211: {
                    String bookUrl = task.getText();
                    if (StringUtils.isNotEmpty(bookUrl) && bookUrl.equals(book.getDetailUrl())) {
                        refreshList();
                    }

                    break;
                }
            }
        }

        super.onTaskResult(task);
    }

    @Override
    public void onDialogClick(EasyDialog dialog, Object tag, Map<String, Object> props, int which) {
        super.onDialogClick(dialog, tag, props, which);
        // which 0 matches the first button label given to showAlertDialog, the yes tip. The row is
        // removed with the slide animation only if the manager reports the removal succeeded;
        // otherwise the slid row just closes.
        if ("delete_single_chapter_confirm".equals(tag)) {
            if (which == 0 && ChapterDownloadManager.getInstance().removeItem(pendingDeleteUrl)) {
                // A size of one or less treats the deleted chapter as the book's last, so the book
                // entry is removed too and a clientMessage is sent.
                if (book.getChapterList().size() <= 1) {
                    // 移除book
                    ChapterDownloadManager.getInstance().removeBook(book);
                    sendTask(AppConstants.TaskGroups.TaskNames.clientMessage, 17, 1, 210);
                }

                listView.animateSlideDelete(true, true);
            } else {
                listView.closeSlide();
            }
        } else if ("delete_group_chapter_confirm".equals(tag)) {
            if (which == 0) {
                Chapter chapter;
                // Each selected chapter leaves the local list only if the manager removed it, so
                // any that fail stay visible. Afterwards toggleEditMode leaves edit mode and
                // clears the selection.
                for (Iterator<Chapter> iterator = selectedChapters.iterator(); iterator.hasNext(); ) {
                    chapter = iterator.next();
                    if (ChapterDownloadManager.getInstance().removeItem(chapter.getDetailUrl())) {
                        removeChapterByUrl(chapter.getDetailUrl());
                    }
                }

                refreshList();

                // Checked after the local removals, so an empty list here means every chapter of
                // the book is gone.
                if (book.getChapterList().size() == 0) {
                    // 移除book
                    ChapterDownloadManager.getInstance().removeBook(book);
                    sendTask(AppConstants.TaskGroups.TaskNames.clientMessage, 17, 1, 210);
                }

                toggleEditMode();
            }
        }
    }

    @Override
    public boolean onItemLongClick(View convertView, AdapterItem item, int position) {
        int itemId = convertView.getId();
        // Only a long press on a view without an id is handled; any other view returns false and
        // is not consumed.
        if (View.NO_ID == itemId) {
            // 判断当前记录是否是正在播放的记录
            if (position == findChapterPosition(playingIndex)) {
                ToastUtil.show("正在播放章节不能删除哦~");
                listView.closeSlide();
                return true;
            }

            if (null != item) {
                Chapter chapter = (Chapter) item;
                // Kept for onDialogClick, which receives only the dialog tag.
                pendingDeleteUrl = chapter.getDetailUrl();
                String content = String.format(getString(R.string.common_alert_dialog_content_chapter_delete_warning_text),
                        chapter.getName());
                showAlertDialog(getString(R.string.common_alert_dialog_title), content,
                        new String[]{getString(R.string.common_alert_dialog_yes_tip),
                                getString(R.string.common_alert_dialog_cancel_tip)},
                        "delete_single_chapter_confirm");
            }

            return true;
        }

        return false;
    }

    @Override
    public void onTitleLeftClick() {
        // In normal mode the left title button goes back. In edit mode it selects every row still
        // in STATE_EDIT, so the chapter that was playing when editing started is never included.
        if (editState == Chapter.STATE_NORMAL) {
            finish();
        } else if (editState == Chapter.STATE_EDIT) {
            // 全选
            for (Chapter chapter : chapters) {
                if (chapter.getState() == Chapter.STATE_EDIT) {
                    chapter.setIsSelected(true);
                    selectChapter(chapter);
                }
            }

            refreshList();
        }
    }

    @Override
    public void onRightButtonClick() {
        toggleEditMode();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only opens the confirmation; the group deletion runs in onDialogClick under the
        // "delete_group_chapter_confirm" tag.
        if (R.id.delete_btn == v.getId()) {
            showAlertDialog(getString(R.string.common_alert_dialog_title), "您确定要删除选中的章节？",
                    new String[]{getString(R.string.common_alert_dialog_yes_tip),
                            getString(R.string.common_alert_dialog_cancel_tip)},
                    "delete_group_chapter_confirm");
        }
    }
}
