// Stand-in for Tencent MTA's user account (com.tencent.stat.StatAccount).
package com.tencent.stat;

public class StatAccount {
    public String getAccount() {
        return null;
    }

    public String getMac() {
        return null;
    }

    public int getAccountType() {
        return 0;
    }
}
