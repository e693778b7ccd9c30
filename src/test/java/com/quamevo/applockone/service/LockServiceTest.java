/*
 * Drives LockService's watch loop under Robolectric. Usage-stat MOVE_TO_FOREGROUND events stand
 * for the app in front, CommLockInfo rows hold which apps are locked, and PrefsHelper holds the
 * lock switches. setUp() installs one locked and one free app, grants usage-stats access, turns
 * the lock on and creates the service. onePass() runs onHandleIntent on a separate thread until
 * the loop sleeps or opens a screen, then stops it by clearing the running flag. The tests cover
 * which unlock screen opens, when an unlocked app is locked again, and the screen-off path that
 * shows HeartActivity.
 */
package com.quamevo.applockone.service;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.module.about.AboutUsActivity;
import com.quamevo.applockone.module.lock.GestureUnlockActivity;
import com.quamevo.applockone.module.lock.NumberUnlockActivity;
import com.quamevo.applockone.module.lock.UnlockActivityTest;
import com.quamevo.applockone.module.splash.HeartActivity;
import com.quamevo.applockone.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockServiceTest extends AppTestBase {
    public static final String LOCKED = "com.example.mail";
    private static final String FREE = "com.example.maps";
    private static final String HOME = "com.example.home";

    private final PrefsHelper prefs = PrefsHelper.getInstance();
    private LockService service;
    private LockInfoManager lockManager;

    /** Installs a package and gives it a CommLockInfo row, as LoadAppListService would. */
    public static void installApp(String packageName, boolean locked) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        LockApplication.getDaoSession().getCommLockInfoDao().insert(new CommLockInfo(packageName, locked, false));
    }

    @Before
    public void setUp() {
        installApp(LOCKED, true);
        installApp(FREE, false);
        // Grants this app the usage-stats app-op so the events added by front() can be read by the
        // service.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        prefs.putBoolean("app_lock_state", true);
        // isCurrentUnlocked is static, so it is reset here to keep one test's value from carrying
        // into the next.
        LockService.isCurrentUnlocked = false;
        lockManager = new LockInfoManager(app);
        service = Robolectric.buildService(LockService.class).create().get();
    }

    /** A MOVE_TO_FOREGROUND event for the package, as the system logs it. */
    private void front(String packageName) throws InterruptedException {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(packageName,
                System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // The short sleep spaces out the event timestamps, so successive events stay ordered by
        // time.
        Thread.sleep(5);
    }

    /**
     * Runs LockService's loop on its own thread until it has slept once or started a screen, then
     * stops it through its running flag. Returns the first screen it started, or null.
     */
    private Intent onePass() throws InterruptedException {
        // Cleared so that peekNextStartedActivity below sees only this pass's start.
        shadowOf(app).clearNextStartedActivities();
        service.running = true;
        Thread loop = new Thread(() -> service.onHandleIntent(new Intent(app, LockService.class)));
        loop.start();
        long end = System.currentTimeMillis() + 10000;
        // TIMED_WAITING means the loop has reached its sleep, and a started activity means it
        // acted; the 10 s deadline stops a stuck loop from hanging the test.
        while (loop.getState() != Thread.State.TIMED_WAITING && shadowOf(app).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // The loop reads running on each turn, so clearing it ends the pass; join then waits up to
        // 10 s for the thread.
        service.running = false;
        loop.join(10000);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void lockedAppInFrontClosesOwnScreensAndOpensUnlockScreen() throws Exception {
        prefs.putInt("lock_one_type", 1);
        AboutUsActivity ownScreen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        front(LOCKED);

        Intent unlock = onePass();
        // Opening the unlock screen first finishes the app's own open activities.
        assertTrue(ownScreen.isFinishing());
        assertEquals(NumberUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(LOCKED, unlock.getStringExtra("lock_package_name"));
        assertEquals("lock_from_finish", unlock.getStringExtra("lock_from"));
        // The visit is placed first in the recent history.
        assertEquals(LOCKED, lockManager.getRecentHistory().get(0).getName());

        // While the locked app stays in front, the loop still pauses between its checks.
        long start = System.currentTimeMillis();
        service.running = true;
        Thread loop = new Thread(() -> service.onHandleIntent(new Intent(app, LockService.class)));
        loop.start();
        Thread.sleep(500);
        service.running = false;
        loop.join(10000);
        long ms = System.currentTimeMillis() - start;
        int opened = 0;
        while (shadowOf(app).getNextStartedActivity() != null) {
            opened++;
        }
        // Bounds the rate rather than the count: at most one unlock screen per 200 ms plus two, so
        // the roughly 500 ms run allows 500 / 200 + 2 = 4.
        assertTrue(opened + " unlock screens in " + ms + " ms", opened <= ms / 200 + 2);
    }

    @Test
    public void lockTypeChoosesScreenAndOnlyLockedAppsOpenOne() throws Exception {
        // Type 0 picks the gesture screen, where type 1 picked the number screen in the test
        // above.
        prefs.putInt("lock_one_type", 0);
        front(LOCKED);
        assertEquals(GestureUnlockActivity.class.getName(), onePass().getComponent().getClassName());

        // An unlocked app opens nothing, but its visit is recorded.
        front(FREE);
        assertNull(onePass());
        assertEquals(FREE, lockManager.getRecentHistory().get(0).getName());

        // This app itself is never guarded, even with a locked row.
        LockApplication.getDaoSession().getCommLockInfoDao().insert(new CommLockInfo(app.getPackageName(), true, false));
        front(app.getPackageName());
        assertNull(onePass());

        // With app_lock_state off, even a locked app opens nothing.
        prefs.putBoolean("app_lock_state", false);
        front(LOCKED);
        assertNull(onePass());
    }

    @Test
    public void leavingUnlockedAppForLauncherLocksItAgain() throws Exception {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = HOME;
        home.activityInfo.name = HOME + ".Home";
        // Registers HOME as the CATEGORY_HOME resolver, so the service can recognise it as the
        // launcher.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // last_load_package_name names the app that was last unlocked, which is the one the
        // launcher coming to the front relocks.
        prefs.putString("last_load_package_name", LOCKED);

        // Default rules: a HOME app in front locks the last unlocked app.
        lockManager.unlockApp(LOCKED);
        front(HOME);
        onePass();
        assertTrue(lockManager.isLocked(LOCKED));

        // An app the user set to stay unlocked is left alone.
        lockManager.unlockApp(LOCKED);
        // setSetUnLock marks the app to stay unlocked; it is reset afterwards so the later steps
        // run under the normal rules.
        lockManager.setSetUnLock(LOCKED, true);
        // HOME is still the newest event, so this pass sees the launcher in front again.
        onePass();
        assertFalse(lockManager.isLocked(LOCKED));
        lockManager.setSetUnLock(LOCKED, false);

        // lock_auto_screen: staying in the app keeps it open; a "launcher" package locks it.
        prefs.putBoolean("lock_auto_screen", true);
        front(LOCKED);
        assertNull(onePass());
        // The pass records that the app in front is currently unlocked.
        assertTrue(LockService.isCurrentUnlocked);
        // This package is not the registered HOME resolver, yet under lock_auto_screen it still
        // relocks the app.
        front("com.example.launcher");
        onePass();
        assertTrue(lockManager.isLocked(LOCKED));

        // lock_auto_screen_time: only once lock_apart_milliseconds have passed since the unlock.
        lockManager.unlockApp(LOCKED);
        prefs.putBoolean("lock_auto_screen_time", true);
        prefs.putLong("lock_apart_milliseconds", 60000);
        // Unlocked just now with a 60000 ms window, so relocking is not yet due.
        prefs.putLong("lock_curr_milliseconds", System.currentTimeMillis());
        onePass();
        assertFalse(lockManager.isLocked(LOCKED));
        // Backdated to 120000 ms ago, which is past the 60000 ms window, so this pass locks the
        // app.
        prefs.putLong("lock_curr_milliseconds", System.currentTimeMillis() - 120000);
        onePass();
        assertTrue(lockManager.isLocked(LOCKED));
    }

    @Test
    public void screenOffLocksUnlockedAppAndShowsHeartUntilScreenOn() throws Exception {
        prefs.putString("lock_pwd", "1234");
        prefs.putBoolean("lock_auto_screen", true);
        // Entering the right PIN on the number screen produces the unlocked state that the
        // screen-off path then acts on.
        NumberUnlockActivity screen = UnlockActivityTest.open(NumberUnlockActivity.class);
        UnlockActivityTest.enterPin(screen, "1234");
        shadowOf(getMainLooper()).idle();
        front(LOCKED);
        onePass();
        assertFalse(lockManager.isLocked(LOCKED));
        // Zeroed so that the positive value checked below shows the screen-off handler stamped the
        // time.
        prefs.putLong("lock_curr_milliseconds", 0);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        assertTrue(lockManager.isLocked(LOCKED));
        assertTrue(prefs.getLong("lock_curr_milliseconds", 0) > 0);
        Intent heartIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(HeartActivity.class.getName(), heartIntent.getComponent().getClassName());

        HeartActivity heart = Robolectric.buildActivity(HeartActivity.class, heartIntent).setup().get();
        // HeartActivity's window is sized 1 by 1 pixel.
        assertEquals(1, heart.getWindow().getAttributes().width);
        assertEquals(1, heart.getWindow().getAttributes().height);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        assertTrue(heart.isFinishing());
    }
}
