/*
 * Shows the static privacy policy screen. initViews sets up the toolbar with a back arrow,
 * initData applies the app theme to it, and the home button closes the screen. There are no
 * listeners; onResume and onPause only report the visit to MobclickAgent, with a retention event
 * and an "Activitys" event labelled with this class name.
 */
package com.quamevo.applockone.module.about;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class PrivacyPolicyActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.black_24dp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar back arrow arrives as android.R.id.home and closes the screen; every other
        // item goes to the base handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Themes the toolbar assigned in initViews, so initViews must run first.
     */
    @Override
    protected void initData() {
        // set theme.
        AppUtils.applyTheme(this, toolbar);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume must be matched by onPause below so the session timing stays
        // balanced.
        MobclickAgent.onResume(this);

        Map<String, String> activityLabel = new HashMap<>();
        activityLabel.put("ClassName", "PrivacyPolicyActivity");
        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this, "Activitys", activityLabel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
