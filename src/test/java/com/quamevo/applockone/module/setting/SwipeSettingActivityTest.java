/*
 * Checks the swipe settings screen against a live SwipeService bound to it. The screen's switches
 * and dialogs are shown to add or remove the service's overlay windows at once, which are counted
 * through SwipeServiceTest.windows. Each test starts from edge-swipe opening (type 0), area 0 and
 * size progress 5. The cases cover the one-time guide overlay, the on/off switch, the open-type
 * dialog and the area dialog with its live preview, save and cancel.
 */
package com.quamevo.applockone.module.setting;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.R;
import com.quamevo.applockone.service.SwipeService;
import com.quamevo.applockone.service.SwipeServiceTest;
import com.quamevo.applockone.utils.PrefsHelper;
import com.well.swipecomm.config.SwipeConfig;
import com.well.swipecomm.view.BubbleView;
import com.well.swipecomm.view.CatchView;
import com.well.swipecomm.view.CheckItemLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SwipeSettingActivityTest extends AppTestBase {
    private SwipeConfig config;
    private SwipeSettingActivity activity;

    @Before
    public void setUp() {
        config = SwipeConfig.getInstance(app);
        config.putInt("swipe_open_type", 0);
        config.putInt("swipe_area", 0);
        config.putInt("swipe_area_progress", 5);
        SwipeService service = Robolectric.buildService(SwipeService.class).create().get();
        // Binding to SwipeService hands the screen this instance's binder, so the windows the
        // screen adds belong to a service the test can inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SwipeService.class),
                service.onBind(null));
    }

    private SwipeSettingActivity open() {
        activity = Robolectric.buildActivity(SwipeSettingActivity.class).setup().get();
        // Idling delivers the service connection callback, so the screen is connected to the
        // service before the test acts.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** The views of a class under a root, in layout order. */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static View dialogView(Class<? extends View> type, String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (View view : find(dialog.getWindow().getDecorView(), type)) {
            // A null text takes the first view of the type, for example the single SeekBar.
            if (text == null || find(view, TextView.class).get(0).getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static int sides(boolean left) {
        int count = 0;
        for (CatchView view : SwipeServiceTest.windows(CatchView.class)) {
            // Each catch view counts toward either the left or the right side.
            count += SwipeServiceTest.onLeft(view) == left ? 1 : 0;
        }
        return count;
    }

    @Test
    public void guideOverlayOnFirstVisitOnly() {
        open();
        assertEquals(View.VISIBLE, view(R.id.guideView).getVisibility());
        assertFalse(view(R.id.switch_allow_well).isClickable());
        click(view(R.id.guduer_btn));
        assertEquals(View.GONE, view(R.id.guideView).getVisibility());
        assertTrue(view(R.id.switch_allow_well).isClickable());
        click(view(R.id.feature));
        // The feature row brings the guide back on demand.
        assertEquals(View.VISIBLE, view(R.id.guideView).getVisibility());

        open();
        // The second visit finds the guide already seen and keeps it hidden.
        assertEquals(View.GONE, view(R.id.guideView).getVisibility());
    }

    @Test
    public void switchShowsOrHidesCatchViewsOrBubble() {
        PrefsHelper.getInstance().putBoolean("lock_is_one", false);
        open();
        // Area 0 gives six catch views: three on the left and three on the right, as the area
        // test's side counts show.
        assertEquals(6, SwipeServiceTest.windows(CatchView.class).size());
        click(view(R.id.switch_allow_well));
        assertFalse(PrefsHelper.getInstance().getBoolean("lock_one_well", true));
        assertTrue(SwipeServiceTest.windows(CatchView.class).isEmpty());
        // the open-type dialog stays shut while off
        click(view(R.id.swipe_open_type));
        // While the switch is off, the open-type row opens no dialog.
        assertNull(ShadowAlertDialog.getLatestDialog());

        click(view(R.id.switch_allow_well));
        assertTrue(PrefsHelper.getInstance().getBoolean("lock_one_well", false));
        assertEquals(6, SwipeServiceTest.windows(CatchView.class).size());

        config.putInt("swipe_open_type", 1);
        click(view(R.id.switch_allow_well));
        click(view(R.id.switch_allow_well));
        // Open type 1 is read when the switch is turned back on, so one bubble replaces the catch
        // views.
        assertEquals(1, SwipeServiceTest.windows(BubbleView.class).size());
    }

    @Test
    public void openTypeDialogSwitchesServiceAtOnce() {
        PrefsHelper.getInstance().putBoolean("lock_is_one", false);
        open();
        click(view(R.id.swipe_open_type));
        click(dialogView(RadioButton.class, "Floating bubble"));
        // Picking an option closes the dialog, saves the choice and swaps the service's windows
        // straight away.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(1, config.getInt("swipe_open_type"));
        assertTrue(SwipeServiceTest.windows(CatchView.class).isEmpty());
        assertEquals(1, SwipeServiceTest.windows(BubbleView.class).size());
        // With the bubble, the area row is not clickable.
        assertFalse(view(R.id.swipe_area).isClickable());

        click(view(R.id.swipe_open_type));
        click(dialogView(RadioButton.class, "Edge swipe"));
        assertEquals(0, config.getInt("swipe_open_type"));
        assertEquals(6, SwipeServiceTest.windows(CatchView.class).size());
        assertTrue(SwipeServiceTest.windows(BubbleView.class).isEmpty());
        assertTrue(view(R.id.swipe_area).isClickable());
    }

    @Test
    public void areaDialogPreviewsAndSavesSidesAndSize() {
        PrefsHelper.getInstance().putBoolean("lock_is_one", false);
        int base = app.getResources().getDimensionPixelSize(R.dimen.catch_view_width);
        open();
        click(view(R.id.swipe_area));
        CatchView right = SwipeServiceTest.windows(CatchView.class).get(4);
        // While the area dialog is open, the catch views are painted white as a preview. Index 4
        // is one of the right-side views.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) right.getBackground()).getColor());
        CheckItemLayout left = (CheckItemLayout) dialogView(CheckItemLayout.class, "Left side");
        click(left);
        // Unchecking the left side removes the three left views from the preview immediately.
        assertFalse(left.isChecked());
        assertEquals(0, sides(true));
        assertEquals(3, sides(false));
        // the last checked side can't be turned off
        CheckItemLayout rightItem = (CheckItemLayout) dialogView(CheckItemLayout.class, "Right side");
        click(rightItem);
        assertTrue(rightItem.isChecked());
        ((SeekBar) dialogView(SeekBar.class, null)).setProgress(8);
        // Progress 8 gives 1.8 times the base width: with a base of 20 px the width is 36.
        assertEquals(base * 18 / 10, right.getLayoutParams().width);
        click(dialogView(Button.class, app.getString(android.R.string.ok)));
        // Keeping only the right side is saved as area 2, together with the new progress.
        assertEquals(2, config.getInt("swipe_area"));
        assertEquals(8, config.getInt("swipe_area_progress"));
        // Saving clears the preview colour back to 0.
        assertEquals(0, ((ColorDrawable) right.getBackground()).getColor());
        assertEquals(3, sides(false));

        // a cancelled preview returns to the saved area
        click(view(R.id.swipe_area));
        click(dialogView(CheckItemLayout.class, "Left side"));
        assertEquals(3, sides(true));
        click(dialogView(Button.class, app.getString(android.R.string.cancel)));
        // Cancelling drops the previewed left side and restores the saved right-only area.
        assertEquals(0, sides(true));
        assertEquals(2, config.getInt("swipe_area"));
    }
}
