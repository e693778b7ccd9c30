/*
 * Lets the user pick between two lock themes. The choice is the boolean preference lock_is_themes,
 * where false means theme one and true means theme two. initData reads it, defaulting to false,
 * and shows the check image of the chosen theme while hiding the other. Each tap on a theme writes
 * the preference and calls AppUtils.applyTheme on the toolbar again.
 */
package com.quamevo.applockone.module.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.PrefsHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LockOneThemesActivity extends BaseActivity {

    private ImageView themeOneView;

    private ImageView themeTwoView;

    /**
     * Mark images shown beside the tappable theme views; exactly one of the two is visible at a
     * time.
     */
    private ImageView themeOneImage;

    private ImageView themeTwoImage;

    private Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_themes;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        themeOneView = (ImageView) findViewById(R.id.themes_one);
        themeTwoView = (ImageView) findViewById(R.id.themes_two);
        themeOneImage = (ImageView) findViewById(R.id.iv_themes_one);
        themeTwoImage = (ImageView) findViewById(R.id.iv_themes_two);

        toolbar.setTitle(getResources().getString(R.string.Theme_title));
        setSupportActionBar(toolbar);
        // With the toolbar set as the action bar, the home button arrives in onOptionsItemSelected
        // as android.R.id.home, which closes the screen.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData() {
        // applyTheme runs when the screen opens as well as after each tap.
        AppUtils.applyTheme(this,toolbar);
        boolean isThemeTwo = PrefsHelper.getInstance().getBoolean("lock_is_themes",false);
        if(isThemeTwo) {
            themeOneImage.setVisibility(View.GONE);
            themeTwoImage.setVisibility(View.VISIBLE);
        } else {
            themeOneImage.setVisibility(View.VISIBLE);
            themeTwoImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        themeOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themeOneImage.setVisibility(View.VISIBLE);
                themeTwoImage.setVisibility(View.GONE);
                // Theme one is stored as false, matching the default read in initData, and then
                // the theme is reapplied.
                PrefsHelper.getInstance().put("lock_is_themes",false);
                AppUtils.applyTheme(LockOneThemesActivity.this, toolbar);
            }
        });

        themeTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themeOneImage.setVisibility(View.GONE);
                themeTwoImage.setVisibility(View.VISIBLE);
                // Theme two is the only choice stored as true.
                PrefsHelper.getInstance().put("lock_is_themes",true);
                AppUtils.applyTheme(LockOneThemesActivity.this, toolbar);
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Page timing opened here is closed by MobclickAgent.onPause and onPageEnd in onPause, and
        // the events below are sent on every resume.
        MobclickAgent.onResume(this);//umeng页面访问监听
        //baidu页面监听
        StatService.onPageStart(this,"Themes");

        //baidu自定义事件统计 记录事件
        Map<String, String> map = new HashMap<String, String>();
        map.put("ClassName", "LockOneThemesActivity");
        StatService.onEvent(this, "Activitys", "ClassName", 1, map);
        StatService.onEvent(this, "Heart_Retention", "");//Heart Retention

        //umeng页面事件统计 记录事件
        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this, "Activitys", map);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//umeng页面访问监听
        StatService.onPageEnd(this,"Themes");
    }
}
