/*
 * Starts SmartActivity when a broadcast with the action "com.prinotra.smart3.SmartActivity"
 * arrives; other actions are ignored. FLAG_ACTIVITY_NEW_TASK is required because a receiver's
 * context is not an activity.
 */
package com.prinotra.smart3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BrReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.prinotra.smart3.SmartActivity".equals(action)) {
            Intent it = new Intent(context, SmartActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            context.startActivity(it);
        }
    }
}
