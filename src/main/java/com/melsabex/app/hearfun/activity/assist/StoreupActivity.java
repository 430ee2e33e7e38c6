/*
 * Lists the user's favourite books from FavoriteManager in a slide-to-delete list and opens a
 * book's detail screen on tap. A long press stores the chosen book and asks for confirmation.
 * Confirming removes the book by detail URL, animates its row away and sends a playMessage task
 * with what 202. When that task returns, onTaskResult reloads the favourites into the list the
 * adapter holds, keeping the screen in step with FavoriteManager.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.adapter.RemovableListAdapter;
import com.melsabex.app.hearfun.adapter2.BookHistoryViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.manager.FavoriteManager;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.SlideListView;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;
import org.dorlerio.android.dialog.EasyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收藏页面
 */
public class StoreupActivity extends CommonTitleActivity implements ItemClickHelper.ItemLongClickListener {

    private SlideListView storeupListView;
    private RemovableListAdapter bookAdapter;
    private List<Book> books;
    private EmptyView emptyView;
    /**
     * Set by a long press and read when the confirmation dialog is answered. It is never cleared,
     * so it keeps the last book chosen.
     */
    private Book selectedBook;

    private ViewGroup bannerContainer;

    public static void start(boolean animate) {
        ActivityStack.getInstance().launch(StoreupActivity.class, animate);
    }

    private void initList() {
        storeupListView.setDividerHeight(0);
        storeupListView.setSelector(R.drawable.list_view_selector);
        storeupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // books is the adapter's own list, so a position from the list view maps directly
                // to the book shown in that row.
                Book book = books.get(position);
                BookDetailActivity.start(book.getDetailUrl(), book.getName());
            }
        });

        // This list instance is shared with the adapter. onTaskResult refills it in place, so
        // the adapter keeps seeing the same data.
        books = new ArrayList<>();
        books.addAll(FavoriteManager.getInstance().getFavorites());

        SparseArray<Class<?>> viewHolders = new SparseArray<>();
        viewHolders.put(0, BookHistoryViewHolder.class);
        // This activity implements ItemLongClickListener and is passed in here, which is how
        // onItemLongClick receives rows.
        bookAdapter = new RemovableListAdapter(MyApplication.getInstance(), books, viewHolders, this);
        // The same class name tags the adapter and is handed to createScrollListener together with
        // it.
        bookAdapter.setTag(getClass().getName());
        storeupListView.setAdapter(bookAdapter);
        storeupListView.setOnScrollListener(createScrollListener(getClass().getName(), bookAdapter));

        emptyView = new EmptyView(this);
        emptyView.showEmpty();

        emptyView.attachTo(storeupListView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_storeup_layout;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("我的收藏");
        setLeftButton(R.drawable.back_btn_bg, 0);

        storeupListView = findView(storeupListView, R.id.storeup_lv);
        // initList must run after storeupListView is bound, because it configures that view at
        // once.
        initList();
        bannerContainer = findView(bannerContainer, R.id.bannerContainer);
        loadBanner(bannerContainer);
    }

    @Override
    public void onTitleLeftClick() {
        StoreupActivity.this.finish();
    }

    @Override
    public void onTaskResult(Task task) {
        // Other task names, and playMessage results with any other what value, pass to the parent
        // untouched.
        if (AppConstants.TaskGroups.TaskNames.playMessage.equals(task.getTaskName())) {
            if (202 == task.getWhat()) {
                books.clear();
                books.addAll(FavoriteManager.getInstance().getFavorites());
                bookAdapter.notifyDataSetChanged();
            }
        }
        super.onTaskResult(task);
    }

    @Override
    public void onDialogClick(EasyDialog dialog, Object tag, Map<String, Object> extra, int clickIndex) {
        if ("cancel_storeup".equals(tag)) {
            // Index 0 is the first button, the yes label set in onItemLongClick. The cancel
            // button, or a missing selection, only closes the open slide.
            if (clickIndex == 0 && selectedBook != null) {
                FavoriteManager.getInstance().removeFavoriteByUrl(selectedBook.getDetailUrl());
                // The row is animated out at once. The backing list is refilled only when the 202
                // task comes back.
                storeupListView.animateSlideDelete(true, false);
                // 202 is the value onTaskResult checks getWhat() against before reloading the
                // favourites.
                sendTask(AppConstants.TaskGroups.TaskNames.playMessage, 17, 1, 202, MyApplication.PROCESS_TAG);
            } else {
                storeupListView.closeSlide();
            }
        }
    }

    @Override
    public boolean onItemLongClick(View parent, AdapterItem data, int position) {
        // A null item opens no dialog, and the method returns false in both cases.
        if (data != null) {
            selectedBook = (Book) data;
            // The warning text is a format string filled in with the book's name.
            String msg = String.format(getString(R.string.common_alert_dialog_content_storeup_delete_warning_text), selectedBook.getName());
            showAlertDialog(getString(R.string.common_alert_dialog_title),
                    msg, new String[]{getString(R.string.common_alert_dialog_yes_tip),
                            getString(R.string.common_alert_dialog_cancel_tip)}, "cancel_storeup");
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This only redraws the current rows. After startup, fresh favourites are loaded only
        // through the 202 task in onTaskResult.
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadImages() {
    }
}
