/*
 * Checks that tapping a theme on the themes screen stores its flag under lock_is_themes and
 * recolours the toolbar straight away. It also checks that the settings screen, opened afterwards,
 * uses the stored theme.
 */
package com.quamevo.applockone.module.setting;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.R;
import com.quamevo.applockone.utils.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LockOneThemesActivityTest extends AppTestBase {

    @Test
    public void pickingAThemeStoresItAndRestylesTheToolbarAtOnce() {
        // Storing true before the screen opens makes theme two the initial selection.
        PrefsHelper.getInstance().put("lock_is_themes", true);
        LockOneThemesActivity activity = Robolectric.buildActivity(LockOneThemesActivity.class).setup().get();
        int themeOne = activity.getResources().getColor(R.color.theme_color);
        int themeTwo = activity.getResources().getColor(R.color.theme2_color);
        assertEquals(themeTwo, toolbarColor(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_themes_two).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_themes_one).getVisibility());

        // The toolbar colour changes without the screen being recreated, and the check marks swap.
        activity.findViewById(R.id.themes_one).performClick();
        assertFalse(PrefsHelper.getInstance().getBoolean("lock_is_themes", true));
        assertEquals(themeOne, toolbarColor(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_themes_one).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_themes_two).getVisibility());

        activity.findViewById(R.id.themes_two).performClick();
        assertTrue(PrefsHelper.getInstance().getBoolean("lock_is_themes", false));
        assertEquals(themeTwo, toolbarColor(activity));
        // The settings screen follows the stored theme.
        assertEquals(themeTwo, toolbarColor(Robolectric.buildActivity(LockSettingActivity.class).setup().get()));
    }

    private static int toolbarColor(Activity activity) {
        // The toolbar background must be a ColorDrawable, otherwise the cast throws.
        return ((ColorDrawable) ((Toolbar) activity.findViewById(R.id.toolbar)).getBackground()).getColor();
    }
}
