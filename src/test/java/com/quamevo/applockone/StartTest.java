/*
 * Checks the cold start path: the launcher intent resolves to the splash screen, and building that
 * screen under Robolectric leaves the application ready, with a database session, photo and video
 * directories, and a started app-list loading service.
 */
package com.quamevo.applockone;

import android.app.Activity;
import android.content.Intent;

import com.quamevo.applockone.module.splash.SplashActivity;
import com.quamevo.applockone.service.LoadAppListService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    @Test
    public void launcherOpensSplashThroughLockApplication() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash instanceof SplashActivity);
        assertNotNull(LockApplication.getDaoSession().getCommLockInfoDao());
        assertTrue(new File(LockApplication.photoDir).isDirectory());
        assertTrue(new File(LockApplication.videoDir).isDirectory());
        ShadowApplication shadowApp = shadowOf(app);
        boolean loadStarted = false;
        // Drains every service start the shadow application recorded, in order, so the load
        // service still counts when other services start too; getNextStartedService returns null
        // once the queue is empty.
        for (Intent started; (started = shadowApp.getNextStartedService()) != null; ) {
            loadStarted |= LoadAppListService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(loadStarted);
    }
}
