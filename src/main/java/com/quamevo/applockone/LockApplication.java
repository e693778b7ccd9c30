/*
 * Application class that sets up process-wide state at start: preferences, the screen height, the
 * icon cache and a LauncherModel registered for package, external-app, locale and configuration
 * broadcasts, the app-list service, optional keep-alive for the lock service, vault folders,
 * Fresco and the database session. A lifecycle callback counts started activities. When the app
 * comes back to the foreground on any screen other than the splash, unlock, password-creation or
 * heart screens, it opens SplashActivity first. Registered BaseActivity instances are tracked so
 * finishAllActivities can close them, and the static getInstance and getDaoSession are only filled
 * in once onCreate has run.
 */
package com.quamevo.applockone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.bean.AppLockDaoMaster;
import com.quamevo.applockone.bean.AppLockDaoSession;
import com.quamevo.applockone.module.lock.GestureUnlockActivity;
import com.quamevo.applockone.module.splash.SplashActivity;
import com.quamevo.applockone.service.LoadAppListService;
import com.quamevo.applockone.service.LockService;
import com.quamevo.applockone.service.SwipeService;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.keepalive.DaemonConfig;
import com.quamevo.keepalive.KeepAliveManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LockApplication extends DaemonConfig {
    private static LockApplication instance;
    private LauncherModel launcherModel;
    private IconCache iconCache;
    private WeakReference<SwipefreeProvider> providerRef;
    /**
     * Set in onCreate from the default display's height in pixels.
     */
    public static int screenHeight;

    /**
     * These paths are built from the external storage directory when the class is initialized,
     * before onCreate runs.
     */
    public static final String logDir = Environment.getExternalStorageDirectory().getPath() + "/applockoneLog";
    public static final String photoDir = Environment.getExternalStorageDirectory().getPath() + "/.Vault/.Photo";
    public static final String videoDir = Environment.getExternalStorageDirectory().getPath() + "/.Vault/.Video";
    private static AppLockDaoSession daoSession;

    /**
     * Created in onCreate; registerActivity, unregisterActivity and finishAllActivities all rely
     * on it already existing.
     */
    private static List<BaseActivity> activities;

    @Override
    protected String getDaemonPackageName() {
        return "com.example.testkeepalive";
    }

    private KeepAliveManager keepAlive;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the helpers initialized below, and any getInstance caller, see this
        // application.
        instance = this;
        PrefsHelper.getInstance().init(instance);
        activities = new ArrayList<>();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;

        File photoDirFile = new File(photoDir);
        File videoDirFile = new File(videoDir);

        iconCache = new IconCache(this);
        // The icon cache must exist before the model, whose constructor renders the default icon
        // from it.
        launcherModel = new LauncherModel(this, iconCache);

        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appFilter.addDataScheme("package");
        // The same receiver is registered under two filters; package broadcasts carry package:
        // data, so the first filter needs that data scheme in order to match them.
        registerReceiver(launcherModel, appFilter);

        IntentFilter sdFilter = new IntentFilter();
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        sdFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        sdFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(launcherModel, sdFilter);

        keepAlive = KeepAliveManager.getInstance(this);

        this.startService(new Intent(this, LoadAppListService.class));

        // The LockService keep-alive target is added only when the app_lock_state preference is
        // true at process start; changing the preference later does not add it here.
        if (PrefsHelper.getInstance().getBoolean("app_lock_state", false)) {
            keepAlive.addTask(new KeepAliveManager.KeepAliveTarget() {
                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public String getServiceName() {
                    return LockService.class.getName();
                }

                @Override
                public void startKeepAlive(String processName, Context context) {

                }
            });
        }

        // Passing true means changes to URIs below the favorites URI also reach the observer.
        getContentResolver().registerContentObserver(
                AppContract.Uris.favoritesUri, true, itemObserver);

        // The vault folders are created only when they are missing; mkdirs also creates any
        // missing parent folders.
        if (!photoDirFile.exists()) {
            photoDirFile.mkdirs();

        }

        if (!videoDirFile.exists()) {
            videoDirFile.mkdirs();

        }


        Fresco.initialize(this);
        // Until this runs, getDaoSession returns null.
        initDatabase();

        // startedActivityCount goes up on each start and down on each stop, so it is 0 only while
        // no activity is started. Example: the user leaves the app (count drops to 0) and then
        // returns to a settings screen. That start sees 0 and a class not in the list, so
        // SplashActivity is launched with the on_finish extra, and the count becomes 1.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                if (startedActivityCount == 0) {
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The very first activity start in the process is never redirected, whatever
                // screen it is.
                if (firstStart) {
                    firstStart = false;
                } else {
                    // Class names are compared as strings, so renaming or moving any of these
                    // screens means updating this list.
                    if (startedActivityCount == 0 && !activity.getClass().getName().equals("com.quamevo.applockone.module.splash.SplashActivity")
                            && !activity.getClass().getName().equals("com.quamevo.applockone.module.lock.GestureUnlockActivity")
                            && !activity.getClass().getName().equals("com.quamevo.applockone.module.lock.NumberUnlockActivity")
                            && !activity.getClass().getName().equals("com.quamevo.applockone.module.pwd.CreatePwdActivity")
                            && !activity.getClass().getName().equals("com.quamevo.applockone.module.splash.HeartActivity")) {
                        Intent intent = new Intent(activity, SplashActivity.class);
                        intent.putExtra("APPLOCKONEHAHA", "on_finish");
                        activity.startActivity(intent);
                    }
                }
                startedActivityCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // A single unregister call removes both filter registrations made in onCreate.
        unregisterReceiver(launcherModel);
    }

    private boolean firstStart = true;
    private boolean appLockPending = false;
    private int startedActivityCount = 0;

    /**
     * The model keeps the service only weakly.
     */
    public LauncherModel bindSwipeService(SwipeService service) {
        // Makes the service the model's load-callback receiver, so this must happen before the
        // model's startLoading. The returned model is the single one created in onCreate.
        launcherModel.setCallbacks(service);
        return launcherModel;
    }

    public void setProvider(SwipefreeProvider provider) {
        // Only a weak reference is kept, so the caller must keep the provider alive itself.
        this.providerRef = new WeakReference<>(provider);
    }

    /**
     * Opens the database for writing on the calling thread, which is the main thread inside
     * onCreate, and keeps one session for the whole process.
     */
    private void initDatabase() {
        AppLockDaoMaster.UpgradeOpenHelper helper = new AppLockDaoMaster.UpgradeOpenHelper(this, "sample.dp", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        AppLockDaoMaster appLockDaoMaster = new AppLockDaoMaster(db);
        daoSession = appLockDaoMaster.createSession();
    }

    public static AppLockDaoSession getDaoSession() {
        return daoSession;
    }

    public static LockApplication getInstance() {
        return instance;
    }

    /**
     * Its Handler is created while the application object is constructed, so onChange is delivered
     * on that thread's looper.
     */
    private final ContentObserver itemObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {

        }
    };


    public void registerActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public void unregisterActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity except GestureUnlockActivity instances, then clears the
     * whole list, so skipped unlock screens stop being tracked as well. Any exception is logged,
     * and if one is thrown the list is not cleared.
     */
    public void finishAllActivities() {
        try {
            for (BaseActivity activity : activities) {
                if (null != activity) {
                    if (!isGestureActivity(activity)) {
                        activity.finishSelf();
                    }
                }
            }
            activities.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean isGestureActivity(BaseActivity activity) {
        return activity instanceof GestureUnlockActivity;
    }
}
