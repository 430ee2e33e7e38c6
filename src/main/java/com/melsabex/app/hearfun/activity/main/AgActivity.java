/*
 * Reports activity creation (code 1) and back presses (code 2), each tagged "p", to the Om
 * singleton.
 */
package com.melsabex.app.hearfun.activity.main;

import android.app.Activity;
import android.os.Bundle;

public class AgActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Om.getInstance(getApplicationContext()).onActivityEvent(this,1, "p");
    }

    @Override
    public void onBackPressed() {
        // With no super call, the default back handling does not run here.
        Om.getInstance(getApplicationContext()).onActivityEvent(this,2, "p");
    }
}
