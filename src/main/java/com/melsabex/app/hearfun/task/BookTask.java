/*
 * Turns server JSON for book requests into domain objects. obtain marks each new task as key-held.
 * prepareBundle fills a request Bundle from the task's args, keyed by what. execute then handles
 * the response: for state 1 it picks a parser by what, which stores task.result or sets state 2.
 * For state 2 it shows a toast. For what 106 it always starts a chapter download. Every non-null
 * task is then sent back. openRepairPage opens a repair web page for a state-4 task whose int
 * value is 2.
 */
package com.melsabex.app.hearfun.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsabex.app.hearfun.activity.assist.WebActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.BundleKeys.RequestKeys;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.books.Category;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.http.BasePage;
import com.melsabex.app.hearfun.support.GsonProvider;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.manager.SessionCache;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewitem.BookCityItem;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookTask extends BaseTask {

    /**
     * Returns the first category whose name matches and removes it, so each category pairs with at
     * most one recommendation. Null is returned for a null name, a null or empty list, or no
     * match: for [A, B] and name "C", the result is null.
     */
    private Category findCategory(String categoryName, List<Category> categories) {
        if (categoryName == null || categories == null || categories.size() <= 0) {
            return null;
        }

        Category target = null;
        for (Iterator<Category> its = categories.iterator(); its.hasNext(); ) {
            target = its.next();
            if (categoryName.equals(target.getName())) {
                // Removing through the iterator, not the list, avoids a concurrent-modification
                // error and consumes the match so a repeated name later gets null.
                its.remove();
                return target;
            }
        }

        return null;
    }

    /**
     * Builds the book-city list in order: first one item for the weekly recommendation, then one
     * item per category recommendation, paired with its category or null. Example: recommendations
     * named [X, Y] with category list [Y] give [weekly, (X, null), (Y, Y)]. Parse errors are not
     * caught here and propagate out of execute.
     */
    private List<BookCityItem> parseBooks(String jsonStr) {
        List<BookCityItem> bookList = new ArrayList<BookCityItem>();

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(jsonStr).getAsJsonObject();
        Type collectionType = new TypeToken<List<Book>>(){}.getType();
        List<Book> books = GsonProvider.getInstance().fromJsonElement(jsonObject.getAsJsonArray(AppConstants.Server.ApiPaths.weekRecommendBookListKey), collectionType);
        bookList.add(BookCityItem.create(books));
        // The weekly list is also cached in SessionCache, so the local books variable can be
        // reused below without losing it.
        SessionCache.getInstance().put(AppConstants.RecommendKeys.weekRecommendBookListKey, books);


        Type categoryCollectionType = new TypeToken<List<Category>>(){}.getType();
        // findCategory removes entries from this list as they match, so it must be a fresh mutable
        // list for each parse.
        List<Category> categories = (List<Category>) GsonProvider.getInstance().fromJsonElement(jsonObject.getAsJsonArray(AppConstants.Server.ApiPaths.categoryListKey), categoryCollectionType);

        // A missing array yields null and size() then throws; no fallback exists here.
        JsonArray jsonArray = jsonObject.getAsJsonArray(AppConstants.Server.ApiPaths.categoryRecommendListKey);
        int size = jsonArray.size();
        Category category = null;

        for (int i = 0; i < size ; i ++) {
            JsonObject object = jsonArray.get(i).getAsJsonObject();
            String categoryName = object.get(AppConstants.Server.ApiPaths.categoryNameKey).getAsString();
            // books is reassigned each iteration, so every item gets its own recommendation list.
            books = GsonProvider.getInstance().fromJsonElement(object.getAsJsonArray(AppConstants.Server.ApiPaths.categoryRecommendBookListKey), collectionType);
            category = findCategory(categoryName, categories);
            bookList.add(BookCityItem.create(books, category));
        }

        return bookList;
    }

    private List<Chapter> parseChapters(String jsonStr) {
        Type collectionType = new TypeToken<List<Chapter>>(){}.getType();
        return GsonProvider.getInstance().fromJsonType(jsonStr, collectionType);
    }

    /**
     * Parses the profile, book, related list and same-type list, each in its own try, so every
     * field is attempted even after one fails. Any failure sets state 2 and leaves task.result
     * unset. On success, result is an array of [book, relativeBooks, sameTypeBooks].
     */
    private void loadBookDetail(Task task) {
        String jsonStr = task.getText();
        JsonParser parser = new JsonParser();
        // The top-level parse sits outside any try, so text that is not a JSON object throws out
        // of execute.
        JsonObject jsonObject = parser.parse(jsonStr).getAsJsonObject();
        String profile = null;
        boolean parsed = true;
        try {
            // A missing profile key makes get return null, and getAsString then throws; that is
            // caught and marks the parse as failed.
            profile = jsonObject.get(AppConstants.Server.ApiPaths.bookProfileDetailKey).getAsString();
        } catch (Exception e) {
            parsed = false;
            if (AppLog.debug) {
                e.printStackTrace();
            }
        }

        Book book = null;
        try {
            book = GsonProvider.getInstance().fromJsonElement(jsonObject.get(AppConstants.Server.ApiPaths.bookDetailKey), Book.class);
            // If book comes back null, setProfile throws and is caught like a parse error. A
            // failed profile parse leaves the profile null here.
            book.setProfile(profile);
        } catch (Exception e) {
            parsed = false;
            if (AppLog.debug) {
                e.printStackTrace();
            }
        }

        Type collectionType = new TypeToken<List<Book>>(){}.getType();
        List<Book> relativeBooks = null;
        try {
            relativeBooks = GsonProvider.getInstance().fromJsonElement(jsonObject.getAsJsonArray(AppConstants.Server.ApiPaths.relativeBookListKey), collectionType);
        } catch (Exception e) {
            parsed = false;
            if (AppLog.debug) {
                e.printStackTrace();
            }
        }

        List<Book> sameTypeBooks = null;
        try {
            sameTypeBooks = GsonProvider.getInstance().fromJsonElement(jsonObject.getAsJsonArray(AppConstants.Server.ApiPaths.sameTypeBookListKey), collectionType);
        } catch (Exception e) {
            parsed = false;
            if (AppLog.debug) {
                e.printStackTrace();
            }
        }
        if (parsed == false) {
            // State 2 is set after execute has already checked for state 1, so no toast appears in
            // this call; the task is sent back in the failed state.
            task.setState(2);
        } else {
            Object[] results = new Object[3];
            results[0] = book;
            results[1] = relativeBooks;
            results[2] = sameTypeBooks;
            task.result = results;
        }
    }

    /**
     * Stores the search result list in task.result, or sets state 2 if it fails to parse. Then it
     * replaces the task text with the next-page value.
     */
    private void loadBookList(Task task) {
        String jsonStr = task.getText();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(jsonStr).getAsJsonObject();

        Type collectionType = new TypeToken<List<Book>>(){}.getType();
        try {
            task.result = GsonProvider.getInstance().fromJsonElement(jsonObject.getAsJsonArray(AppConstants.Server.ApiPaths.searchBookListKey), collectionType);
        } catch (Exception e) {
            if (AppLog.debug) {
                e.printStackTrace();
            }
            task.setState(2);
        }

        // This read is outside the try, so a missing next-page key throws even when the list
        // parsed.
        String nextPage = jsonObject.get(AppConstants.Server.ApiPaths.searchBookListNextPageKey).getAsString();
        // Overwriting the text means the caller reads the next-page value from text, not the
        // original JSON.
        task.setText(nextPage);
    }

    /**
     * Flattens three server lists into one list. Each non-empty list is preceded by a
     * non-clickable header Book with view type 1 and section id 1, 2 or 3. Empty or missing lists
     * are skipped with no header. Example: today-hot with 2 books, new empty and month-top with 1
     * gives [header1, b, b, header3, b]. RemoteConfig must return at least three section names. A
     * null map sets state 2.
     */
    private void loadSectionedBooks(Task task) {
        Type type = new TypeToken<Map<String, List<Book>>>(){}.getType();
        Map<String, List<Book>> booksByKey = GsonProvider.getInstance().fromJsonType(task.getText(), type);
        List<Book> books;
        List<Book> source;
        if (booksByKey != null) {
            books = new ArrayList<Book>();
            String[] sectionNames = RemoteConfig.getSectionNames();
            Book section;
            source = booksByKey.get(AppConstants.Server.ApiPaths.todayHotBookListKey);
            if (source != null && source.size() > 0) {
                section = new Book();
                section.section = sectionNames[0];
                section.setViewType(1);
                section.setViewSectionId(1L);
                section.setClickable(false);
                books.add(section);

                Book book = null;
                for (int i = 0; i < source.size(); i++) {
                    book = source.get(i);
                    // Each book is tagged with its header's section name, which is the only
                    // section link the flat list keeps.
                    book.section = section.section;
                    books.add(book);
                }
            }

            source = booksByKey.get(AppConstants.Server.ApiPaths.newBookListKey);
            if (source != null && source.size() > 0) {
                section = new Book();
                section.section = sectionNames[1];
                section.setViewType(1);
                section.setViewSectionId(2L);
                section.setClickable(false);
                books.add(section);

                Book book = null;
                for (int i = 0; i < source.size(); i++) {
                    book = source.get(i);
                    book.section = section.section;
                    books.add(book);
                }
            }

            source = booksByKey.get(AppConstants.Server.ApiPaths.monthTopBookListKey);
            if (source != null && source.size() > 0) {
                section = new Book();
                section.section = sectionNames[2];
                section.setViewType(1);
                section.setViewSectionId(3L);
                section.setClickable(false);
                books.add(section);

                Book book = null;
                for (int i = 0; i < source.size(); i++) {
                    book = source.get(i);
                    book.section = section.section;
                    books.add(book);
                }
            }

            task.result = books;
            return;
        }

        task.setState(2);
    }

    /**
     * Same flow as loadBookList, but reads the category book list and the category next-page key.
     */
    private void loadBookSeries(Task task) {
        String jsonStr = task.getText();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(jsonStr).getAsJsonObject();

        Type collectionType = new TypeToken<List<Book>>(){}.getType();
        try {
            task.result = GsonProvider.getInstance().fromJsonElement(jsonObject.getAsJsonArray(AppConstants.Server.ApiPaths.categoryBookListKey), collectionType);
        } catch (Exception e) {
            if (AppLog.debug) {
                e.printStackTrace();
            }
            task.setState(2);
        }

        String nextPage = jsonObject.get(AppConstants.Server.ApiPaths.categoryListNextPageKey).getAsString();
        task.setText(nextPage);
    }

    /**
     * 覆盖BaseTask的同名方法，首先谋取钥匙
     * @param type 当前Task的type
     * @return 当前Task
     */
    @Override
    public Task obtain(int type) {
        Task task = super.obtain(type);
        task.setKeyHeld(true);
        return task;
    }

    @Override
    public String getTaskName() {
        return AppConstants.TaskGroups.TaskNames.spider;
    }


    /**
     * 异步消息处理方法
     * @param task
     * @return true: 全部处理完成;false: 异步线程即将操作Task,持有者必须持有task的钥匙
     */
    @Override
    public boolean handle(Task task) {
        // Returns true at once; responses are handled in execute instead.
        return true;
    }

    @Override
    protected boolean prepareBundle(Task task) {
        int what = task.getWhat();
        Object[] args = task.getArgs();
        Bundle bundle = task.getBundle();
        // A bundle that is already set is kept as is; one is built only when none exists.
        // Unmatched what values get an empty bundle.
        if (bundle == null) {
            bundle = new Bundle();

            String url = null;
            String method = null;
            switch (what) {

                case 101:
                    // Null url and method are stored as "".
                    url = args[0] == null ? "" : (String) args[0];
                    method = args[1] == null ? "" : (String) args[1];
                    BasePage basePage = (BasePage) args[2];
                    bundle.putString(RequestKeys.URL, url);
                    bundle.putString(RequestKeys.METHOD, method);
                    bundle.putString(RequestKeys.PAGE, GsonProvider.getInstance().getGson().toJson(basePage));
                    break;

                case 103:
                case 104:
                    url = args[0] == null ? "" : (String) args[0];
                    // The position is unboxed from an Integer, so args[1] must be non-null for 103
                    // and 104.
                    int position = (Integer) args[1];
                    bundle.putString(RequestKeys.URL, url);
                    bundle.putInt(RequestKeys.INDEX, position);
                    break;
                case 102:
                case 106:
                case 153:
                case 154:
                case 155:
                case 156:
                case 157:
                    url = args[0] == null ? "" : (String) args[0];
                    method = args[1] == null ? "" : (String) args[1];
                    bundle.putString(RequestKeys.URL, url);
                    bundle.putString(RequestKeys.METHOD, method);
                    break;
                default:
                    break;
            }
            task.setBundle(bundle);
        }

        return super.prepareBundle(task);
    }


    @Override
    public void execute(Task task) {
        // A null task is ignored and nothing is sent back.
        if (task != null) {
            // Only state 1 carries response text to parse; each parser writes task.result or
            // switches the state to 2.
            if (1 == task.getState()) {
                switch (task.getWhat()) {
                    case 101:
                        task.result = parseChapters(task.getText());
                        break;
                    case 153:
                        task.result = parseBooks(task.getText());
                        break;
                    case 154:
                        loadBookSeries(task);
                        break;
                    case 155:
                        loadSectionedBooks(task);
                        break;
                    case 156:
                        loadBookList(task);
                        break;
                    case 157:
                        loadBookDetail(task);
                        break;
                    default:
                        break;
                }
            } else if (2 == task.getState()) {
                // Falls back to a fixed busy message when the task text is empty.
                ToastUtil.show(TextUtils.isEmpty(task.getText()) ? "现在有点忙，休息一下再试哦~" : task.getText(), Toast.LENGTH_SHORT);
            } else if (4 == task.getState()) {
                task.getIntValue();
            }


            // The download step runs whatever the state is. The chapter detail is passed only on
            // state 1 and is null otherwise. The url is null when the task has no bundle.
            if (task.getWhat() == 106) {
                Bundle bundle = task.getBundle();
                String url = null;
                if (bundle != null) {
                    url = bundle.getString(RequestKeys.URL);
                }
                String chapterDetail = null;
                if (1 == task.getState() ) {
                    chapterDetail = task.getText();
                }
                ChapterDownloadListViewItem item = ChapterDownloadManager.getInstance().attachPlayUrl(url, chapterDetail);
                ChapterDownloadManager.getInstance().startDownload(item);
            }
            // Every non-null task is sent back, whether parsing succeeded or failed.
            sendBack(task);
        }
    }

    @Override
    public boolean openRepairPage(Task task) {
        // Returns true and opens the repair page only when the state is 4 and the int value is 2;
        // every other case returns false.
        if (4 == task.getState()) {
            int resultStatus = task.getIntValue();
            if (2 == resultStatus) {
                WebActivity.start(getTaskName(), task.getUrl(), "正在尝试修复问题", false);
                return true;
            }
        }
        return false;
    }
}
