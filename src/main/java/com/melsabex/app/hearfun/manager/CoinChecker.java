/*
 * Gates a paid action on the user's credit. When the application's usage check does not pass and
 * feature two is on, it charges 15 credits per unit. If the balance falls short, it instead shows
 * a dialog on the top activity offering to earn more.
 */
package com.melsabex.app.hearfun.manager;

import android.app.Activity;

import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.core.CreditManager;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

public class CoinChecker {

    private static CoinChecker instance = null;

    private static int coinCount;

    private CoinChecker() {
    }

    public static CoinChecker getInstance() {
        if (instance == null) {
            instance = new CoinChecker();
        }
        return instance;
    }

    /**
     * Returns true when the action may go ahead. If checkAndCountUsage(true) passes, or feature
     * two is off, nothing is charged. For example, count 2 needs 30 credits; with 18 credits the
     * lack is 12, the dialog names 12 missing, and false is returned with nothing deducted.
     */
    public boolean checkCoins(int count) {
        if (!MyApplication.getInstance().checkAndCountUsage(true)) {
            if (MyApplication.getInstance().isFeatureTwoEnabled()) {
                int needed = 15 * count;
                int lack = needed - CreditManager.getInstance().getCurrentCredit();
                if (lack > 0) {
                    // The top activity is cast to MyBaseActivity without a check. With no
                    // activity, the refusal returns false silently.
                    Activity topActivity = ActivityStack.getInstance().getCurrentActivity();
                    if (topActivity != null) {
                        ((MyBaseActivity) topActivity).showAlertDialog(MyApplication.getInstance().getString
                                        (R.string.common_alert_dialog_title),
                                "积分不够，就差" + lack + "积分了" + "，马上免费获取积分？",
                                new String[]{MyApplication.getInstance().getString(R.string.common_alert_dialog_cancel_tip),
                                        MyApplication.getInstance().getString(R.string.common_alert_dialog_btn_make_coin)},
                                "make_coin");
                    }
                    return false;
                }
                // With enough credit, the full amount is deducted before true is returned.
                CreditManager.getInstance().consumeCredit(needed);
            }
        }

        return true;
    }
}
