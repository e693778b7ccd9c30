/*
 * On every broadcast it receives, it starts LoadAppListService and registers it with
 * KeepAliveManager as a target that is always enabled. If the stored "app_lock_state" flag is
 * true, it does the same for LockService. Both targets leave startKeepAlive empty, so any restart
 * depends on what KeepAliveManager does with the service class name each one returns.
 */
package com.quamevo.applockone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamevo.applockone.service.LoadAppListService;
import com.quamevo.applockone.service.LockService;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.keepalive.KeepAliveManager;

public class BootBroadcastReceiver extends BroadcastReceiver {

    /**
     * Reassigned at the start of every onReceive, so the receiver carries nothing over from one
     * broadcast to the next.
     */
    private KeepAliveManager keepAliveManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        keepAliveManager=KeepAliveManager.getInstance(context);
        context.startService(new Intent(context, LoadAppListService.class));
        keepAliveManager.addTask(new KeepAliveManager.KeepAliveTarget() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public String getServiceName() {
                //这叫做要守护的目标
                return LoadAppListService.class.getName();
            }

            @Override
            public void startKeepAlive(String name, Context context) {
                //无需处理
            }
        });


        // The flag defaults to false when it was never written, so LockService starts here only
        // once the lock has been switched on elsewhere.
        if (PrefsHelper.getInstance().getBoolean("app_lock_state", false)) {
            context.startService(new Intent(context, LockService.class));
            keepAliveManager.addTask(new KeepAliveManager.KeepAliveTarget() {
                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public String getServiceName() {
                    //这叫做要守护的目标
                    return LockService.class.getName();
                }

                @Override
                public void startKeepAlive(String name, Context context) {
                    //无需处理
                }
            });
        }
    }
}
