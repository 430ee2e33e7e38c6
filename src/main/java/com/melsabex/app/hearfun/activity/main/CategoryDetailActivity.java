/*
 * Book list for one category or for the weekly recommended books, chosen by a mode extra. In
 * category mode it loads pages through spider tasks with what-code 154, keeping the base category
 * link, the last requested link and the next-page link from each result to drive pull refresh and
 * load-more. Recommend mode instead fills the list once from SessionCache and turns pulling off. A
 * popup on the title switches category, which resets paging and replaces the list when the new
 * page arrives. The static displayMode on CategoryDetailViewHolder holds the mode of whichever
 * screen last ran loadData.
 */
package com.melsabex.app.hearfun.activity.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.adapter2.CategoryDetailViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.books.Category;
import com.melsabex.app.hearfun.manager.SessionCache;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.view.CategoryPopupWindow;
import com.melsabex.app.hearfun.view.ClickImageView;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailActivity extends MyBaseActivity {
    public static int REQUEST_CODE = CategoryDetailActivity.class.hashCode();
    /**
     * Mode values carried in the dataKey extra; an absent extra means MODE_RECOMMEND.
     */
    public static int MODE_RECOMMEND = 0x2;
    public static int MODE_CATEGORY = 0x1;

    private int mode;
    private String categoryName;
    /**
     * Base link of the current category; pull refresh always reloads from it.
     */
    private String categoryUrl;
    private CategoryPopupWindow categoryPopup;
    /**
     * Next-page link from the last successful result; emptied on a category switch so load-more
     * waits for the new first page.
     */
    private String nextUrl;
    /**
     * Link passed to the most recent loadCategory call, compared with nextUrl to detect the last
     * page.
     */
    private String lastRequestUrl;
    private List<Book> books;
    /**
     * True to clear books when the next result arrives, false to append to them.
     */
    private boolean replaceItems;

    private View titleView;
    private PullToRefreshView refreshView;
    private ListView categoryList;
    private EmptyView emptyView;
    private TextView titleText;
    private ClickImageView leftButton, midButton;
    private DataAdapter adapter;
    private ViewGroup bannerContainer;

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleView = findView(titleView, R.id.title_view);
        refreshView = findView(refreshView, R.id.refreshView);
        categoryList = findView(categoryList, R.id.category_lv);
        titleText = findView(titleText, R.id.TitleTv);
        leftButton = findView(leftButton, R.id.TitleLeftBtn);
        midButton = findView(midButton, R.id.TitleMidBtn);
        bannerContainer = findView(bannerContainer, R.id.bannerContainer);

        mode = getIntent().getIntExtra(AppConstants.IntentExtras.dataKey, MODE_RECOMMEND);
        categoryName = getIntent().getStringExtra(AppConstants.IntentExtras.data1Key);
        categoryUrl = getIntent().getStringExtra(AppConstants.IntentExtras.data2Key);

        if(MODE_RECOMMEND == mode){
            // Recommend mode ignores the passed title, shows no menu icon and leaves the title
            // unclickable.
            categoryName = getResources().getString(R.string.hom_page_book_city_week_recommend_book_label);
            titleText.setCompoundDrawables(null,null, null, null);
        }else if(MODE_CATEGORY == mode){
            Drawable drawable= getResources().getDrawable(R.drawable.ic_category_menu_collapse);
            // setCompoundDrawables needs explicit bounds, so they are set to the drawable's
            // intrinsic size.
            drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            titleText.setCompoundDrawables(null, null, drawable, null);
            titleText.setOnClickListener(this);
            // A category without a link cannot load, so the screen closes before the list or
            // buttons are set up.
            if(StringUtils.isEmpty(categoryUrl)){
                ToastUtil.show("参数非法");
                finish();
                return;
            }
        }else{
            ToastUtil.show("参数非法");
            finish();
        }

        titleText.setText(categoryName);
        leftButton.setOnClickListener(this);
        midButton.setOnClickListener(this);

        // initList must come before loadData, which fills the list and adapter that initList
        // creates.
        initList();
        loadData();

        loadBanner(bannerContainer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_category_detail_layout;
    }

    /**
     * Extras: dataKey holds the mode, data1Key the title, data2Key the list url. animate is passed to
     * ActivityStack unchanged.
     */
    public static void startActivity(boolean animate, int mode, String categoryName, String url){
        Bundle bundle = new Bundle();
        bundle.putInt(AppConstants.IntentExtras.dataKey, mode);
        bundle.putString(AppConstants.IntentExtras.data1Key, categoryName);
        bundle.putString(AppConstants.IntentExtras.data2Key, url);

        ActivityStack.getInstance().launch(CategoryDetailActivity.class, animate, bundle, new int[0]);
    }

    @Override
    public void onClick(View v) {
        if(leftButton == v){
            finish();
        }else if(midButton == v){
            // The middle title button opens search without animation.
            BookSearchActivity.openSearch(false);
        }else if(titleText == v){
            // The popup is anchored below the whole title bar, not just the title text.
            showCategoryPopup(titleView);
        }
    }

    @Override
    public void onTaskResult(Task task) {
        if (AppConstants.TaskGroups.TaskNames.spider.equals(task.getTaskName())) {
            // 分类书籍列表任务
            if (154 == task.getWhat()) {
                // Only what-code 154 is handled; loading and refresh indicators end either way,
                // and a failure shows no message and leaves books unchanged.
                dismissLoading();
                refreshView.setRefreshComplete(PullToRefreshView.TYPE_BOTH);
                if (1 == task.getState()) {
                    // State 1 is success; the task text holds the next-page link used by
                    // load-more.
                    nextUrl = task.getText();
                    if (task.result != null) {
                        List<Book> result = (List<Book>) task.result;
                        //覆盖性加载
                        if(replaceItems){
                            // replaceItems is true after a pull refresh or a category switch, so
                            // only load-more pages are appended.
                            books.clear();
                        }
                        books.addAll(result);
                    }
                }
                // Runs after failure too, so the empty view appears if the list is still empty.
                refreshAdapter();
            }
        }
        super.onTaskResult(task);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    private void loadCategory(String categoryUrl){
        sendTask(AppConstants.TaskGroups.TaskNames.spider, 17, 1, 154,
                categoryUrl, AppConstants.ApiConstants.ApiMethods.categoryBookListMethod);
        // Recorded when the task is sent, not when it returns, so load-more compares nextUrl with
        // the link already in flight.
        lastRequestUrl = categoryUrl;
    }

    private void showCategoryPopup(View view){
        // Built once on first open: four columns, with categories read from RemoteConfig at that
        // moment and kept for later openings.
        if(categoryPopup == null){
            categoryPopup = new CategoryPopupWindow(this);
            categoryPopup.setColumnCount(4);
            categoryPopup.setItems(RemoteConfig.getBookCategories());
            categoryPopup.setOnItemSelectedListener(new CategoryPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterItem option, int position) {
                    if(option != null && option instanceof Category){
                        Category category = (Category)option;
                        // Picking the category already shown does nothing; this name check relies
                        // on setTitleText keeping categoryName current.
                        if(!categoryName.equals(category.getName())){
                            replaceItems = true;
                            categoryUrl = category.getUrl();
                            // Emptied so load-more refuses until the new category's first page
                            // supplies a link.
                            nextUrl = "";
                            showLoading(getString(R.string.common_alert_dialog_content_loading), true, null);
                            setTitleText(category.getName());
                            loadCategory(categoryUrl);
                        }
                    }
                }
            });
            categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Puts back the collapsed icon whenever the popup closes.
                    Drawable drawable= getResources().getDrawable(R.drawable.ic_category_menu_collapse);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    titleText.setCompoundDrawables(null, null, drawable, null);
                }
            });
        }
        // Shows the expanded icon while the popup is open; onDismiss reverses it.
        Drawable drawable= getResources().getDrawable(R.drawable.ic_category_menu_expand);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        titleText.setCompoundDrawables(null, null, drawable, null);

        categoryPopup.showBelow(view);
    }

    private void refreshAdapter(){
        // The empty view is only shown here, never hidden, and rows are redrawn in every case.
        if (books.size() == 0) {
            emptyView.showEmpty();
        }
        adapter.notifyDataSetChanged();
    }

    private void setTitleText(String text){
        titleText.setText(text);
        // Kept in step with the title for the same-category check in the popup.
        categoryName = text;
    }

    private void loadData(){
        if(MODE_RECOMMEND == mode){
            // displayMode is static, so the value set here is shared by every
            // CategoryDetailViewHolder.
            CategoryDetailViewHolder.displayMode = MODE_RECOMMEND;
            // Overrides the TYPE_BOTH set in initList. The recommend list comes from SessionCache
            // with no network request.
            refreshView.setPullRefreshType(PullToRefreshView.TYPE_NONE);
            // Recommend books are read from SessionCache under the week-recommend key; a null
            // result leaves the list empty and shows no empty view.
            List recommendBooks = SessionCache.getInstance().take(AppConstants.RecommendKeys.weekRecommendBookListKey, null, false);
            if(recommendBooks != null){
                books.addAll(recommendBooks);
                adapter.notifyDataSetChanged();
            }
        }else if(MODE_CATEGORY == mode){
            CategoryDetailViewHolder.displayMode = MODE_CATEGORY;
            refreshView.setPullRefreshType(PullToRefreshView.TYPE_BOTH);
            // The first category load appends to the still-empty list.
            replaceItems = false;
            loadCategory(categoryUrl);
        }
    }

    private void initList() {
        categoryList.setDividerHeight(0);
        categoryList.setSelector(R.drawable.list_view_selector);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions index straight into books, the same list the adapter shows.
                Book book = books.get(position);
                BookDetailActivity.start(book.getDetailUrl(), book.getName(), new int[0]);
            }
        });

        refreshView.setTargetViews(null, categoryList);

        // Created before the adapter so the adapter, click handler and task results all share this
        // instance.
        books = new ArrayList<Book>();
        SparseArray classes = new SparseArray<>();
        classes.put(0, CategoryDetailViewHolder.class);
        adapter = new DataAdapter(MyApplication.getInstance(), books, classes, null);
        adapter.setTag(getClass().getName());
        categoryList.setAdapter(adapter);
        categoryList.setOnScrollListener(createScrollListener(getClass().getName(), adapter));

        emptyView = new EmptyView(this);
        emptyView.attachTo(categoryList);

        refreshView.setPullRefreshType(PullToRefreshView.TYPE_BOTH);
        refreshView.setScrollInterface(new PullToRefreshView.ScrollInterface() {
            @Override
            public void onRefresh(PullToRefreshView view, int type) {
                String loadUrl;
                if (PullToRefreshView.STATE_REFRESH == type) {//刷新
                    // Refresh restarts from the category's base link and replaces the current
                    // list.
                    replaceItems = true;
                    loadUrl = categoryUrl;

                } else {//加载更多
                    // Equal links mean the last page was already requested; no link means there is
                    // no next page to ask for.
                    if(StringUtils.isEmpty(nextUrl) || lastRequestUrl.equals(nextUrl)){
                        // No task is sent on this path, so the indicator has to be ended here.
                        refreshView.setRefreshComplete(PullToRefreshView.TYPE_BOTH);
                        ToastUtil.show(R.string.toast_no_more_data);
                        return;
                    }
                    // Load-more appends the next page to the books already shown.
                    replaceItems = false;
                    loadUrl = nextUrl;
                }
                loadCategory(loadUrl);
            }

            @Override
            public void onRefreshFinished(PullToRefreshView view, int type) {
            }
        });
    }
}
