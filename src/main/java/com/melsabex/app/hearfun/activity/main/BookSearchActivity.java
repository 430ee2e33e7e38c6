/*
 * Book search screen: a typed keyword is checked against a remotely configured block list, built
 * into a GB2312-encoded search link, and sent as a spider task with what-code 156. onTaskResult
 * receives a page of books, stores the next-page link it carries, and either replaces or extends
 * the books list that backs the adapter. The fields searchUrl, pendingUrl, nextUrl and
 * replaceResults tie these steps together: pull refresh repeats searchUrl, while load-more asks
 * for nextUrl unless it matches pendingUrl. buildSearchUrl must run before a fresh search, because
 * it is what sets replaceResults for the coming result.
 */
package com.melsabex.app.hearfun.activity.main;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.adapter2.BookSearchViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.others.KeyWordFilter;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.view.ClickImageView;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.dorlerio.android.dialog.ExpandEditText;

/**
 * 书籍搜索页
 *
 */
public class BookSearchActivity extends MyBaseActivity implements TextView.OnEditorActionListener {
    private ExpandEditText searchEditText;
    private PullToRefreshView refreshView;
    private ListView searchResultList;
    private ViewGroup bannerContainer;

    /**
     * Backing list of the adapter; initList swaps in a new instance before building the adapter,
     * and later updates change that same list in place.
     */
    private List<Book> books = new ArrayList<>();
    private DataAdapter adapter;
    private EmptyView emptyView;

    //下一页查询Url
    private String nextUrl;
    //最近一次搜索Url
    private String searchUrl;
    //最近一次请求的Url
    private String pendingUrl;
    //是否覆盖原有搜索结果
    private boolean replaceResults;

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleLeftBtn = findViewById(R.id.TitleLeftBtn);
        titleRightBtn = findViewById(R.id.TitleRightBtn);
        searchEditText = findView(searchEditText, R.id.TitleSearchEt);
        searchEditText.requestFocus();
        refreshView = findView(refreshView, R.id.refreshView);
        searchResultList = findView(searchResultList, R.id.search_result_lv);
        bannerContainer = findView(bannerContainer, R.id.bannerContainer);

        titleLeftBtn.setOnClickListener(this);
        titleRightBtn.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);

        // initList creates the adapter and empty view that onTaskResult and refreshList use.
        initList();

        loadBanner(bannerContainer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_search_layout;
    }

    @Override
    public void onClick(View v) {
        if (titleLeftBtn == v) {// 返回键
            finish();
        } else if (titleRightBtn == v) {
            // The title search button and the keyboard search action both start a user search,
            // which shows the loading dialog and replaces earlier results.
            requestSearch(buildSearchUrl(searchEditText.getText().toString()), true);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only for the IME search action, so all other actions keep their default
        // handling.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            requestSearch(buildSearchUrl(v.getText().toString()), true);
            return true;
        }
        return false;
    }

    public static void openSearch(boolean animate){
        ActivityStack.getInstance().launch(BookSearchActivity.class, animate);
    }

    @Override
    public void onTaskResult(Task task) {
        if (AppConstants.TaskGroups.TaskNames.spider.equals(task.getTaskName())) {
            // 搜索书籍任务
            if (156 == task.getWhat()) {
                // Only what-code 156 is this screen's search; the loading dialog and both refresh
                // indicators end whether the task succeeded or not.
                dismissLoading();
                refreshView.setRefreshComplete(PullToRefreshView.TYPE_BOTH);
                // State 1 is success; the task text holds the next-page link that load-more later
                // compares with pendingUrl.
                if (1 == task.getState()) {
                    nextUrl = task.getText();
                    if (task.result != null) {
                        List<Book> resultBooks = (List<Book>) task.result;

                        //覆盖性查询
                        if(replaceResults){
                            // replaceResults is true after a typed search or a pull refresh and
                            // false for load-more, so pages are appended only when paging.
                            books.clear();
                        }

                        // The toast shows for any empty page, including an empty load-more page,
                        // and existing books stay in the list.
                        if(resultBooks.size() == 0){
                            ToastUtil.show("没有相关书籍~");
                        }

                        books.addAll(resultBooks);

                    }
                } else {
                    // On failure the list is left as it was and only a message is shown.
                    ToastUtil.show(R.string.toast_http_error);
                }
                // Runs on success and failure alike so the empty view and rows match the current
                // list.
                refreshList();
            }
        }
        super.onTaskResult(task);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adapter != null){
            // Redraws rows when the screen comes back to the front.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 搜索请求
     */
    private void requestSearch(String url, boolean userRequest){
        // An empty url, such as the null from a blocked keyword or a refresh before any search,
        // only stops the refresh indicator and sends nothing.
        if(!StringUtils.isEmpty(url)){
            // Only user-typed searches show the loading dialog; pull gestures pass false.
            if(userRequest){
                showLoading(getString(R.string.main_load_wait_text), true, null);
            }
            sendTask(AppConstants.TaskGroups.TaskNames.spider, 17, 1, 156, url,
                    AppConstants.ApiConstants.ApiMethods.searchBookListMethod);
            // pendingUrl is set when the task is sent; load-more treats a nextUrl that matches it
            // as the last page.
            pendingUrl = url;
        }else{
            refreshView.setRefreshComplete(PullToRefreshView.TYPE_BOTH);
        }
    }

    /**
     * 判断搜索关键字是否被屏蔽
     */
    private boolean isBlockedKeyword(String queryWord){
        // Filter version rules: -1 turns blocking off, -2 applies it to every app version, and any
        // other value applies only when equal to the app version code; e.g. version 120 blocks on
        // version code 120 but not on 121.
        KeyWordFilter filter = RemoteConfig.getKeyWordFilter();
        if(filter != null){
            if(-1 == filter.getVersion()){
                return false;
            }

            if(MyApplication.getInstance().getVersionCode() != filter.getVersion() && -2 != filter.getVersion()){
                return false;
            }

            Set<String> channels = filter.getChannels();
            // A null or empty channel set means the filter covers every channel; otherwise only
            // listed channels are filtered.
            if(channels == null || channels.size() == 0 || channels.contains(MyApplication.getInstance().getChannel())){
                Set<String> words = filter.getWords();
                return containsAnyKeyword(words, queryWord);
            }
        }

        return false;
    }

    /**
     * 判断两个搜索链接是否相同
     */
    private boolean isSameUrl(String url1, String url2){
        // Two links match when the parts before '?' are equal and the query strings hold the same
        // parameters in any order; e.g. s?a=1&b=2 and s?b=2&a=1 match, s?a=1 and s?a=2 do not.
        if(url1 == null || url2 == null) return false;
        if(url1.equals(url2)) return true;
        int queryStart1 = url1.indexOf("?");
        int queryStart2 = url2.indexOf("?");

        String prefix1 = queryStart1 == -1 ? url1 : url1.substring(0, queryStart1);
        String prefix2 = queryStart2 == -1 ? url2 : url2.substring(0, queryStart2);

        if(prefix1.equals(prefix2)){
            String query1 = queryStart1 == -1 ? url1 : url1.substring(queryStart1 + 1);
            String query2 = queryStart2 == -1 ? url2 : url2.substring(queryStart2 + 1);

            //参数相同
            if(query1.equals(query2)) return true;

            String[] params1 = query1.split("&");
            String[] params2 = query2.split("&");

            //参数个数相同，顺序可以打乱
            if(containsAllItems(params1, params2) && containsAllItems(params2, params1)){
                return true;
            }
        }

        return false;
    }

    /**
     * 判断关键字中是否包含任何一个敏感字符
     */
    private boolean containsAnyKeyword(Set<String> keywords, String queryWord){
        // A plain substring test, so a blocked word anywhere in the query, even inside a longer
        // word, blocks the whole search.
        if(keywords == null) return false;
        for(String keyword : keywords){
            if(queryWord.contains(keyword)){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断两个字符串数组中所有字符串元素是否相同
     */
    private boolean containsAllItems(String[] items1, String[] items2){
        if(items1 == null || items2 == null) return false;
        // Arrays of different length never match; each item of items2 only needs some equal item
        // in items1.
        if(items1.length != items2.length) return false;
        int count = items1.length;
        for(int i = 0; i < count; i++){
            String item = items2[i];
            boolean found = false;
            for(int j = 0; j < count; j++){
                if(item.equals(items1[j])){
                    found = true;
                    break;
                }
            }
            if(!found)
                return false;
        }
        return true;
    }

    /**
     * 组织搜索访问链接
     */
    private String buildSearchUrl(String keyword) {
        // An empty or null keyword is returned unchanged so requestSearch ignores it without
        // showing a toast.
        if(StringUtils.isEmpty(keyword)) return keyword;
        if(isBlockedKeyword(keyword)){
            ToastUtil.showLong("您搜索的关键词中包含国家法律法规不允许的词汇，不予搜索，请谅解！");
            // Returning null makes requestSearch send nothing.
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(AppConstants.ApiConstants.ApiDefaults.bookSearchUrl);
        // Each new search starts at page 1 with searchtype -1; later pages come only from the link
        // the result returns.
        builder.append("?page=1");
        builder.append("&searchtype=-1");
        builder.append("&searchword=");
        try {
            // The keyword is URL-encoded in GB2312; if that charset is unavailable the raw keyword
            // is appended instead.
            builder.append(URLEncoder.encode(keyword, "gb2312"));
        } catch (UnsupportedEncodingException e) {
            builder.append(keyword);
            if (AppLog.debug) {
                e.printStackTrace();
            }
        }
        // Set while building, so the first result of this search, and any pull refresh reusing
        // searchUrl, replaces the list.
        replaceResults = true;
        searchUrl = builder.toString();
        return searchUrl;
    }

    private void initList(){
        // Both pull directions are enabled: pulling down refreshes, pulling up loads more.
        refreshView.setPullRefreshType(PullToRefreshView.TYPE_BOTH);
        searchResultList.setFastScrollEnabled(false);
        searchResultList.setDividerHeight(0);
        searchResultList.setSelector(getResources().getDrawable(R.drawable.list_view_selector));

        // The new list is created before the adapter, so the adapter and the click handler share
        // this one instance.
        books = new ArrayList<>();
        SparseArray classes = new SparseArray<>();
        classes.put(0, BookSearchViewHolder.class);
        adapter = new DataAdapter(MyApplication.getInstance(), books, classes, null);
        adapter.setTag(getClass().getName());
        searchResultList.setAdapter(adapter);
        searchResultList.setOnScrollListener(createScrollListener(getClass().getName(), adapter));

        emptyView = new EmptyView(this);
        emptyView.attachTo(searchResultList);
        // The empty view shows from the start, before any search has run.
        emptyView.showEmpty();

        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Book book = books.get(position);
                BookDetailActivity.start(book.getDetailUrl(), book.getName(), new int[0]);
            }
        });
        refreshView.setTargetViews(null, searchResultList);
        refreshView.setScrollInterface(new PullToRefreshView.ScrollInterface() {

            @Override
            public void onRefresh(PullToRefreshView view, int type) {
                if (PullToRefreshView.STATE_REFRESH == type) {//刷新
                    // Repeats the latest built search. replaceResults is only read in
                    // onTaskResult, so setting it after the submit still applies.
                    requestSearch(searchUrl, false);
                    replaceResults = true;
                } else {//加载更多
                    // Load-more stops when the next-page link matches the link last sent, treated
                    // as the last page; a null nextUrl falls through to requestSearch, which only
                    // ends the refresh.
                    if(isSameUrl(pendingUrl, nextUrl)){
                        refreshView.setRefreshComplete(PullToRefreshView.TYPE_BOTH);
                        ToastUtil.show(R.string.toast_no_more_data);
                    }else{
                        // Cleared before the request so the next page is appended to the current
                        // books.
                        replaceResults = false;
                        requestSearch(nextUrl, false);
                    }
                }
            }

            @Override
            public void onRefreshFinished(PullToRefreshView view, int type) {
            }
        });
    }


    private void refreshList(){
        // Rows are redrawn even when the list is empty, so a cleared list also disappears from
        // view.
        if (books.size() == 0) {
            emptyView.showEmpty();
        }
        adapter.notifyDataSetChanged();
    }
}
