// Stand-in for com.quamevo.keepalive.KeepAliveManager (the maker's keep-alive library, not
// served): keeps the service each enabled target names running. It starts the service when the
// target is added and, on an alarm every 15 minutes, starts it again when it is not running.
package com.quamevo.keepalive;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeepAliveManager {
    private static final long CHECK_INTERVAL_MS = 15 * 60 * 1000L;
    private static KeepAliveManager instance;

    private final Context context;
    private final Map<String, KeepAliveTarget> targets = new LinkedHashMap<>();

    /** A service to keep running, named by its class name. */
    public interface KeepAliveTarget {
        boolean isEnabled();

        String getServiceName();

        /** Called each time the manager has (re)started the service. */
        void startKeepAlive(String name, Context context);
    }

    private KeepAliveManager(Context context) {
        this.context = context;
        AlarmManagerTask.getInstance(context).addTimerTask(new RepeatingTask() {
            @Override
            public void execute(Context c) {
                for (KeepAliveTarget target : targets.values()) {
                    keep(target);
                }
            }

            @Override
            public String getKey() {
                return "keepalive";
            }

            @Override
            public long getIntervalMs() {
                return CHECK_INTERVAL_MS;
            }
        });
    }

    /** One instance per application. */
    public static synchronized KeepAliveManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new KeepAliveManager(app);
        }
        return instance;
    }

    /** Registers the target (one per service name) and starts its service now. */
    public void addTask(KeepAliveTarget target) {
        targets.put(target.getServiceName(), target);
        keep(target);
    }

    private void keep(KeepAliveTarget target) {
        String name = target.getServiceName();
        if (target.isEnabled() && !isRunning(name)) {
            context.startService(new Intent().setClassName(context, name));
            target.startKeepAlive(name, context);
        }
    }

    private boolean isRunning(String name) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
