/*
 * Delivers Platform notifications to their listeners on the thread of the Looper this Handler is
 * bound to; with the no-argument constructor, that is the thread that created it.
 */
package com.melsabex.dsharesdk.a;

import android.os.Handler;
import android.os.Message;

public class ShareHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        // what values 1, 2 and 3 match notifySuccess, notifyFailure and notifyResult, and each obj
        // array layout must match the one built there; any other code is ignored.
        switch (msg.what) {
            case 1:
                Object[] objs = (Object[]) msg.obj;
                ((ShareListener) objs[0]).onSuccess((Platform) objs[1]);
                break;
            case 2:
                objs = (Object[]) msg.obj;
                ((ShareListener) objs[0]).onFailure((Platform) objs[1], (ShareError) objs[2]);
                break;
            case 3:
                objs = (Object[]) msg.obj;
                ((ShareListener) objs[0]).onResult((Platform) objs[1], (int) objs[2],
                        objs[3] == null ? null : (String) objs[3], objs[4] == null ? null
                                : (UserInfo) objs[4]);
                break;
        }
    }
}
