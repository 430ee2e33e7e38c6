package com.melsabex.app.hearfun.core;

import com.melsabex.app.hearfun.activity.assist.GuangDianTongAdsActivity;

/**
 * Opens the credit-earning ad screen of a CoinItem code (3 quick, 4 recommended).
 */
public class AdRouter {

    public static void open(int code) {
        if (3 == code || 4 == code) {
            GuangDianTongAdsActivity.start(false);
        }
    }
}
