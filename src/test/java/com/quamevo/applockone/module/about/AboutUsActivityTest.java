/*
 * Opens the about screen and clicks each of its rows in turn, checking the intent or dialog each
 * one produces: the version label, a store page view, a version history dialog, a support mail
 * with the app name and version in subject and body, and the privacy policy screen, whose text is
 * then read.
 */
package com.quamevo.applockone.module.about;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutUsActivityTest extends AppTestBase {
    @Test
    public void showsVersionAndOpensRateHistoryMailAndPrivacyPolicy() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        about.findViewById(R.id.rel_rate).performClick();
        // getNextStartedActivity pops the recorded start, so each later check sees only the intent
        // from its own click.
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.quamevo.applockone", rate.getDataString());

        about.findViewById(R.id.rel_version_history).performClick();
        AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(history.isShowing());
        assertEquals(about.getString(R.string.showChoseDialog_true),
                history.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        about.findViewById(R.id.rel_gmail).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        // The subject joins the app name and the version with a dash, and the body carries a
        // Version line that ends in a newline.
        assertEquals(about.getString(R.string.app_name) + "-1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version: 1.0\n"));
        // Without a mail app the tap opens nothing and the screen stays.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.rel_gmail).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        shadowOf(about.getApplication()).checkActivities(false);

        about.findViewById(R.id.privacy_policy).performClick();
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        PrivacyPolicyActivity policyScreen = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        // The whole visible text under the content root is searched, so the phrase may sit in any
        // view of the policy screen.
        assertTrue(shadowOf((android.view.View) policyScreen.findViewById(android.R.id.content)).innerText().contains("sends none of them anywhere"));
    }
}
