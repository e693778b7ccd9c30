// Stand-in for com.quamevo.keepalive.AlarmManagerTask (the maker's keep-alive library, not
// served): runs RepeatingTasks now and every interval through AlarmManager, whose alarms come
// back as a broadcast to a receiver it registers on the application context.
package com.quamevo.keepalive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class AlarmManagerTask {
    private static final String ACTION_ALARM = "com.quamevo.keepalive.ALARM";
    private static final String EXTRA_KEY = "key";
    private static AlarmManagerTask instance;

    private final Context context;
    private final Map<String, RepeatingTask> tasks = new HashMap<>();

    private AlarmManagerTask(Context context) {
        this.context = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                RepeatingTask task = tasks.get(intent.getStringExtra(EXTRA_KEY));
                if (task != null) {
                    triggerTask(task);
                }
            }
        }, new IntentFilter(ACTION_ALARM));
    }

    /** One instance per application. */
    public static synchronized AlarmManagerTask getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AlarmManagerTask(app);
        }
        return instance;
    }

    /** Runs the task every getIntervalMs() from one interval on; a task with the same key is replaced. */
    public void addTimerTask(RepeatingTask task) {
        tasks.put(task.getKey(), task);
        Intent intent = new Intent(ACTION_ALARM).setPackage(context.getPackageName()).putExtra(EXTRA_KEY, task.getKey());
        PendingIntent operation = PendingIntent.getBroadcast(context, task.getKey().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + task.getIntervalMs(), task.getIntervalMs(), operation);
    }

    /** Runs the task now. */
    public void triggerTask(RepeatingTask task) {
        task.execute(context);
    }
}
