// Stand-in for Tencent MTA's manager (com.tencent.stat.StatManager): no user is signed in.
package com.tencent.stat;

import android.content.Context;

public class StatManager {
    private static final StatManager INSTANCE = new StatManager();

    public static StatManager getInstance(Context context) {
        return INSTANCE;
    }

    public StatAccount getUser(Context context) {
        return null;
    }
}
