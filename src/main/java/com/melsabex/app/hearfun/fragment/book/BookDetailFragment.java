/*
 * Shows one book's detail page: a header with the cover, bold-labelled info, the profile, up to
 * three related books and a favorite checkbox, above a ranking list. loadData sends a spider task
 * carrying the book url. onTaskResult unpacks its three-part result and feeds showBookDetail,
 * showRelatedBooks and setRankingList, then refreshListState redraws the list. The books list is
 * shared with the adapter, so it is changed in place and then followed by notifyDataSetChanged.
 * Clicking the checkbox stores or removes the favorite, then sends a message whose result reads
 * the stored state back into the checkbox.
 */
package com.melsabex.app.hearfun.fragment.book;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.manager.FavoriteManager;
import com.melsabex.app.hearfun.adapter2.BookRankViewHolder;
import com.melsabex.app.hearfun.adapter2.SectionViewHolder;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.MyListView;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

public class BookDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate, then used as the spider task argument, as the favorite
     * key and as an extra value handed to the cover image loader.
     */
    private String bookUrl;

    private PullToRefreshView refreshView;

    private BookView bookImgView;

    private TextView relatedBookTv, bookInfoTv, profileTv;

    private View headerView;
    private CheckBox storeUpCheckBox;

    /* --------------相关书籍----------------- */
    private View relatedBookLayout;
    private BookView relatedBook1, relatedBook2, relatedBook3;

    /* --------------排行榜----------------- */
    private ListView listView;
    private EmptyView emptyView;
    private DataAdapter adapter;
    /**
     * Backing list of the adapter; once rankings arrive, index 0 holds the section title row, and
     * the list view's header sits before all of these rows.
     */
    private List<Book> books;

    /**
     * Last detail result, kept even when its name is null; onClick needs it non-null before
     * storing or removing a favorite.
     */
    private Book book;

    /**
     * The url is passed through arguments, which onCreate reads back under the same key.
     */
    public static BookDetailFragment newInstance(String bookUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.IntentExtras.dataKey, bookUrl);
        BookDetailFragment bookDetailFragment = new BookDetailFragment();
        bookDetailFragment.setArguments(bundle);
        return bookDetailFragment;
    }

    /**
     * A null book, or one without a name, ends the page through onLoadFailed, which closes the
     * host activity, so the info text is only built for a named book.
     */
    private void showBookDetail(Book book) {
        if (null != book) {
            this.book = book;
            if (null == book.getName()) {
                onLoadFailed();
                return;
            }
            bookImgView.loadImage(getMyActivity().getLoaderTag(), book
                    .getImgUrl(), bookUrl, false);
        } else {
            onLoadFailed();
            return;
        }
        // Null fields still appear in the text, as "null", through string concatenation, so the
        // labels below are always present.
        String infoText = "作者：" + book.getAuthor() + "\n播讲：" +
                book.getSpeaker() + "\n类别：" + book.getCategory() +
                "\n状态：" + book.getStatus() + "\n更新时间：" + book.getDate();
        SpannableString spannableString = new SpannableString(infoText);
        // Each span is found by searching the built string for its label, so every label here must
        // match the text in infoText exactly. A label missing from infoText gives -1, and setSpan then
        // throws.
        int index = infoText.indexOf("作者：");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), index,
                index + "作者：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index = infoText.indexOf("播讲：");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), index,
                index + "播讲：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index = infoText.indexOf("类别：");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), index,
                index + "类别：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index = infoText.indexOf("状态：");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), index,
                index + "状态：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index = infoText.indexOf("更新时间：");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), index,
                index + "更新时间：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bookInfoTv.setText(spannableString);
        // Two tab characters indent the first line of the profile.
        profileTv.setText("\t\t" + book.getProfile());
    }

    /**
     * Fills up to three related slots from the front of the list and puts each slot's Book into
     * its view tag, which onClick reads to open that book's detail page.
     */
    private void showRelatedBooks(List<Book> books) {
        if (null != books) {
            if (null != book && StringUtils.isNotEmpty(book.getName())) {
                // The coloured span covers just the name; for a three-character name the prefix
                // 听过“ is 3 characters, so index is 6 and the span runs from 3 to 6.
                String label = "听过“" + book.getName() + "”的用户还听过";
                int index = "听过“".length() + book.getName().length();
                SpannableString spannableString = new SpannableString(label);
                spannableString.setSpan(new ForegroundColorSpan(MyApplication.getInstance()
                        .getResources().getColor(R.color.main_color)), "听过“".length(), index,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                relatedBookTv.setText(spannableString);
            }
            // With one or two books the unused slots become INVISIBLE, which keeps their space in
            // the row; an empty list, like a null list, instead removes the whole section with
            // GONE.
            if (books.size() == 1) {
                relatedBook2.setVisibility(View.INVISIBLE);
                relatedBook3.setVisibility(View.INVISIBLE);
                relatedBook1.loadImage(getMyActivity().getLoaderTag(), books
                        .get(0).getImgUrl(), null, true);
                relatedBook1.setBookInfo(books.get(0).getName());
                relatedBook1.setTag(books.get(0));
            } else if (books.size() == 2) {
                relatedBook3.setVisibility(View.INVISIBLE);
                relatedBook1.loadImage(getMyActivity().getLoaderTag(), books
                        .get(0).getImgUrl(), null, true);
                relatedBook1.setBookInfo(books.get(0).getName());
                relatedBook1.setTag(books.get(0));
                relatedBook2.loadImage(getMyActivity().getLoaderTag(), books
                        .get(1).getImgUrl(), null, true);
                relatedBook2.setBookInfo(books.get(1).getName());
                relatedBook2.setTag(books.get(1));
            } else if (books.size() >= 3) {
                relatedBook1.loadImage(getMyActivity().getLoaderTag(), books
                        .get(0).getImgUrl(), null, true);
                relatedBook1.setBookInfo(books.get(0).getName());
                relatedBook1.setTag(books.get(0));
                relatedBook2.loadImage(getMyActivity().getLoaderTag(), books
                        .get(1).getImgUrl(), null, true);
                relatedBook2.setBookInfo(books.get(1).getName());
                relatedBook2.setTag(books.get(1));
                relatedBook3.loadImage(getMyActivity().getLoaderTag(), books
                        .get(2).getImgUrl(), null, true);
                relatedBook3.setBookInfo(books.get(2).getName());
                relatedBook3.setTag(books.get(2));
            } else {
                relatedBookLayout.setVisibility(View.GONE);
                relatedBookTv.setVisibility(View.GONE);
            }
        } else {
            relatedBookLayout.setVisibility(View.GONE);
            relatedBookTv.setVisibility(View.GONE);
        }

    }

    //每次更新数据都通知数据集更改,刷新列表
    private void refreshListState() {
        // The empty view appears whenever there are no rows, including after a failed load,
        // because onTaskResult calls this in every case.
        if (books.size() == 0) {
            emptyView.showEmpty();
        }
        adapter.notifyDataSetChanged();
    }

    //设置排行榜的显示数据
    private void setRankingList(List<Book> bookList) {
        // A null list leaves the previous rows in place; otherwise the rows are rebuilt as a title
        // row and then the ranked books as returned.
        if (null != bookList) {
            books.clear();
            // This local Book shadows the field book and only carries the section title, with view
            // type 1 so the adapter draws it with SectionViewHolder.
            Book book = new Book();
            book.section = "本类热门排行";
            book.setViewType(1);
            book.setClickable(false);
            books.add(book);
            books.addAll(bookList);
        }
    }

    /**
     * Shows a toast that suggests searching for the book, then finishes the host activity, which
     * is the current activity on the stack if this fragment is detached.
     */
    private void onLoadFailed() {
        ToastUtil.show("此书展示数据有问题，建议你在搜索中搜索此书播放~");
        getHostActivity(this).finish();
    }

    /**
     * Builds the list in code; the header is added before setAdapter, since older ListView
     * versions reject headers added after an adapter is set.
     */
    private void initListView() {
        listView = new MyListView(getHostActivity(this));
        listView.setCacheColorHint(0);
        listView.setFastScrollEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);//不显示边框的阴影
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.transparent);
        listView.addHeaderView(headerView);
        refreshView.setContentView(listView);
        // A pull reload sends the same spider task again, and its result comes back through
        // onTaskResult.
        refreshView.setScrollInterface(new PullToRefreshView.ScrollInterface() {
            @Override
            public void onRefresh(PullToRefreshView view, int state) {
                // Only STATE_REFRESH triggers a reload.
                if (PullToRefreshView.STATE_REFRESH == state) {
                    loadData();
                }
            }

            @Override
            public void onRefreshFinished(PullToRefreshView view, int type) {

            }
        });

        emptyView = new EmptyView(getHostActivity(this));
        books = new ArrayList<>();
        // view type 0: ranked book, view type 1: section title
        SparseArray<Class> array = new SparseArray<>();
        array.put(0, BookRankViewHolder.class);
        array.put(1, SectionViewHolder.class);
        // The adapter gets the same books object, so later edits to books reach the screen once
        // notifyDataSetChanged runs.
        adapter = new DataAdapter(MyApplication.getInstance(), books, array, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                Book book = books.get(position - 1);
                BookDetailActivity.start(book.getDetailUrl(), book.getName());
            }
        });
        emptyView.attachTo(listView);
    }

    @Override
    protected void loadData() {
        // Task id 157 must match the case in onTaskResult, or the detail result is never handled.
        // The book url travels as the task argument.
        getMyActivity().sendTask(AppConstants.TaskGroups.TaskNames.spider, 17, 1, 157,
                bookUrl, AppConstants.SpiderConfig.Methods.bookDetailPageDataMethod);
    }

    @Override
    public void onTaskResult(Task task) {
        // This override does not call the base method, so the base reload on a state-4 spider
        // result does not run for this fragment.
        if (AppConstants.TaskGroups.TaskNames.spider.equals(task.getTaskName())) {
            switch (task.getWhat()) {
                case 157:
                    // The refresh indicator is stopped first, whether or not the task succeeded.
                    refreshView.setRefreshComplete(PullToRefreshView.TYPE_BOTH);
                    if (1 == task.getState() && null != task.result) {
                        // The result is an array of three entries: the detail Book, the related
                        // books and the ranking list. Any of them may be null, and each show
                        // method decides what null means.
                        Object taskResult[] = (Object[]) task.result;
                        Book detailbook;
                        List<Book> booklist, rankinglist;
                        detailbook = taskResult[0] == null ? null : (Book) taskResult[0];
                        booklist = taskResult[1] == null ? null : (List<Book>) taskResult[1];
                        rankinglist = taskResult[2] == null ? null : (List<Book>) taskResult[2];
                        // showBookDetail has to run before showRelatedBooks, because the related
                        // label reads the book field that it sets.
                        showBookDetail(detailbook);
                        showRelatedBooks(booklist);
                        setRankingList(rankinglist);
                    }
                    refreshListState();
                    break;
            }
        } else if (AppConstants.TaskGroups.TaskNames.playMessage.equals(task.getTaskName())) {
            switch (task.getWhat()) {
                case 202:
                    // Reads the stored state again so the checkbox matches storage, including
                    // after a click that found no book and stored nothing.
                    storeUpCheckBox.setChecked(FavoriteManager.getInstance().isFavorite(bookUrl));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.book_detail_relative_book1:
            case R.id.book_detail_relative_book2:
            case R.id.book_detail_relative_book3:
                if (null != v.getTag()) {
                    Book book = (Book) v.getTag();
                    BookDetailActivity.start(book.getDetailUrl(), book.getName());
                }
                break;
            case R.id.store_up_cb:
                // A CheckBox toggles before its click listener runs, so isChecked here already
                // gives the new state.
                if (storeUpCheckBox.isChecked()) {
                    if (book != null) {
                        // The favorite is stored under bookUrl as its detail url, and
                        // removeFavoriteByUrl uses the same bookUrl, so add and remove match.
                        book.setDetailUrl(bookUrl);
                        FavoriteManager.getInstance().addFavorite(book);
                        ToastUtil.show("您已经收藏《" + book.getName() + "》");
                    }
                } else {
                    if (book != null) {
                        FavoriteManager.getInstance().removeFavoriteByUrl(bookUrl);
                        ToastUtil.show("您已经取消收藏《" + book.getName() + "》");
                    }
                }

                // notify listeners so the checkbox state is re-synced with the stored favorites
                getMyActivity().sendTask(AppConstants.TaskGroups.TaskNames.playMessage, 17, 1, 202,
                        MyApplication.PROCESS_TAG);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, bookUrl is an empty string rather than null.
        bookUrl = (null != bundle) ? bundle.getString(AppConstants.IntentExtras.dataKey) : "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_detail_layout, container, false);

        // findViewIfNull looks a view up only while the field is still null, so a view found once
        // is kept for later calls.
        refreshView = findViewIfNull(refreshView, view, R.id.refreshView);
        refreshView.setPullRefreshType(PullToRefreshView.TYPE_REFRESH);
        // The header is inflated without a parent because initListView hands it to the list
        // through addHeaderView.
        headerView = inflater.inflate(R.layout.listview_header_book_detail_fragment, null);

        bookImgView = findViewIfNull(bookImgView, headerView, R.id.book_detail_book_img_bv);
        bookImgView.setDuplicateParentStateEnabled(false);
        relatedBookTv = findViewIfNull(relatedBookTv, headerView, R.id.book_detail_book_relative_book_tv);
        relatedBookLayout = findViewIfNull(relatedBookLayout, headerView, R.id.book_detail_book_relative_book_layout);
        relatedBook1 = findViewIfNull(relatedBook1, headerView, R.id.book_detail_relative_book1);
        relatedBook2 = findViewIfNull(relatedBook2, headerView, R.id.book_detail_relative_book2);
        relatedBook3 = findViewIfNull(relatedBook3, headerView, R.id.book_detail_relative_book3);
        bookInfoTv = findViewIfNull(bookInfoTv, headerView, R.id.book_detail_book_info_tv);
        profileTv = findViewIfNull(profileTv, headerView, R.id.book_detail_book_profile_tv);
        storeUpCheckBox = findViewIfNull(storeUpCheckBox, headerView, R.id.store_up_cb);

        // The starting checkbox state comes from the favorites stored for bookUrl, before any
        // detail has loaded.
        storeUpCheckBox.setChecked(FavoriteManager.getInstance().isFavorite(bookUrl));

        relatedBook1.setOnClickListener(this);
        relatedBook2.setOnClickListener(this);
        relatedBook3.setOnClickListener(this);
        storeUpCheckBox.setOnClickListener(this);
        initListView();
        // The base call marks the view as created, which lets lazyLoad run loadData; its return
        // value is dropped in favor of the inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
}
