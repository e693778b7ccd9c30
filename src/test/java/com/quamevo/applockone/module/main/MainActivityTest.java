/*
 * Tests the main screen with three stored apps: Camera and Calendar in group 2 and Phone in group
 * 1, each installed in the package manager and given an unlocked row. It covers the App Lock tab's
 * rows and group switches, the usage-access prompt and batch lock offer, search, the navigation
 * drawer, back handling, the adapter on its own, the version notes and the rate prompt timer.
 * Every test opens the activity through open(), which keeps the controller so that the After
 * method can pause, stop and destroy it; helpers read lock state straight from the dao.
 */
package com.quamevo.applockone.module.main;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.adapter.LockMainAdapter;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.bean.CommLockInfoComparator;
import com.quamevo.applockone.bean.CommLockInfoDao;
import com.quamevo.applockone.bean.IdValue;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.module.about.AboutUsActivity;
import com.quamevo.applockone.module.setting.LockSettingActivity;
import com.quamevo.applockone.module.setting.SwipeSettingActivity;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    /**
     * Set by open(); it stays null when a test never opens the screen, and the cleanup then skips
     * it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void storeApps() {
        store("com.example.camera", "Camera", 2);
        store("com.example.calendar", "Calendar", 2);
        store("com.android.dialer", "Phone", 1);
        // Usage access given. The rate prompt waits a minute on a real timer; only its own test
        // wants it.
        usageAccess(true);
        // Turning LOCK_RATE off here keeps the rate timer unscheduled in the other tests; the rate
        // test switches it back on before opening the screen.
        PrefsHelper.getInstance().putBoolean("LOCK_RATE", false);
    }

    @After
    public void closeMain() {
        // Runs the activity through the rest of its lifecycle so that it does not stay active
        // after the test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void store(String pkg, String label, int basic) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The package exists in the package manager as well as in the database, so each stored row
        // refers to an installed app. basic sets the group: 1 for Phone and 2 for Camera and
        // Calendar; the group headers are checked against these numbers.
        shadowOf(app.getPackageManager()).installPackage(info);
        CommLockInfo row = new CommLockInfo(pkg, false, false);
        row.setAppName(label);
        row.setBasic(basic);
        LockApplication.getDaoSession().getCommLockInfoDao().insert(row);
    }

    private void usageAccess(boolean granted) {
        // Sets the usage-stats app op for this app's uid and package; MODE_ERRORED is how refused
        // access is modelled here.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private MainActivity open() {
        // setup runs create, start and resume; the idle afterwards runs any work the screen posted
        // to the main looper while starting, so the list is filled before the test reads it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private boolean locked(String pkg) {
        return LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder()
                .where(CommLockInfoDao.Properties.packageName.eq(pkg)).unique().isLocked();
    }

    /** The App Lock tab's row showing the given label. */
    private View row(String label) {
        ListView list = main.findViewById(R.id.recycler_view);
        // A ListView creates row views only when it is laid out, so it is measured and laid out at
        // 1080 by 1920 on each call; rows are then matched by the switch text, which is the app
        // label.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((CheckBox) row.findViewById(R.id.switch_compat)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; the dialog hands the click on through its handler. */
    private static void press(int button) {
        // The idle lets the posted click reach the listener before the caller checks the result.
        latestDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void appLockTabListsStoredAppsAndItsSwitchLocksThem() {
        new LockInfoManager(app).lockApp("com.example.calendar");
        open();
        ListView list = main.findViewById(R.id.recycler_view);
        // Three rows for three stored apps, including the one that was locked before the screen
        // opened.
        assertEquals(3, list.getAdapter().getCount());
        View camera = row("Camera");
        assertTrue(((CheckBox) row("Calendar").findViewById(R.id.switch_compat)).isChecked());
        assertFalse(((CheckBox) row("Phone").findViewById(R.id.switch_compat)).isChecked());
        assertNotNull(((ImageView) camera.findViewById(R.id.app_icon)).getDrawable());

        camera.findViewById(R.id.switch_compat).performClick();
        assertTrue(locked("com.example.camera"));
        row("Calendar").findViewById(R.id.switch_compat).performClick();
        assertFalse(locked("com.example.calendar"));

        // One header per group, on its first row; the header's switch locks the whole group.
        assertEquals(View.VISIBLE, row("Camera").findViewById(R.id.rel_basic).getVisibility());
        assertEquals(View.GONE, row("Calendar").findViewById(R.id.rel_basic).getVisibility());
        CheckBox basic = row("Phone").findViewById(R.id.switch_groud_compat);
        assertEquals(main.getString(R.string.List_Basic), basic.getText().toString());
        CheckBox apps = row("Camera").findViewById(R.id.switch_groud_compat);
        assertEquals(main.getString(R.string.List_Apps), apps.getText().toString());
        // The Apps header locks both group-2 apps and leaves Phone, in group 1, unlocked.
        apps.performClick();
        assertTrue(locked("com.example.camera"));
        assertTrue(locked("com.example.calendar"));
        assertFalse(locked("com.android.dialer"));
    }

    @Test
    public void withoutUsageAccessTheSwitchAsksForItThenOffersBatchLock() {
        usageAccess(false);
        // These IdValue rows are the packages the batch lock dialog lists; the grid later shows
        // exactly these two.
        for (String pkg : new String[]{"com.example.camera", "com.example.calendar"}) {
            IdValue recommended = new IdValue();
            recommended.setValue(pkg);
            LockApplication.getDaoSession().getIdValueDao().insert(recommended);
        }
        open();
        // Refused: the switch goes back and nothing is stored.
        CheckBox cameraSwitch = row("Camera").findViewById(R.id.switch_compat);
        // Without usage access the switch opens a dialog asking for it instead of locking.
        cameraSwitch.performClick();
        assertTrue(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString()
                .contains("usage access"));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(cameraSwitch.isChecked());
        assertFalse(locked("com.example.camera"));

        cameraSwitch.performClick();
        // Accepting starts the usage access settings for a result with request code 1; the switch
        // still goes back, because access is not granted yet.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(cameraSwitch.isChecked());
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", settings.intent.getAction());
        assertEquals(1, settings.requestCode);

        usageAccess(true);
        // The result code is RESULT_CANCELED, yet with access now granted the screen offers batch
        // lock, so the offer follows the access state and not the result code.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AlertDialog batch = latestDialog();
        assertTrue(batch.isShowing());
        GridView grid = batch.findViewById(R.id.grid_chose);
        // Laying out the grid makes it create its two child views, one per recommended app.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        assertEquals(2, grid.getChildCount());
        // Both come ticked; untick the calendar.
        grid.getChildAt(1).performClick();
        // Rebinding the row, as scrolling does, keeps it unticked.
        View calendar = grid.getAdapter().getView(1, grid.getChildAt(1), grid);
        assertFalse(((CheckBox) calendar.findViewById(R.id.view_item_checkbox)).isChecked());
        batch.findViewById(R.id.chose_agree).performClick();
        assertFalse(batch.isShowing());
        assertTrue(locked("com.example.camera"));
        assertFalse(locked("com.example.calendar"));
        // LOCK_F is expected to hold 8 once the offer has been answered; the rate test instead
        // stores the version code in it to mark the offer as made on an earlier visit.
        assertEquals(8, PrefsHelper.getInstance().getInt("LOCK_F"));
    }

    /**
     * Counts every dialog shown so far that contains the batch grid, so it tallies offers across
     * both visits to the screen.
     */
    private static int batchOffers() {
        int offers = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            offers += dialog.findViewById(R.id.grid_chose) != null ? 1 : 0;
        }
        return offers;
    }

    @Test
    public void withUsageAccessBatchLockIsOfferedOnTheFirstVisitOnly() {
        open();
        assertEquals(1, batchOffers());
        // The second visit shows no new offer; the count stays 1 because the shadow's list of
        // shown dialogs keeps the earlier ones.
        closeMain();
        open();
        assertEquals(1, batchOffers());
    }

    @Test
    public void searchFiltersByNameAndHidesOnTheVaultTabs() {
        open();
        SearchView searchView = (SearchView) searchItem().getActionView();
        // Typing Ca without submitting filters the list to the names containing it: Camera and
        // Calendar, not Phone.
        searchView.setQuery("Ca", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, SysAppFragment.appAdapter.getCount());
        row("Camera");
        row("Calendar");
        // The same result list handed over again stays whole.
        main.handler.sendEmptyMessage(0);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, SysAppFragment.appAdapter.getCount());

        searchView.setQuery("", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, SysAppFragment.appAdapter.getCount());

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Selecting tabs 1, 2 and then 0 shows the search item only on tab 0; the last step checks
        // that it comes back.
        for (int tab : new int[]{1, 2, 0}) {
            tabs.getTabAt(tab).select();
            shadowOf(getMainLooper()).idle();
            assertEquals(tab == 0, searchItem().isVisible());
        }
    }

    private MenuItem searchItem() {
        return ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.ab_search);
    }

    private Intent drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerOpensSettingsSwipeAboutAndMailsSupport() {
        open();
        assertEquals(LockSettingActivity.class.getName(), drawer(R.id.nav_set).getComponent().getClassName());
        assertEquals(SwipeSettingActivity.class.getName(), drawer(R.id.nav_swipe).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), drawer(R.id.nav_about).getComponent().getClassName());
        Intent mail = drawer(R.id.nav_contans);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The subject here is the package name plus the version, unlike the about screen, which
        // uses the app name.
        assertEquals("com.quamevo.applockone-1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String line : new String[]{"Model:", "SDK: ", "Version: 1.0\n", "Country: ", "Language: "}) {
            assertTrue(line, body.contains(line));
        }
        // Without a mail app the tap opens nothing and the screen stays.
        shadowOf(app).checkActivities(true);
        assertNull(drawer(R.id.nav_contans));
    }

    /** Back as the window hands it on when no view has focus (touch mode). */
    private void back() {
        // Both events use one DispatcherState, so the up is seen as completing the tracked down
        // press.
        KeyEvent.DispatcherState state = new KeyEvent.DispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(main, state, main);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(main, state, main);
        // A second of main-looper time lets the drawer's close animation run its posted steps.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A frame's scroll step lets the drawer finish its slide.
        main.findViewById(R.id.drawer_layout).computeScroll();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        open();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before the first back.
        drawer.openDrawer(GravityCompat.START, false);
        back();
        assertFalse(main.isFinishing());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainAdapterListsAppsAndTheFirstHeaderLocksItsGroup() {
        // Builds the adapter outside the activity on the same stored rows, sorted by
        // CommLockInfoComparator; the first row after sorting is Phone, the group-1 app, whose
        // header switch is clicked.
        List<CommLockInfo> infos = new LockInfoManager(app).getAllLockInfos();
        Collections.sort(infos, new CommLockInfoComparator());
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new LockMainAdapter(app, infos));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getChildCount());
        CheckBox basic = list.getChildAt(0).findViewById(R.id.checkbox_sys);
        basic.performClick();
        assertTrue(locked("com.android.dialer"));
        assertFalse(locked("com.example.camera"));
    }

    private TimerTask rateTask() throws Exception {
        // rateTask is private, so it is read by reflection; the tests use its scheduled time to
        // see when the rate prompt is due.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("rateTask");
        field.setAccessible(true);
        return (TimerTask) field.get(main);
    }

    /** What the rate timer does when it fires: the prompt, answered with the given button. */
    private void ratePrompt(int button) {
        // Sending message 1 skips the real delay; the idle shows the dialog before it is checked.
        main.handler.sendEmptyMessage(1);
        shadowOf(getMainLooper()).idle();
        assertTrue(latestDialog().isShowing());
        assertEquals(main.getString(R.string.app_rate_now),
                latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(button);
    }

    @Test
    public void versionNotesOnFirstResumeOnlyAndRatePromptFollowsItsCounts() throws Exception {
        PrefsHelper.getInstance().putBoolean("LOCK_RATE", true);
        // The batch offer was made on an earlier visit.
        PrefsHelper.getInstance().putInt("LOCK_F", AppUtils.getVersionCode(app));
        open();
        AlertDialog notes = latestDialog();
        assertTrue(notes.isShowing());
        assertEquals(main.getString(R.string.showChoseDialog_true),
                notes.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        notes.dismiss();
        // Pausing and resuming shows nothing new: the latest dialog is still the dismissed notes.
        controller.pause().resume();
        assertSame(notes, ShadowDialog.getLatestDialog());
        // scheduledExecutionTime is when the task is next due; the prompt is due within a minute
        // of opening.
        long delay = rateTask().scheduledExecutionTime() - System.currentTimeMillis();
        assertTrue(delay > 0 && delay <= 60 * 1000);

        // "No" counts up to 2, the third turns the prompt off.
        ratePrompt(AlertDialog.BUTTON_NEGATIVE);
        ratePrompt(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, PrefsHelper.getInstance().getInt("LOCK_RATE_NO"));
        assertTrue(PrefsHelper.getInstance().getBoolean("LOCK_RATE", false));
        ratePrompt(AlertDialog.BUTTON_NEGATIVE);
        // The handler can still raise the prompt after LOCK_RATE is off, which the Later checks
        // below rely on.
        assertFalse(PrefsHelper.getInstance().getBoolean("LOCK_RATE", true));

        // "Later" asks again in five minutes, once.
        ratePrompt(AlertDialog.BUTTON_NEUTRAL);
        delay = rateTask().scheduledExecutionTime() - System.currentTimeMillis();
        // Later reschedules the task about five minutes ahead: the gap is over four minutes and at
        // most five, which allows for time spent in the test.
        assertTrue(delay > 4 * 60 * 1000 && delay <= 5 * 60 * 1000);
        TimerTask later = rateTask();
        ratePrompt(AlertDialog.BUTTON_NEUTRAL);
        // A second Later leaves the same task in place and LOCK_RATE_LATE at 1, so only the first
        // Later reschedules.
        assertSame(later, rateTask());
        assertEquals(1, PrefsHelper.getInstance().getInt("LOCK_RATE_LATE"));

        // "Rate now" opens the store and ends the prompts.
        PrefsHelper.getInstance().putBoolean("LOCK_RATE", true);
        ratePrompt(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.quamevo.applockone",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(PrefsHelper.getInstance().getBoolean("LOCK_RATE", true));
    }

    @Test
    public void noRatePromptIsScheduledOnceLockRateIsOff() throws Exception {
        open();
        // With LOCK_RATE turned off in the setup, the test takes a scheduled time of 0 to mean
        // that the task was never scheduled.
        assertEquals(0, rateTask().scheduledExecutionTime());
    }
}
