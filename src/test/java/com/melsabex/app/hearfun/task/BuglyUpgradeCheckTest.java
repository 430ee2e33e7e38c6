package com.melsabex.app.hearfun.task;

import static org.junit.Assert.assertTrue;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;
import com.tencent.bugly.beta.Beta;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.melsabex.app.hearfun.AppTestRunner;

/** The start's asynchronous init (LaunchService's task) switches Bugly's upgrade check on before it starts Bugly. */
@RunWith(AppTestRunner.class)
public class BuglyUpgradeCheckTest {

    @Test
    public void asynchronousInitTurnsOnTheUpgradeCheck() {
        TestSite.Condition on = new TestSite.Condition() {
            public boolean met() {
                return Beta.autoCheckUpgrade && Beta.autoDownloadOnWifi;
            }
        };
        TestSite.waitFor(on); // the start's own run
        Beta.autoCheckUpgrade = false;
        Beta.autoDownloadOnWifi = false;
        EventBus.getInstance().sendTask(AppConstants.TaskGroups.TaskNames.asychronizedInit, null, 17, 1, 1);
        assertTrue(TestSite.waitFor(on));
    }
}
