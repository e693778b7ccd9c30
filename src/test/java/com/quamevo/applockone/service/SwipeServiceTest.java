/*
 * Drives SwipeService end to end under Robolectric. setUp records three launcher apps (Mail
 * locked, Maps and Chat unlocked), a history row for Mail and a favorite row for Chat; start
 * writes the SwipeConfig values and then creates and starts the service. Tests find the service's
 * overlay windows through the shadow WindowManager and feed them synthetic touches. They then
 * advance the main looper with settle before checking the panel, its ring texts, the activities
 * started and the favorites table. Helpers such as panel, angleView and item look views up afresh
 * on every call, because windows are added and removed as the panel opens and closes.
 */
package com.quamevo.applockone.service;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.quamevo.applockone.AppContract;
import com.quamevo.applockone.AppShortcut;
import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.bean.InfoRecord;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.widget.AngleView;
import com.quamevo.applockone.widget.EditFavoriteLayout;
import com.quamevo.applockone.widget.SwipeLayout;
import com.well.swipecomm.config.SwipeConfig;
import com.well.swipecomm.view.BubbleView;
import com.well.swipecomm.view.CatchView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SwipeServiceTest extends AppTestBase {
    private static final String MAIL = "com.example.mail", MAPS = "com.example.maps", CHAT = "com.example.chat";

    /**
     * Kept in a field so a test can destroy the service and start it again with other settings.
     */
    private ServiceController<SwipeService> controller;

    @Before
    public void setUp() {
        // Only unlocked apps show as lock candidates, so tab 0 later lists Maps and Chat but not
        // Mail.
        installApp(MAIL, "Mail", true);
        installApp(MAPS, "Maps", false);
        installApp(CHAT, "Chat", false);
        // This history row makes Mail the only app on the ring the panel first shows, which is why
        // the tests expect ["Mail"] right after opening.
        InfoRecord record = new InfoRecord(MAIL);
        record.setTimeStamp(1);
        LockApplication.getDaoSession().getHistoryInfoDao().insert(record);
        // The favorite is written through the app's content provider, with its launch intent in
        // URI form; the numeric type columns are stored exactly as given here.
        ContentValues chat = new ContentValues();
        chat.put("item_title", "Chat");
        chat.put("item_intent", launchIntent(CHAT).toUri(0));
        chat.put("item_type", 1);
        chat.put("icon_type", 2);
        app.getContentResolver().insert(AppContract.Uris.favoritesUri, chat);
    }

    /** A launcher app with a lock row, as LoadAppListService would record it. */
    private void installApp(String pkg, String label, boolean locked) {
        // Each app gets a MAIN/LAUNCHER filter so a launcher query finds it, and the label is set
        // on both the activity and its application so either lookup yields it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo activity = pm.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        CommLockInfo info = new CommLockInfo(pkg, locked, false);
        info.setAppName(label);
        LockApplication.getDaoSession().getCommLockInfoDao().insert(info);
    }

    /**
     * Names the same component the shadow package manager registered, so filterEquals in
     * appItemTapLaunchesApp matches on action, category and component.
     */
    private static Intent launchIntent(String pkg) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(pkg, pkg + ".Main")).setFlags(270532608);
    }

    private void start(int openType, int area, int progress) {
        // The config is written before the service is created, so the service sees these values
        // when it builds its windows.
        SwipeConfig config = SwipeConfig.getInstance(app);
        config.putInt("swipe_open_type", openType);
        config.putInt("swipe_area", area);
        config.putInt("swipe_area_progress", progress);
        controller = Robolectric.buildService(SwipeService.class).create().startCommand(0, 1);
    }

    /**
     * Public and static so other test classes can use it; returns every view the shadow
     * WindowManager holds, that is, each window added and not yet removed.
     */
    public static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(LockApplication.getInstance().getSystemService(WindowManager.class))).getViews();
    }

    public static <T extends View> List<T> windows(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View view : windows()) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
        }
        return found;
    }

    /** Whether a window or the panel sits on the left side. */
    public static boolean onLeft(View view) {
        // Windows carry WindowManager.LayoutParams, while the AngleLayout inside the panel carries
        // FrameLayout.LayoutParams; any other params type fails the cast with a
        // ClassCastException. The mask drops the vertical bits, so LEFT | BOTTOM still counts as
        // left.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int gravity = params instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) params).gravity
                : ((FrameLayout.LayoutParams) params).gravity;
        return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    /**
     * Casts every child to TextView, so any other kind of child throws a ClassCastException.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both set to now, and the event is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void settle() {
        // Moves the main looper's clock forward 400 ms and runs whatever falls due; the tests rely
        // on this to let open and close transitions finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private SwipeLayout panel() {
        List<SwipeLayout> panels = windows(SwipeLayout.class);
        // Null whenever no panel window is present, which is how the tests tell a closed panel
        // from an open one.
        return panels.isEmpty() ? null : panels.get(0);
    }

    private AngleView angleView() {
        return panel().getAngleLayout().getAngleView();
    }

    /** Taps the tab of a section on the ring around the panel's corner. */
    private void tapTab(int section) {
        AngleView view = angleView();
        // The tap lands on a ring at a quarter of the view's shorter side, in the middle of a 30
        // degree sector measured from the bottom edge: 15° for section 0, 45° for section 1, 75°
        // for section 2. For a 400 x 400 view and section 2, the radius is 100, dx = 100·cos 75° ≈
        // 25.9 and y = 400 − 100·sin 75° ≈ 303.4.
        float radius = 0.25f * Math.min(view.getWidth(), view.getHeight());
        double angle = Math.toRadians(15 + 30 * section);
        float dx = (float) (radius * Math.cos(angle));
        // When the panel is on the right, its corner is bottom-right, so x is measured from the
        // right edge; in the example above x ≈ 374.1.
        float x = onLeft(panel().getAngleLayout()) ? dx : view.getWidth() - dx;
        float y = view.getHeight() - (float) (radius * Math.sin(angle));
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private List<String> savedTitles() {
        List<String> titles = new ArrayList<>();
        // Ordering by _id keeps rows in insertion order, so titles come back oldest first.
        Cursor c = app.getContentResolver().query(AppContract.Uris.favoritesUri, null, null, null, "_id");
        while (c.moveToNext()) {
            titles.add(c.getString(c.getColumnIndexOrThrow("item_title")));
        }
        c.close();
        return titles;
    }

    private View item(String text) {
        // For a text that is not shown, indexOf gives −1 and getChildAt(−1) gives null, so a
        // following performClick fails with a NullPointerException.
        return angleView().getChildAt(texts(angleView()).indexOf(text));
    }

    /** The window holding a view with this id, or null. */
    private static View windowWith(int id) {
        // Returns the matching view, not its window, taken from the first window, in add order,
        // that contains the id.
        for (View window : windows()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    private void openByBubble() {
        windows(BubbleView.class).get(0).performClick();
        settle();
    }

    @Test
    public void eachOpenTypeAndAreaAddsItsWindows() {
        // The catch view's base width from resources; the checks below scale it by progress, for
        // example 5 gives base·3/2 and 10 gives base·2.
        int base = app.getResources().getDimensionPixelSize(R.dimen.catch_view_width);
        // Area 0 adds six catch views, area 1 adds three on the left and area 2 adds three on the
        // right.
        start(0, 0, 5);
        assertEquals(6, windows(CatchView.class).size());
        assertTrue(windows(BubbleView.class).isEmpty());
        // the left edge view, base size times 1 + progress / 10
        assertEquals(base * 3 / 2, windows(CatchView.class).get(1).getLayoutParams().width);
        // Every window must go on destroy, or the counts after the next start in this test would
        // include stale views.
        controller.destroy();
        assertTrue(windows().isEmpty());

        start(0, 1, 10);
        assertEquals(3, windows(CatchView.class).size());
        for (CatchView view : windows(CatchView.class)) {
            assertTrue(onLeft(view));
        }
        assertEquals(base * 2, windows(CatchView.class).get(1).getLayoutParams().width);
        controller.destroy();

        start(0, 2, 5);
        assertEquals(3, windows(CatchView.class).size());
        for (CatchView view : windows(CatchView.class)) {
            assertFalse(onLeft(view));
        }
        controller.destroy();

        // Open type 1 adds a single bubble instead of any catch views.
        start(1, 0, 5);
        assertTrue(windows(CatchView.class).isEmpty());
        assertEquals(1, windows(BubbleView.class).size());
        // destroyed with the panel open: every window and the close receiver go
        openByBubble();
        controller.destroy();
        assertTrue(windows().isEmpty());
        // No receiver for ACTION_CLOSE_SYSTEM_DIALOGS should remain after destroy.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).isEmpty());
    }

    @Test
    public void slideFromEdgeOpensPanelWithLockCandidatesRecentAndFavorites() {
        start(0, 0, 5);
        CatchView edge = windows(CatchView.class).get(1);
        // a short slide springs back closed, a long one opens the panel on its side
        for (int distance : new int[]{30, 400}) {
            // Each slide starts at x 0, y 1000 and moves right in two steps. The 30 px slide
            // leaves no panel; the 400 px slide opens it, and the panel stays open for the rest of
            // the test.
            touch(edge, MotionEvent.ACTION_DOWN, 0, 1000);
            touch(edge, MotionEvent.ACTION_MOVE, distance / 2, 1000);
            touch(edge, MotionEvent.ACTION_UP, distance, 1000);
            settle();
            assertEquals(distance > 30, panel() != null);
        }
        assertFalse(panel().isClosed());
        assertTrue(onLeft(panel().getAngleLayout()));
        // A scale of 1 shows that the opening transition has finished.
        assertEquals(1f, panel().getAngleLayout().getScaleX(), 0.01f);
        assertEquals(Arrays.asList("Mail"), texts(angleView()));
        // Tab 0 lists the unlocked apps; tab 2 lists the favorites followed by an Add item.
        tapTab(0);
        assertEquals(Arrays.asList("Maps", "Chat"), texts(angleView()));
        tapTab(2);
        assertEquals(Arrays.asList("Chat", "Add"), texts(angleView()));
    }

    @Test
    public void bubbleTapOpensPanelOnItsSide() {
        start(1, 0, 5);
        BubbleView bubble = windows(BubbleView.class).get(0);
        // dragged to the right side, then tapped
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 200);
        // The 290 px move makes this gesture a drag, so its up opens nothing; the second press,
        // which does not move, counts as a tap.
        touch(bubble, MotionEvent.ACTION_MOVE, 300, 200);
        touch(bubble, MotionEvent.ACTION_UP, 300, 200);
        assertNull(panel());
        touch(bubble, MotionEvent.ACTION_DOWN, 300, 200);
        touch(bubble, MotionEvent.ACTION_UP, 300, 200);
        settle();
        assertFalse(panel().isClosed());
        assertFalse(onLeft(panel().getAngleLayout()));
        assertEquals(Arrays.asList("Mail"), texts(angleView()));
    }

    @Test
    public void systemDialogCloseReasonsClosePanel() {
        start(1, 0, 5);
        // Each of these reasons must close the panel, and the reason doubles as the assertion
        // message; "globalactions" must leave the panel open.
        for (String reason : new String[]{"homekey", "recentapps", "lock", "assist"}) {
            openByBubble();
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            settle();
            assertNull(reason, panel());
        }
        openByBubble();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        settle();
        assertNotNull(panel());
    }

    @Test
    public void appItemTapLaunchesApp() {
        start(1, 0, 5);
        openByBubble();
        // Tapping an app item starts that package's Main activity and closes the panel.
        item("Mail").performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(MAIL, MAIL + ".Main"), started.getComponent());
        assertNull(panel());

        openByBubble();
        tapTab(2);
        item("Chat").performClick();
        started = shadowOf(app).getNextStartedActivity();
        // filterEquals compares action, data, type, component and categories but not extras or
        // flags, so the intent rebuilt from the stored URI must match the launch intent on those.
        assertTrue(launchIntent(CHAT).filterEquals(started));
        assertNull(panel());
    }

    @Test
    public void lockCandidateTapLocksWithUsageAccessElseAsksForIt() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Usage-stats access starts out ignored, so the app lacks usage access, while drawing over
        // other apps is reported as allowed.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(true);
        LockInfoManager locks = new LockInfoManager(app);
        start(1, 0, 5);
        openByBubble();
        tapTab(0);
        // Without usage access, tapping a candidate shows a dialog: btn_no dismisses only the
        // dialog and leaves the panel open, while btn_ok closes both and opens the usage access
        // settings, and the app stays unlocked.
        item("Maps").performClick();
        windowWith(R.id.btn_no).performClick();
        assertNull(windowWith(R.id.btn_ok));
        assertNotNull(panel());

        item("Maps").performClick();
        windowWith(R.id.btn_ok).performClick();
        assertNull(windowWith(R.id.btn_ok));
        assertNull(panel());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(locks.isLocked(MAPS));
        // the hint over the settings screen closes by its button
        windowWith(R.id.prompt_btn).performClick();
        assertNull(windowWith(R.id.prompt_btn));

        // With access allowed, the same tap locks Maps at once with no dialog, and Maps drops off
        // the candidate list.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        openByBubble();
        tapTab(0);
        item("Maps").performClick();
        assertTrue(locks.isLocked(MAPS));
        assertEquals(Arrays.asList("Chat"), texts(angleView()));
    }

    @Test
    public void longPressThenTapDeletesFavorite() {
        start(1, 0, 5);
        openByBubble();
        tapTab(2);
        View chat = item("Chat");
        // A long press enters delete mode, and a tap at the item's centre, sent to the
        // AngleLayout, then deletes the favorite from both the provider and the ring.
        chat.performLongClick();
        float x = (chat.getLeft() + chat.getRight()) / 2f, y = (chat.getTop() + chat.getBottom()) / 2f;
        touch(panel().getAngleLayout(), MotionEvent.ACTION_DOWN, x, y);
        touch(panel().getAngleLayout(), MotionEvent.ACTION_UP, x, y);
        assertTrue(savedTitles().isEmpty());
        assertEquals(Arrays.asList("Add"), texts(angleView()));
    }

    @Test
    public void editFavoritesSavesChoiceThroughProvider() {
        start(1, 0, 5);
        openByBubble();
        tapTab(2);
        item("Add").performClick();
        // The editor belongs to the panel. Its header lists the current favorites and its grid
        // lists launcher apps as AppShortcut items.
        EditFavoriteLayout editor = panel().getEditFavoriteLayout();
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(Arrays.asList("Chat"), texts((ViewGroup) editor.findViewById(R.id.edit_favorite_header)));
        GridView grid = (GridView) editor.findViewById(R.id.edit_favorite_grid);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((AppShortcut) grid.getAdapter().getItem(i)).label.toString());
        }
        assertTrue(labels.containsAll(Arrays.asList("Chat", "Mail", "Maps")));

        // a cancelled choice is not saved
        grid.performItemClick(null, labels.indexOf("Mail"), 0);
        editor.findViewById(R.id.edit_favorite_cancel).performClick();
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals(Arrays.asList("Chat"), savedTitles());

        // The same grid object is used again after reopening. Confirming with OK appends a row, so
        // titles ordered by _id read Chat then Maps, and the ring keeps Add last.
        item("Add").performClick();
        grid.performItemClick(null, labels.indexOf("Maps"), 0);
        editor.findViewById(R.id.edit_favorite_ok).performClick();
        assertEquals(Arrays.asList("Chat", "Maps"), savedTitles());
        assertEquals(Arrays.asList("Chat", "Maps", "Add"), texts(angleView()));
    }
}
