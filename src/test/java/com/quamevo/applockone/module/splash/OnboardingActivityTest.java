/*
 * Drives the onboarding pager under Robolectric. page() builds the activity once per test, jumps
 * the ViewPager to a position and returns that page's fragment view. selectedIndicator() reads
 * which of the four dots carries the selected drawable. The first test walks all four pages,
 * checking the text, the dot, the image and which footer shows. The other two tests act on the
 * last page's checkbox and button, then read the next started activity from the shadow; the third
 * writes lock state and lock type to PrefsHelper before it opens the page.
 */
package com.quamevo.applockone.module.splash;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.R;
import com.quamevo.applockone.module.about.PrivacyPolicyActivity;
import com.quamevo.applockone.module.lock.NumberSelfUnlockActivity;
import com.quamevo.applockone.module.pwd.CreatePwdActivity;
import com.quamevo.applockone.utils.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingActivityTest extends AppTestBase {
    /**
     * Indicator views in page order: index i should be the selected one while page i is current.
     */
    private static final int[] INDICATORS = {R.id.imageViewIndicator0, R.id.imageViewIndicator1,
            R.id.imageViewIndicator2, R.id.imageViewIndicator3};

    /**
     * Built lazily by the first page() call and reused after that, so every page in one test
     * belongs to the same activity.
     */
    private OnboardingActivity onboarding;

    /** Opens onboarding, swipes to the given page and returns that page's view. */
    private View page(int position) {
        if (onboarding == null) {
            onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        }
        ViewPager pager = onboarding.findViewById(R.id.container);
        // Passing false turns off the smooth scroll so the switch happens at once; idling the main
        // looper then lets the adapter attach the page's fragment.
        pager.setCurrentItem(position, false);
        shadowOf(getMainLooper()).idle();
        // The tag follows FragmentPagerAdapter's naming of container id then position, for example
        // android:switcher:<id>:3 for the last page.
        Fragment fragment = onboarding.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
        return fragment.getView();
    }

    private int selectedIndicator() {
        int selected = -1;
        for (int i = 0; i < INDICATORS.length; i++) {
            // Robolectric records the resource each drawable was inflated from, so the selected
            // dot can be told apart from a plain one without comparing bitmaps.
            int bg = shadowOf(onboarding.findViewById(INDICATORS[i]).getBackground()).getCreatedFromResId();
            if (bg == R.drawable.onboarding_indicator_selected) {
                // Fails if a second dot is also selected; -1 is returned when no dot is.
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void fourPagesWithIndicatorsAndAgreementOnTheLast() {
        // The third page uses onboarding_text without a number, so this array follows page order,
        // not the numbers in the resource names.
        String[] texts = {onboardingText(R.string.onboarding_text1), onboardingText(R.string.onboarding_text2),
                onboardingText(R.string.onboarding_text), onboardingText(R.string.onboarding_text3)};
        for (int i = 0; i < 4; i++) {
            View page = page(i);
            assertEquals(i, selectedIndicator());
            assertEquals(texts[i], ((TextView) page.findViewById(R.id.lin_text)).getText().toString());
            assertEquals(i == 3, page.findViewById(R.id.onboarding_lin).getVisibility() == View.VISIBLE);
            View image = page.findViewById(R.id.onboarding_img);
            // Fires the pre-draw pass by hand; the check below relies on it to find a
            // BitmapDrawable background on the image.
            image.getViewTreeObserver().dispatchOnPreDraw();
            assertTrue(image.getBackground() instanceof BitmapDrawable);
            // frame_lin belongs to the activity, not to the page: it is visible on pages 0 to 2
            // and INVISIBLE, not GONE, on page 3.
            assertEquals(i == 3 ? View.INVISIBLE : View.VISIBLE, onboarding.findViewById(R.id.frame_lin).getVisibility());
        }
        assertEquals(4, ((ViewPager) onboarding.findViewById(R.id.container)).getAdapter().getCount());
    }

    private String onboardingText(int id) {
        return app.getString(id);
    }

    @Test
    public void startButtonNeedsTheAgreementTickedThenOpensPasswordCreation() {
        View last = page(3);
        last.findViewById(R.id.onboarding_btn).performClick();
        // With the box unticked, the button starts nothing.
        assertNull(shadowOf(onboarding).getNextStartedActivity());

        last.findViewById(R.id.onboarding_check).performClick();
        assertTrue(((CheckBox) last.findViewById(R.id.onboarding_check)).isChecked());
        last.findViewById(R.id.onboarding_btn).performClick();
        assertEquals(CreatePwdActivity.class.getName(),
                shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        // On a first setup, onboarding stays open behind password creation.
        assertFalse(onboarding.isFinishing());

        // The agreement label opens the privacy policy screen.
        last.findViewById(R.id.onboarding_agree_tv).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheLockAlreadyOnTheButtonOpensTheSelfUnlockScreen() {
        // With the lock on and lock type 1, the same button leads to the number self-unlock screen
        // instead of password creation, and onboarding finishes.
        PrefsHelper.getInstance().putBoolean("app_lock_state", true);
        PrefsHelper.getInstance().putInt("lock_one_type", 1);
        View last = page(3);
        last.findViewById(R.id.onboarding_check).performClick();
        last.findViewById(R.id.onboarding_btn).performClick();
        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NumberSelfUnlockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lock_from_lock_main_activity", next.getStringExtra("lock_from"));
        assertTrue(onboarding.isFinishing());
    }
}
