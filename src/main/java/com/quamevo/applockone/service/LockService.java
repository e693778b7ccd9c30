/*
 * Watches which app is in the foreground and shows an unlock screen when a locked app comes to the
 * front. onCreate registers a three-hour repeating heartbeat task, a receiver for screen, Wi-Fi,
 * connectivity and UNLOCK_ACTION broadcasts, and a PackAddReceiver. onHandleIntent then polls
 * every 200 ms while running is true. Each poll relocks the previously used app when the user
 * returns to a home screen, following the auto-lock preferences, and launches the number or
 * gesture unlock activity for a locked foreground app. onDestroy clears running and unregisters
 * both receivers.
 */
package com.quamevo.applockone.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.module.lock.GestureUnlockActivity;
import com.quamevo.applockone.module.lock.NumberUnlockActivity;
import com.quamevo.applockone.module.splash.HeartActivity;
import com.quamevo.applockone.receiver.PackAddReceiver;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.keepalive.AlarmManagerTask;
import com.quamevo.keepalive.RepeatingTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LockService extends IntentService {
    /**
     * Volatile because onDestroy writes it on the main thread while the polling loop reads it on
     * the IntentService worker thread.
     */
    public volatile boolean running = false;
    private ActivityManager activityManager;
    private ServiceReceiver screenReceiver;
    private PackAddReceiver packAddReceiver;
    /**
     * lastApp and lastAppTime are filled only by the UNLOCK_ACTION broadcast. In screen-only mode,
     * lastApp is the package relocked at screen-off.
     */
    private long lastAppTime = 0L;
    /**
     * 最近使用的应用
     */
    private String lastApp = "";
    public String lastPackageName;
    /**
     * Static so that ServiceReceiver and the polling loop share it. In screen-only mode it is true
     * while the foreground app equals the package stored under "last_load_package_name", which
     * tells screen-off to relock.
     */
    public static boolean isCurrentUnlocked = false;
    /**
     * The last distinct foreground package seen on the usage-stats path. getForegroundPackage uses
     * it to skip history work when the front app has not changed.
     */
    private String lastUsedPackage = "";
    private Intent unlockIntent;
    private LockInfoManager lockInfoManager;
    private boolean isAppLockOn;


    public LockService() {
        super("LockService");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lockInfoManager = new LockInfoManager(this);

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        RepeatingTask repeatingTask = new RepeatingTask() {
            @Override
            public void execute(Context context) {
                context.sendBroadcast(new Intent("APPLOCKBAIDU"));
                MobclickAgent.onEvent(context, "Heart_Retention");
                MobclickAgent.onEvent(context, "Alives_Swipe");
                StatService.onEvent(context, "Heart_Retention", "");

            }

            @Override
            public String getKey() {
                return "applockone";
            }

            @Override
            public long getIntervalMs() {
                // 3 * 3600 * 1000 = 10,800,000 ms, i.e. every three hours.
                return 3 * 3600 * 1000L;
            }

        };
        AlarmManagerTask.getInstance(this).addTimerTask(repeatingTask);
        AlarmManagerTask.getInstance(this).triggerTask(repeatingTask);

        // Registered at runtime because screen on/off broadcasts are delivered only to receivers
        // registered this way.
        screenReceiver = new ServiceReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        screenFilter.addAction("android.net.wifi.STATE_CHANGE");
        screenFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        screenFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        screenFilter.addAction("UNLOCK_ACTION");
        registerReceiver(screenReceiver, screenFilter);

        packAddReceiver = new PackAddReceiver();
        // ACTION_PACKAGE_ADDED is sent with a package: data URI, so the filter must declare that
        // scheme or nothing matches.
        IntentFilter packAddFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packAddFilter.addDataScheme("package");
        registerReceiver(packAddReceiver, packAddFilter);
        // Set last in onCreate, which runs before onHandleIntent, so the loop starts with running
        // true.
        running = true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A single intent holds the worker thread for the service's whole life; later startService
        // calls queue behind it until running turns false.
        while (running) {
            String foregroundPackage = getForegroundPackage(this, activityManager);
            // Re-read on every poll, so switching the lock off takes effect within about 200 ms
            // without restarting the service.
            isAppLockOn = PrefsHelper.getInstance().getBoolean("app_lock_state");
            //过滤自身
            if (isAppLockOn && !isSelf(foregroundPackage) && !TextUtils.isEmpty(foregroundPackage)) {
                boolean lock_auto_screen_time = PrefsHelper.getInstance().getBoolean("lock_auto_screen_time", false);
                boolean lock_auto_screen = PrefsHelper.getInstance().getBoolean("lock_auto_screen", false);
                // The package that may be relocked once the user moves from it to a home screen.
                lastPackageName = PrefsHelper.getInstance().getString("last_load_package_name", "");

                // The four blocks cover each combination of the two auto-lock flags, and at most
                // one runs per poll. Timed mode relocks on return to a home screen only if more
                // than lock_apart_milliseconds have passed since lock_curr_milliseconds, which
                // screen-off records. Example: apart 60000 and a check 90000 ms after screen-off
                // gives 90000 > 60000, so the app is relocked.
                if (lock_auto_screen_time && !lock_auto_screen) {
                    long lock_curr_milliseconds = PrefsHelper.getInstance().getLong("lock_curr_milliseconds", 0);
                    long lock_apart_milliseconds = PrefsHelper.getInstance().getLong("lock_apart_milliseconds", 0);
                    // A home screen is a package that resolves CATEGORY_HOME or whose name
                    // contains "launcher". Staying in the same app never relocks it.
                    if (!TextUtils.isEmpty(lastPackageName) && !TextUtils.isEmpty(foregroundPackage) && !lastPackageName.equals(foregroundPackage) && (getLauncherPackages().contains(foregroundPackage) || foregroundPackage.contains("launcher"))) {
                        // Packages for which isSetUnLock returns true are never relocked here.
                        if (!lockInfoManager.isSetUnLock(lastPackageName)) {
                            if (System.currentTimeMillis() - lock_curr_milliseconds > lock_apart_milliseconds) {
                                lockInfoManager.lockApp(lastPackageName);
                            }
                        }
                    }
                }

                // With both flags on, the same timed rule applies. Screen-off does not relock
                // directly in this combination.
                if (lock_auto_screen_time && lock_auto_screen) {
                    long lock_curr_milliseconds = PrefsHelper.getInstance().getLong("lock_curr_milliseconds", 0);
                    long lock_apart_milliseconds = PrefsHelper.getInstance().getLong("lock_apart_milliseconds", 0);
                    if (!TextUtils.isEmpty(lastPackageName) && !TextUtils.isEmpty(foregroundPackage) && !lastPackageName.equals(foregroundPackage) && (getLauncherPackages().contains(foregroundPackage) || foregroundPackage.contains("launcher"))) {
                        if (!lockInfoManager.isSetUnLock(lastPackageName)) {
                            if (System.currentTimeMillis() - lock_curr_milliseconds > lock_apart_milliseconds) {
                                lockInfoManager.lockApp(lastPackageName);
                            }
                        }
                    }
                }

                // Screen-only mode relocks the previous app with no delay on return to a home
                // screen. It also records in isCurrentUnlocked whether that app is still in front,
                // so screen-off can relock it.
                if (!lock_auto_screen_time && lock_auto_screen && !TextUtils.isEmpty(lastPackageName) && !TextUtils.isEmpty(foregroundPackage)) {
                    if (!lastPackageName.equals(foregroundPackage)) {
                        isCurrentUnlocked=false;
                        if ((getLauncherPackages().contains(foregroundPackage) || foregroundPackage.contains("launcher"))) {
                            if (!lockInfoManager.isSetUnLock(lastPackageName)) {
                                lockInfoManager.lockApp(lastPackageName);
                            }
                        }
                    }else {
                        isCurrentUnlocked = true;
                    }
                }

                // With both flags off, leaving the previous app for a home screen relocks it at
                // once.
                if (!lock_auto_screen_time && !lock_auto_screen) {
                    if (!TextUtils.isEmpty(lastPackageName) && !TextUtils.isEmpty(foregroundPackage) && !lastPackageName.equals(foregroundPackage)) {
                        if ((getLauncherPackages().contains(foregroundPackage) || foregroundPackage.contains("launcher"))) {
                            if (!lockInfoManager.isSetUnLock(lastPackageName)) {
                                lockInfoManager.lockApp(lastPackageName);
                            }
                        }
                    }
                }
                // Runs after the relock checks on every poll. While the unlock screen shows, this
                // app is in front and isSelf skips the whole block.
                if (lockInfoManager.isLocked(foregroundPackage)) {
                    showUnlockScreen(foregroundPackage);
                }
            }
            try {
                // The sleep sets the polling rate; an interrupt is only logged and the loop
                // carries on.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isSelf(String foregroundPackage) {
        // The loop tests for an empty package only after this call, so it relies on
        // getForegroundPackage returning "" rather than null.
        return foregroundPackage.equals("com.quamevo.applockone");
    }

    /**
     * Before Lollipop, reads the top task from ActivityManager. From Lollipop on, scans the usage
     * events of the last 10 seconds and keeps the package of the latest MOVE_TO_FOREGROUND event.
     * Returns "" when nothing came to the front in that window, and the polling loop treats that
     * as no app.
     */
    public String getForegroundPackage(Context context, ActivityManager activityManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                return tasks.get(0).topActivity.getPackageName();
            }
        } else {
            String currentPackage = "";
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long ts = System.currentTimeMillis();
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(ts - 1000 * 10, ts);
            String foregroundApp = "";
            Long foregroundTime = null;
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    foregroundApp = event.getPackageName();
                    // The recorded time is the moment of scanning, not the event's own timestamp,
                    // and it is the value saveHistory receives.
                    foregroundTime = System.currentTimeMillis();
                }
            }
            if (!TextUtils.isEmpty(foregroundApp) && foregroundTime != null) {
                currentPackage = foregroundApp;
                // A repeat of the last package, or the search app, returns before any history
                // write, so history is saved once per change of foreground app.
                if ("com.google.android.googlequicksearchbox".equals(currentPackage) || lastUsedPackage.equals(currentPackage)) {
                    return currentPackage;
                }

                lastUsedPackage = currentPackage;
                List<CommLockInfo> appLockInfoList = null;
                try {
                    appLockInfoList = lockInfoManager.getAllLockInfos();
                    // History is saved only for packages with a row in the lock database, and the
                    // full row list is scanned on each change.
                    for (CommLockInfo appLockInfo : appLockInfoList) {
                        if (appLockInfo.getPackageName().equals(lastUsedPackage)) {
                            lockInfoManager.saveHistory(lastUsedPackage, foregroundTime);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return currentPackage;
            }
        }
        return "";
    }

    /**
     * Queried on every use, so a newly installed or switched home app is recognised without
     * restarting the service.
     */
    private List<String> getLauncherPackages() {
        List<String> list = new ArrayList<String>();
        PackageManager pm = getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> res = pm.queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : res) {
            list.add(resolveInfo.activityInfo.packageName);
        }
        return list;
    }

    private void showUnlockScreen(String lockPackageName) {
        //关闭所有的显示锁的页面
        LockApplication.getInstance().finishAllActivities();
        // lock_one_type chooses the screen: 1 opens NumberUnlockActivity and 0 opens
        // GestureUnlockActivity.
        int type = PrefsHelper.getInstance().getInt("lock_one_type");

        if (type == 1) {
            unlockIntent = new Intent(this, NumberUnlockActivity.class);
        } else if (type == 0) {
            unlockIntent = new Intent(this, GestureUnlockActivity.class);
        }

        unlockIntent.putExtra("lock_package_name", lockPackageName);
        //如果没有在界面锁定，则是从第三方监听到结果finish
        unlockIntent.putExtra("lock_from", "lock_from_finish");
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        unlockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(unlockIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing running ends the polling loop after its current sleep, which lets the worker
        // thread finish.
        running = false;
        unregisterReceiver(screenReceiver);
        unregisterReceiver(packAddReceiver);
    }

    /**
     * Maps each registered action to a state code and acts on it. Every branch except
     * UNLOCK_ACTION sends the "APPLOCKBAIDU" broadcast and logs analytics events.
     */
    public class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // UNLOCK_ACTION leaves state at 0; unknown actions get -1, which no case below
            // handles.
            int state = 0;
            String action = intent.getAction();
            boolean autoScreen = PrefsHelper.getInstance().getBoolean("lock_auto_screen", false);
            boolean autoScreenTime = PrefsHelper.getInstance().getBoolean("lock_auto_screen_time", false);

            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    state = 1;
                    break;
                case Intent.ACTION_SCREEN_ON:
                    state = 2;
                    break;
                case "android.net.wifi.WIFI_STATE_CHANGED":
                    state = 3;
                    break;
                case "android.net.wifi.STATE_CHANGE":
                    state = 4;
                    break;
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    state = 5;
                    break;
                case "UNLOCK_ACTION":
                    break;
                default:
                    state = -1;
                    break;
            }

            switch (state) {
                case 0:
                    lastApp = intent.getStringExtra("LOCK_SERVICE_LASTAPP");
                    // If the extras are missing, lastAppTime keeps its old value but lastApp
                    // becomes null.
                    lastAppTime = intent.getLongExtra("LOCK_SERVICE_LASTTIME", lastAppTime);
                    break;
                case 1:
                    context.sendBroadcast(new Intent("APPLOCKBAIDU"));
                    // This screen-off time is the starting point for the timed relock rule in the
                    // polling loop.
                    PrefsHelper.getInstance().putLong("lock_curr_milliseconds", System.currentTimeMillis());
                    // In screen-only mode, if the previous app was still in front, screen-off
                    // relocks lastApp, the package received with the last UNLOCK_ACTION.
                    if (!autoScreenTime && autoScreen) {
                        if (!TextUtils.isEmpty(PrefsHelper.getInstance().getString("last_load_package_name", "")) && LockService.isCurrentUnlocked) {
                            lockInfoManager.lockApp(lastApp);
                        }
                    }
                    Log.i("/screen_off--------", "11111111111111111111111111");
                    MobclickAgent.onEvent(context, "Heart_Retention");
                    MobclickAgent.onEvent(context, "Alives_Swipe");
                    // Screen-off starts HeartActivity; screen-on closes it if it is still running.
                    HeartActivity.start(context);
                    break;
                case 2:
                    MobclickAgent.onEvent(context, "Heart_Retention");
                    MobclickAgent.onEvent(context, "Alives_Swipe");
                    StatService.onEvent(context, "Heart_Retention", "");
                    context.sendBroadcast(new Intent("APPLOCKBAIDU"));
                    Log.i("/screen_on--------", "222222222222222222222");
                    HeartActivity.finishIfRunning();
                    break;
                case 3:
                    MobclickAgent.onEvent(context, "Alives_Swipe");
                    MobclickAgent.onEvent(context, "Heart_Retention");
                    context.sendBroadcast(new Intent("APPLOCKBAIDU"));
                    Log.i("/wifi_off_on--------", "3333333333333333333333333");
                    break;
                case 4:
                    MobclickAgent.onEvent(context, "Heart_Retention");
                    MobclickAgent.onEvent(context, "Alives_Swipe");
                    context.sendBroadcast(new Intent("APPLOCKBAIDU"));
                    break;
                case 5:
                    MobclickAgent.onEvent(context, "Heart_Retention");
                    MobclickAgent.onEvent(context, "Alives_Swipe");
                    context.sendBroadcast(new Intent("APPLOCKBAIDU"));
                    break;
            }
        }
    }
}
