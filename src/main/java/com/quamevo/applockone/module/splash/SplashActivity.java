/*
 * Shows the splash image, asks for phone-state permission, then fades the image in and routes the
 * user. When is_first and has_about_version both read true (their default when unset), it asks for
 * the overlay grant where the platform needs one, starts SwipeService, registers the keep-alive
 * task and opens OnboardingActivity. Otherwise it registers the task and opens the gesture or
 * number unlock screen chosen by lock_one_type. A denied permission, or a settings screen that
 * returns without the grant, ends the activity. keepAliveManager is assigned in
 * animateAndNavigate, so registerKeepAlive depends on that having run first.
 */
package com.quamevo.applockone.module.splash;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.module.lock.GestureSelfUnlockActivity;
import com.quamevo.applockone.module.lock.NumberSelfUnlockActivity;
import com.quamevo.applockone.service.SwipeService;
import com.quamevo.applockone.utils.PackageInfoUtils;
import com.quamevo.applockone.utils.PermissionUtils;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.keepalive.KeepAliveManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    private ImageView splashImage;
    private ObjectAnimator alphaAnimator;
    private Intent nextIntent;
    private KeepAliveManager keepAliveManager;
    /**
     * Request codes matched in onActivityResult; requestCodeOverlay is the code this class passes
     * to startActivityForResult.
     */
    private int requestCodeSettings = 1;
    private int requestCodeAlt = 2;
    private int requestCodeOverlay = 3;

    private String emptyText = "";


    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        PackageInfoUtils.applyWindowStyle(getWindow(), true);
        splashImage = (ImageView) findViewById(R.id.img_splash);

        StatService.start(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // 101 is the code requestPhonePermission uses; results for any other request are ignored.
        if (requestCode != 101) {
            return;
        }

        // Only the first entry is checked because exactly one permission is requested. An empty
        // result, which the platform returns when the request is interrupted, closes the activity
        // just like a denial.
        if (grantResults.length > 0 && permissions[0].equals(android.Manifest.permission.READ_PHONE_STATE)
                && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
            animateAndNavigate();

        } else {
            finish();
        }
    }

    private void requestPhonePermission(){

        // If the permission is already granted, no dialog is shown and routing starts right away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission
                .READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .READ_PHONE_STATE}, 101);

        }else {

            animateAndNavigate();

        }
    }


    @Override
    protected void beginStartup() {

        // Routing waits for the phone-state permission and happens only once it is granted.
        requestPhonePermission();

    }

    @Override
    protected void initData() {
    }

    private void animateAndNavigate() {
        keepAliveManager = KeepAliveManager.getInstance(this);

        // Fades from half to full opacity over 150 ms. The listener is added right after start()
        // and is still in place when the animation ends on a later frame.
        alphaAnimator = ObjectAnimator.ofFloat(splashImage, "alpha", new float[]{0.5f, 1.0f});
        alphaAnimator.setDuration(150);
        alphaAnimator.start();
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Both flags default to true when unset, so an install with no saved preferences
                // takes the onboarding path.
                boolean isFirst = PrefsHelper.getInstance().getBoolean("is_first", true);

                boolean hasAboutVersion = PrefsHelper.getInstance().getBoolean("has_about_version", true);

                int lockType = PrefsHelper.getInstance().getInt("lock_one_type");

                if (isFirst && hasAboutVersion) {
                    proceed();
                }else {
                    registerKeepAlive();
                    Log.d("启动页","---------------------------------------------");
                    // A lock_one_type of 0 selects the gesture unlock screen and 1 the number
                    // screen.
                    if (lockType == 0) {
                        nextIntent = new Intent(SplashActivity.this, GestureSelfUnlockActivity.class);
                    } else if (lockType == 1) {
                        nextIntent = new Intent(SplashActivity.this, NumberSelfUnlockActivity.class);
                    }

                    nextIntent.putExtra("lock_package_name", "com.quamevo.applockone");
                    // An APPLOCKONEHAHA extra equal to on_finish switches lock_from to
                    // lock_from_lock_finish; a missing extra or any other value sends the
                    // main-screen tag.
                    if (!"on_finish".equals(getIntent().getStringExtra("APPLOCKONEHAHA"))) {
                        nextIntent.putExtra("lock_from", "lock_from_lock_main_activity");
                    } else {
                        nextIntent.putExtra("lock_from", "lock_from_lock_finish");
                    }
                    startActivity(nextIntent);
                    SplashActivity.this.finish();
                    SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }
            }
        });
    }

    private void proceed() {

        checkOverlayAndStart();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the settings screen, the activity closes unless
        // PermissionUtils.hasUsageStatsPermission passes; otherwise it goes on to the overlay check.
        if (requestCode == requestCodeSettings) {
            if (!PermissionUtils.hasUsageStatsPermission(this)) {
                finish();
            } else {
                checkOverlayAndStart();
            }
        } else if ((requestCode == requestCodeOverlay)) {    //MANAGE_OVERLAY_PERMISSION
            // Overlay permission is checked only from M upward, so below M an overlay result is
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    finish();
                } else {
                    registerKeepAlive();

                    openOnboarding();
                }
            }
        }
    }

    private void openOnboarding() {
        Intent intent = new Intent(SplashActivity.this, OnboardingActivity.class);
        startActivity(intent);
        // Finishing after startActivity removes the splash from the back stack; the transition
        // call then replaces the default animation with a fade.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * From M upward, drawing over other apps needs a grant from the system settings screen, whose
     * result comes back to onActivityResult with requestCodeOverlay. Below M, or when the grant
     * already exists, it goes straight to starting SwipeService, registering the task and opening
     * onboarding.
     */
    private void checkOverlayAndStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package: URI opens the settings entry for this app rather than the list of
                // all apps.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, requestCodeOverlay);


            } else {
                startService(new Intent(this, SwipeService.class));

                registerKeepAlive();
                //进入onboarding
                openOnboarding();
            }
        } else {
            startService(new Intent(this, SwipeService.class));

            registerKeepAlive();
            //进入onboarding
            openOnboarding();
        }
    }

    //将SwipeService注册为保活任务
    public void registerKeepAlive() {
        // Adds a new callback to keepAliveManager, which must already be set by
        // animateAndNavigate.
        SwipeKeepAliveCallback swipeKeepAliveCallback = new SwipeKeepAliveCallback();
        keepAliveManager.addTask(swipeKeepAliveCallback);

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        alphaAnimator = null;
    }

    /**
     * Every resume reports the Splash, Activitys and Heart_Retention events to both analytics
     * libraries; onPause ends the page started here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, "SplashApplockOne");

        StatService.onEvent(this, "Splash", "", 1);

        Map<String,String> map = new HashMap<>();

        map.put("ClassName", "SplashActivity");

        StatService.onEvent(this,"Activitys","ClassName", 1, map);

        StatService.onEvent(this, "Heart_Retention", "");


        MobclickAgent.onEvent(SplashActivity.this,"Heart_Retention");

        MobclickAgent.onEvent(SplashActivity.this,"Splash");

        MobclickAgent.onEvent(SplashActivity.this,"Activitys",map);

    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, "SplashApplockOne");
    }



}
