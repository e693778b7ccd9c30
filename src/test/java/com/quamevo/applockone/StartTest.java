package com.quamevo.applockone;

import android.app.Activity;
import android.content.Intent;

import com.facebook.soloader.SoLoader;
import com.quamevo.applockone.module.splash.SplashActivity;
import com.quamevo.applockone.service.LoadAppListService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {
    @Test
    public void launcherOpensSplashThroughLockApplication() {
        SoLoader.setInTestMode();
        LockApplication app = (LockApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash instanceof SplashActivity);
        assertNotNull(LockApplication.getAppConfig().getCommLockInfoDao());
        assertTrue(new File(LockApplication.photoDir).isDirectory());
        assertTrue(new File(LockApplication.videoDir).isDirectory());
        ShadowApplication shadowApp = shadowOf(app);
        boolean loadStarted = false;
        for (Intent started; (started = shadowApp.getNextStartedService()) != null; ) {
            loadStarted |= LoadAppListService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(loadStarted);
    }
}
