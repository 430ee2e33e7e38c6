// Stand-in for the GDT ads SDK's interstitial ad. No ad network is reachable here: every load
// answers "no ad" through the listener, on the main thread.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAD {
    public static final int NO_AD = 501;

    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        final AbstractInterstitialADListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onNoAD(NO_AD);
            }
        });
    }

    public void show() {
    }

    public void closePopupWindow() {
    }
}
