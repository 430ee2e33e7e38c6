// Stand-in for Tencent Bugly's upgrade settings (com.tencent.bugly.beta.Beta): the flags are kept,
// no upgrade check is made.
package com.tencent.bugly.beta;

public class Beta {
    public static boolean autoCheckUpgrade;
    public static boolean autoDownloadOnWifi;
}
