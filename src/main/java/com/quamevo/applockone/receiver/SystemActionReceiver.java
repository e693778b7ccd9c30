/*
 * On any broadcast it receives, asks the system to start LockService, logging and swallowing any
 * exception so a refused start does not crash the receiver.
 */
package com.quamevo.applockone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamevo.applockone.service.LockService;

public class SystemActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context, LockService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
