/*
 * Subclasses get the runner and the app field, filled before each test from the lazily created
 * application.
 */
package com.quamevo.applockone;

import com.facebook.soloader.SoLoader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Base of the tests: Robolectric hosts the app. The application is created lazily, after Fresco's
 * SoLoader is put in test mode (this host has no native library folder), so that
 * LockApplication.onCreate runs whole.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTestBase {
    protected LockApplication app;

    @Before
    public void startApplication() {
        // Must come before getApplication, since the lazy application is created on that call and
        // its onCreate needs SoLoader in test mode.
        SoLoader.setInTestMode();
        app = (LockApplication) RuntimeEnvironment.getApplication();
    }
}
