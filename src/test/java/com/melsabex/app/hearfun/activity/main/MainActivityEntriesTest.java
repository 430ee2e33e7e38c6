package com.melsabex.app.hearfun.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.more.FilePathSelectActivity;
import com.melsabex.app.hearfun.activity.more.SettingActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.service.JumpService;
import com.mfday.but.persist.hearfun.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

/** Screens MainActivity opens outside its tabs: settings with the folder picker, and the playing book. */
@RunWith(AppTestRunner.class)
public class MainActivityEntriesTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsPicksTheDownloadFolderAndShowsIt() {
        TestSite.bindSpiderService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (nextStarted() != null) ;
        main.findViewById(R.id.main_setting_tv).performClick();
        Intent settingIntent = nextStarted();
        assertEquals(SettingActivity.class.getName(), settingIntent.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
        TextView pathText = (TextView) setting.findViewById(R.id.download_path_value_tv);
        String oldPath = pathText.getText().toString();
        assertTrue(new File(oldPath).isDirectory());

        File books = new File(oldPath, "books");
        books.mkdirs();
        setting.findViewById(R.id.download_path_layout).performClick();
        Intent pickIntent = nextStarted();
        assertEquals(FilePathSelectActivity.class.getName(), pickIntent.getComponent().getClassName());
        FilePathSelectActivity picker = Robolectric.buildActivity(FilePathSelectActivity.class, pickIntent)
                .setup().get();
        ListView folders = (ListView) picker.findViewById(R.id.path_lv);
        int row = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            View item = folders.getAdapter().getView(i, null, folders);
            if (findText(item, "books") != null) {
                row = i;
            }
        }
        assertTrue(row > 0);
        folders.performItemClick(folders, row, row);
        assertEquals(books.getAbsolutePath(),
                ((TextView) picker.findViewById(R.id.current_path_tv)).getText().toString());
        findText(picker.getWindow().getDecorView(), "确定").performClick();
        assertTrue(picker.isFinishing());

        assertEquals(books.getAbsolutePath(), SettingsStore.getString(BundleKeys.Dirs.downloadDirKey, null));
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return books.getAbsolutePath().equals(pathText.getText().toString());
            }
        }));
    }
}
