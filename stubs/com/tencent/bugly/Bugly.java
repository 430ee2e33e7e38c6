// Stand-in for Tencent Bugly's crash report entry (com.tencent.bugly.Bugly): the call is accepted.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static void init(Context context, String appId, boolean debug) {
    }
}
