package com.melsabex.app.hearfun.task;

import static org.junit.Assert.assertTrue;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.config.RemoteConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.melsabex.app.hearfun.AppTestRunner;

/** The app's start asks for the online configuration; the site's /onlineconfig reaches OnlineConfigTask and is kept. */
@RunWith(AppTestRunner.class)
public class OnlineConfigFetchTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Test
    public void startFetchesTheOnlineParamsIntoRemoteConfig() {
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return "local-test-token".equals(RemoteConfig.getBaiduPcsToken());
            }
        }));
    }
}
