/*
 * Follows a PACKAGE_ADDED broadcast from the receiver's dialog to a locked row. added() resets the
 * dialog shadow so a stale dialog can't be returned, sends the broadcast and returns the newest
 * dialog. answer() clicks a button and idles the looper so the button's posted handler runs.
 * Agreeing sets lock_add_app and lock_add_app_name and starts LoadAppListService, whose single
 * pass, run by AppInventory.sync, locks only the named package.
 */
package com.quamevo.applockone.receiver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.service.AppInventory;
import com.quamevo.applockone.service.LoadAppListService;
import com.quamevo.applockone.service.LockService;
import com.quamevo.applockone.utils.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PackAddReceiverTest extends AppTestBase {

    /** Broadcasts PACKAGE_ADDED for pkg and returns the dialog it brought up, or null. */
    private AlertDialog added(String pkg, boolean replacing) {
        ShadowAlertDialog.reset();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        shadowOf(app.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Answers the dialog; the button's handler runs posted. */
    private void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void newAppPromptLocksItThroughTheInventoryService() {
        // Notes gets its row from this first sync, while maps is installed only afterwards and so
        // has no row yet.
        AppInventory.install("com.example.notes", "Notes");
        AppInventory.sync(new Intent());
        Robolectric.buildService(LockService.class).create();
        AppInventory.install("com.example.maps", "Maps");
        while (shadowOf(app).getNextStartedService() != null) {
            // Drop the services started while the app came up.
        }

        // A replacing install is an update, so no dialog appears.
        assertNull(added("com.example.notes", true));

        // The cancel answer changes nothing.
        AlertDialog dialog = added("com.example.maps", false);
        // In this receiver's dialog, the positive button is the one that declines.
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(PrefsHelper.getInstance().getBoolean("lock_add_app"));
        assertNull(shadowOf(app).getNextStartedService());

        dialog = added("com.example.maps", false);
        // The message uses the label from the package manager, not the package name.
        assertEquals("Maps was installed. Lock it?", shadowOf(dialog).getMessage().toString());
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PrefsHelper.getInstance().getBoolean("lock_add_app"));
        assertEquals("com.example.maps", PrefsHelper.getInstance().getString("lock_add_app_name"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LoadAppListService.class.getName(), started.getComponent().getClassName());

        // Runs the started intent through a single service pass, as the service's worker thread
        // would.
        AppInventory.sync(started);
        LockInfoManager lockInfoManager = new LockInfoManager(app);
        assertTrue(lockInfoManager.isLocked("com.example.maps"));
        // Notes kept the unlocked row from the earlier sync.
        assertFalse(lockInfoManager.isLocked("com.example.notes"));
    }
}
