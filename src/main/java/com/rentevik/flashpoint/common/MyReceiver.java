/*
 * Listens for broadcasts and, only for the user-present action sent after the device is unlocked,
 * stores "Yes" through SessionManager.savePowerOn. Any other action does nothing.
 */
package com.rentevik.flashpoint.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

    private SessionManager sm;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        sm = SessionManager.getInstance(context);
        // A null action throws here.
        if(action.equals(Intent.ACTION_USER_PRESENT)) {
            sm.savePowerOn("Yes");
        }
    }

}
