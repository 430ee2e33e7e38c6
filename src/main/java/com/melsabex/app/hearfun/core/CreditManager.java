package com.melsabex.app.hearfun.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsabex.app.hearfun.analytics.EventReporter;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;

/**
 * The user's credits, kept across restarts: the current balance (spent on chapters) and the
 * cumulative total (which decides the privilege tiers). Both start at 0.
 */
public class CreditManager {
    private static final String PREFS = "credits";
    private static final String KEY_CURRENT = "current";
    private static final String KEY_TOTAL = "total";

    private static CreditManager instance;

    public static synchronized CreditManager getInstance() {
        if (instance == null) {
            instance = new CreditManager();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    public int getCurrentCredit() {
        return (int) prefs().getFloat(KEY_CURRENT, 0f);
    }

    public int totalCredit() {
        return (int) prefs().getFloat(KEY_TOTAL, 0f);
    }

    /**
     * Adds to the balance; excludeFromTotal keeps the cumulative total unchanged.
     */
    public synchronized void addCredit(float amount, boolean excludeFromTotal) {
        if (amount <= 0) return;
        SharedPreferences p = prefs();
        SharedPreferences.Editor editor = p.edit();
        editor.putFloat(KEY_CURRENT, p.getFloat(KEY_CURRENT, 0f) + amount);
        if (!excludeFromTotal) {
            editor.putFloat(KEY_TOTAL, p.getFloat(KEY_TOTAL, 0f) + amount);
        }
        editor.commit();
    }

    /** Takes amount from the balance, never below 0. */
    public synchronized void consumeCredit(int amount) {
        if (amount <= 0) return;
        SharedPreferences p = prefs();
        p.edit().putFloat(KEY_CURRENT, Math.max(0f, p.getFloat(KEY_CURRENT, 0f) - amount)).commit();
        EventReporter.reportCoinSpent(amount);
    }

    /**
     * Re-reads the stored balances and tells the coinWall group they are up to date
     * (what 250, status 3).
     */
    public void refresh() {
        prefs();
        EventBus.getInstance().sendTask(AppConstants.TaskGroups.TaskNames.coinWall, null, 17, 1, 250, 3);
    }
}
