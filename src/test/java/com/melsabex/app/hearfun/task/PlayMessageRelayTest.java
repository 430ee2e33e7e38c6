/*
 * Sends playMessage tasks through EventBus while a recorder, registered on ListenerRegistry before
 * each test, logs every playMessage result it is handed as "what:intValue". The tests then poll
 * that log through TestSite.waitFor. Before each test the service is bound and the recorder
 * registered. After each test the recorder is removed and the static scheduledExitOn flag is
 * reset, so a flag switched on by one test is never seen by the next.
 */
package com.melsabex.app.hearfun.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;
import android.widget.Switch;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.more.ScheduledTaskActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.service.PlayService;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskListener;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;
import com.melsabex.assistant.mvcs.core.dispatch.ListenerRegistry;
import com.mfday.but.persist.hearfun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * playMessage tasks cross the service's binder, which relays them to every connected process;
 * PlayerTask there re-publishes to the screens only what another process sent (its process tag).
 */
@RunWith(AppTestRunner.class)
public class PlayMessageRelayTest {
    private static final String PLAYER = PlayService.class.getName();
    /**
     * Filled on whatever thread delivers results and read by await's polling condition; an entry
     * like "204:3" comes from a task whose what is 204 and int value 3.
     */
    private final List<String> heard = new ArrayList<String>();
    private final TaskListener recorder = new TaskListener() {
        public void onTaskResult(Task task) {
            // Results with any other task name are ignored, so the count checked later covers
            // playMessage relays only.
            if (AppConstants.TaskGroups.TaskNames.playMessage.equals(task.getTaskName())) {
                heard.add(task.getWhat() + ":" + task.getIntValue());
            }
        }

        public String getServiceName() {
            return "recorder";
        }
    };

    @Before
    public void bind() {
        TestSite.bindSpiderService();
        ListenerRegistry.getInstance(RuntimeEnvironment.getApplication()).register(recorder);
    }

    @After
    public void stop() {
        ListenerRegistry.getInstance(RuntimeEnvironment.getApplication()).unregister(recorder);
        // The flag is static app state that the second test expects to go from off to on, so it
        // must start off in every test.
        AppConstants.PlayerSettings.scheduledExitOn = false;
    }

    private void await(final String message) {
        // If waitFor gives up, the failure message is the list heard so far.
        assertTrue(heard.toString(), TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return heard.contains(message);
            }
        }));
    }

    @Test
    public void chapterCountdownFromThePlayProcessReachesTheSleepTimerScreen() {
        ScheduledTaskActivity activity = Robolectric.buildActivity(ScheduledTaskActivity.class).setup().get();
        // The message carries what 204 and int value 3 under the play process's tag, so it must
        // come back as "204:3" and update the open sleep-timer screen.
        EventBus.getInstance().sendTask(AppConstants.TaskGroups.TaskNames.playMessage, PLAYER, 17, 1, 204,
                PlayService.PROCESS_TAG, 3);
        await("204:3");
        assertTrue(((Switch) activity.findViewById(R.id.schedule_exit_sv)).isChecked());
        String text = ((RadioButton) activity.findViewById(R.id.schedule_chapter_rb)).getText().toString();
        // The chapter radio button's label must end with the count 3 taken from the message.
        assertTrue(text, text.endsWith("【3章后退出播放】"));
    }

    @Test
    public void onlyMessagesOfOtherProcessesAreRepublished() throws Exception {
        String self = MyApplication.PROCESS_TAG;
        EventBus bus = EventBus.getInstance();
        String group = AppConstants.TaskGroups.TaskNames.playMessage;
        // These two carry this process's own tag, so they are expected never to be republished to
        // the recorder.
        bus.sendTask(group, PLAYER, 17, 1, 204, self, 7);
        bus.sendTask(group, PLAYER, 17, 1, 205, self, 1);
        bus.sendTask(group, PLAYER, 17, 1, 205, PlayService.PROCESS_TAG, 1);
        bus.sendTask(group, PLAYER, 17, 1, 203, PlayService.PROCESS_TAG, 60);
        // "205:1" alone cannot tell the self-tagged 205 from the play process's 205; the size
        // check below does that.
        await("205:1");
        await("203:60");
        // The pause and main-looper idle give any late relay of the self-tagged messages time to
        // land before the count, so a count of 2 is not passing only because they are still in
        // flight.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // the play process's 205 switches the exit flag on; this process's own 204/205 stay here
        assertTrue(AppConstants.PlayerSettings.scheduledExitOn);
        // The 2 are "205:1" and "203:60" from the play process; a relayed 204 or second 205 would
        // make it 3 or more.
        assertEquals(2, heard.size());
    }
}
