/*
 * Fixes the setup order of every screen: it registers with the application first, then creates the
 * dialog helper, sets the layout and runs the four hooks, which subclasses override as needed.
 * onDestroy undoes the registration, so the application's list holds only screens that have not
 * been destroyed yet.
 */
package com.quamevo.applockone.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.widget.DialogManager;

/**
 * Base of the app's screens: sets getLayoutId() as content, then runs the hooks initViews,
 * initData, initListeners and beginStartup in that order. Open screens are registered with
 * LockApplication, so that LockService can close them all through finishSelf.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created in onCreate before any hook runs, so subclasses can use it from initViews onward but
     * not before super.onCreate.
     */
    protected DialogManager dialogHelper;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the layout and the hooks, so a screen is already listed even
        // if a hook throws part-way through setup.
        LockApplication.getInstance().registerActivity(this);
        dialogHelper = new DialogManager(this);
        // The layout must be set before initViews, because that hook is where subclasses look up
        // their views.
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initData();
        initListeners();
        beginStartup();
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected void beginStartup() {
    }

    public void finishSelf() {
        finish();
    }

    @Override
    protected void onDestroy() {
        LockApplication.getInstance().unregisterActivity(this);
        super.onDestroy();
    }
}
