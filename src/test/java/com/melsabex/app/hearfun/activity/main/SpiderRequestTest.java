/*
 * Opens CategoryDetailActivity on a category URL under Robolectric, records the what-154 answers
 * sent back to that screen, and checks their state, text and toast for a site that refuses and for
 * one that cannot be reached. A third test puts a rule set into the online configuration and
 * parses a chapter page directly with a newly made SpiderClient. The recorder is registered with
 * ListenerRegistry before each test and unregistered after it. open blocks until at least one
 * answer has arrived, which is why the tests can read answers.get(0) straight away.
 */
package com.melsabex.app.hearfun.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.others.UmengFileUpdater;
import com.melsabex.app.hearfun.spider.SpiderClient;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskListener;
import com.melsabex.assistant.mvcs.core.dispatch.ListenerRegistry;
import com.mfday.but.persist.hearfun.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's spider request (CategoryDetailActivity.sendTask, what 154) goes through BookTask and the
 * binder of SpiderService to SpiderTaskHandler, which reads the local site; when the site refuses
 * or cannot be reached, the error answer comes back to the activity that asked, which shows a toast.
 * The spider reads pages by the rules of the online configuration.
 */
@RunWith(AppTestRunner.class)
public class SpiderRequestTest {
    /**
     * Filled from the recorder's callback; JUnit makes a new test instance for each test method,
     * so each test starts with an empty list.
     */
    private final List<Task> answers = new ArrayList<Task>();
    /**
     * Returns the activity's class name as its service name, so it hears the answers meant for
     * that screen; answers with any other what code are dropped.
     */
    private final TaskListener recorder = new TaskListener() {
        public void onTaskResult(Task task) {
            if (task.getWhat() == 154) {
                answers.add(task);
            }
        }

        public String getServiceName() {
            // the name the activity sends its requests under
            return CategoryDetailActivity.class.getName();
        }
    };

    @BeforeClass
    public static void site() {
        // Started once for the class; every URL the tests open points at this site.
        TestSite.start();
    }

    @Before
    public void listen() {
        // The spider service is bound before each test so the request made while the activity is
        // set up can be handled.
        TestSite.bindSpiderService();
        ListenerRegistry.getInstance(RuntimeEnvironment.getApplication()).register(recorder);
    }

    @After
    public void stop() {
        // Unregistering stops a finished test's recorder, and its list, from collecting answers
        // during later tests.
        ListenerRegistry.getInstance(RuntimeEnvironment.getApplication()).unregister(recorder);
    }

    /**
     * Builds the screen in category mode with a fixed category name and the given URL; setup()
     * runs the lifecycle that sends the request, and the wait fails the test if no answer arrives
     * within TestSite's wait.
     */
    private CategoryDetailActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
                .putExtra(AppConstants.IntentExtras.dataKey, CategoryDetailActivity.MODE_CATEGORY)
                .putExtra(AppConstants.IntentExtras.data1Key, "玄幻奇幻")
                .putExtra(AppConstants.IntentExtras.data2Key, url);
        CategoryDetailActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, intent)
                .setup().get();
        assertTrue("no answer to the request", TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return !answers.isEmpty();
            }
        }));
        return activity;
    }

    @Test
    public void missingPageAnswersErrorStateWithTheSitesReason() {
        // Category 99 on the local site refuses with a message; the answer has state 2 and carries
        // the site's text, the same text is toasted, and the list stays empty.
        CategoryDetailActivity activity = open(TestSite.URL + "/category/99_1.html");
        Task answer = answers.get(0);
        assertEquals(2, answer.getState());
        assertEquals("您访问的小说涉嫌不良内容已被下架！", answer.getText());
        assertEquals("您访问的小说涉嫌不良内容已被下架！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.category_lv)).getAdapter().getCount());
    }

    @Test
    public void aRuleWithoutRegionEndAndAOneItemListReadsThatItem() throws Exception {
        // The rules are a JSON-like string with single quotes under the property-file key:
        // chapters are read between <li> and </li> after the <!--chapters--> marker, with no end
        // marker for the region.
        UmengFileUpdater.getInstance().updateFromJson(new JSONObject().put(RemoteConfig.ConfigKeys.propertyFileKey,
                "{'chapters':{'name':'chapters','format':'1[{name}]','limitStart':'<!--chapters-->','startTag':'<li>',"
                        + "'endTag':'</li>'},'name':{'name':'name','startTag':'<b>','endTag':'</b>','direction':'forward'}}"));
        // a client made now reads the rules as the app's does at its next start
        SpiderClient.SpiderResult result = SpiderClient.getInstance(true).parse(TestSite.URL + "/book/2.html",
                AppConstants.ApiConstants.ApiMethods.bookChapterListMethod, null);
        // Book 2's page holds a single list item, so the result is a chapters array of one entry.
        assertEquals("{\"chapters\":[{\"name\":\"第1集\"}]}", result.content);
    }

    @Test
    public void unreachableSiteAnswersErrorStateAndTheBusyToast() {
        // Nothing answers on port 9 of the loopback address, so the request fails; the answer
        // still has state 2, but the toast is the busy message rather than a site's text.
        open("http://127.0.0.1:9/category/1_1.html");
        Task answer = answers.get(0);
        assertEquals(2, answer.getState());
        assertEquals("现在有点忙，休息一下再试哦~", ShadowToast.getTextOfLatestToast());
    }
}
