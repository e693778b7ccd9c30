/*
 * Unlocks with the saved pattern or, when the "lock_one_finger" preference is on, a fingerprint.
 * initData reads the target package and a lock_from tag from the launching intent, wires the
 * pattern callback and starts fingerprint authentication. Both success paths run the same branch
 * on lock_from: open the main screen, open lock settings, unlock the package through
 * LockInfoManager, or simply close. Wrong patterns are shown in the wrong mode and cleared after
 * 500 ms while fewer than five failures have been counted. onDestroy cancels the fingerprint
 * signal.
 */
package com.quamevo.applockone.module.lock;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.module.main.MainActivity;
import com.quamevo.applockone.module.setting.LockSettingActivity;
import com.quamevo.applockone.utils.FingerprintHelper;
import com.quamevo.applockone.utils.PatternStorage;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.utils.StatusBarUtils;
import com.quamevo.applockone.utils.ScreenUtils;
import com.quamevo.applockone.widget.LockPatternView;
import com.quamevo.applockone.widget.PatternController;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.M)
public class GestureSelfUnlockActivity extends BaseActivity {
    private LockPatternView patternView;
    private RelativeLayout topLayout;

    private PatternStorage patternStore;
    private PatternController patternListener;
    private String lockPackageName;
    private String lockFrom;
    private LockInfoManager lockManager;
    /**
     * Counts only draws of 4 or more cells that failed, and nothing here resets it while this
     * instance lives.
     */
    private int failCount = 0;
    private TextureView textureView;
    private ImageView fingerIcon;
    /**
     * Kept so onDestroy can stop the fingerprint sensor from listening; it stays null when
     * fingerprint unlock is off.
     */
    private CancellationSignal fingerprintSignal;

    HashMap<String, String> extras = new HashMap<>();
    /**
     * Clears the drawn pattern so the user can try again after a wrong draw.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_self_unlock;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setTranslucent(this);
        patternView = (LockPatternView) findViewById(R.id.unlock_lock_view);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        textureView = (TextureView) findViewById(R.id.texture_view);
        fingerIcon = (ImageView) findViewById(R.id.finger_lock);
        // Pads the top layout by the status bar height, because the translucent status bar would
        // otherwise cover it.
        topLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
    }

    @Override
    protected void initData() {
        lockManager = new LockInfoManager(this);

        // Both success paths compare lockFrom with five fixed tags. With any other tag a
        // successful unlock changes only the icon or the display mode.
        lockPackageName = getIntent().getStringExtra("lock_package_name");
        lockFrom = getIntent().getStringExtra("lock_from");
        setupPatternListener();

        // When the preference is off, no authentication starts and the icon is hidden, so
        // fingerprintSignal stays null.
        if (PrefsHelper.getInstance().getBoolean("lock_one_finger", false)) {
            fingerprintSignal = FingerprintHelper.authenticate(new FingerprintHelper.FingerprintCallback() {
                @Override
                public void onNoHardware() {
                    // No sensor, no secure screen lock or no enrolled finger each hide the icon,
                    // leaving only the pattern.
                    fingerIcon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onNoSecureLock() {
                    fingerIcon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onNoFingerprintEnrolled() {
                    fingerIcon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAuthenticationStart() {
                    // The icon moves through three images: waiting, failed attempt, and succeeded.
                    fingerIcon.setImageResource(R.drawable.finger);
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {

                }

                @Override
                public void onAuthenticationFailed() {
                    fingerIcon.setImageResource(R.drawable.finger_error);
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    // "Unlock_Type" records which method succeeded: "Finger" here, "Pattern" in
                    // the pattern path.
                    StatService.onEvent(GestureSelfUnlockActivity.this, "Unlock_Type", "Finger");
                    fingerIcon.setImageResource(R.drawable.finger_succeeded);
                    if (lockFrom.equals("lock_from_lock_main_activity")) {
                        GestureSelfUnlockActivity.this.startActivity(new Intent(GestureSelfUnlockActivity.this, MainActivity.class));
                        // The fade replaces the default slide, so the main screen appears in place
                        // of the lock screen.
                        GestureSelfUnlockActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        GestureSelfUnlockActivity.this.finish();
                    } else if (lockFrom.equals("lock_from_finish")) {
                        // unlockApp marks the package unlocked before this screen closes, which
                        // uncovers the locked app.
                        lockManager.unlockApp(lockPackageName);
                        finish();
                    } else if (lockFrom.equals("lock_from_setting")) {
                        startActivity(new Intent(GestureSelfUnlockActivity.this, LockSettingActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    } else if (lockFrom.equals("lock_from_unlock")) {
                        // For lock_from_unlock the package is also passed to setSetUnLock with
                        // true, and then the "finish_unlock_this_app" broadcast goes out.
                        lockManager.setSetUnLock(lockPackageName, true);
                        lockManager.unlockApp(lockPackageName);
                        sendBroadcast(new Intent("finish_unlock_this_app"));
                        finish();
                    } else if (lockFrom.equals("lock_from_lock_finish")) {
                        finish();
                    }
                }
            });
        } else {
            fingerIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void setupPatternListener() {
        patternStore = new PatternStorage(this);

        patternListener = new PatternController(patternView);
        patternListener.setCallback(new PatternController.PatternCallback() {
            @Override
            public void onDetected(List<LockPatternView.PatternCell> pattern) {
                // Only a draw that verifies against the stored pattern leads to the lock_from
                // branch; any other draw goes to the wrong-pattern path below.
                if (patternStore.verifyPattern(pattern)) {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    StatService.onEvent(GestureSelfUnlockActivity.this, "Unlock_Type", "Pattern");
                    // Same branch as the fingerprint success path, so any change to one must be
                    // copied to the other.
                    if (lockFrom.equals("lock_from_lock_main_activity")) {
                        GestureSelfUnlockActivity.this.startActivity(new Intent(GestureSelfUnlockActivity.this, MainActivity.class));
                        GestureSelfUnlockActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        GestureSelfUnlockActivity.this.finish();
                    } else if (lockFrom.equals("lock_from_finish")) {
                        lockManager.unlockApp(lockPackageName);
                        finish();
                    } else if (lockFrom.equals("lock_from_setting")) {
                        startActivity(new Intent(GestureSelfUnlockActivity.this, LockSettingActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    } else if (lockFrom.equals("lock_from_unlock")) {
                        lockManager.setSetUnLock(lockPackageName, true);
                        lockManager.unlockApp(lockPackageName);
                        sendBroadcast(new Intent("finish_unlock_this_app"));
                        finish();
                    } else if (lockFrom.equals("lock_from_lock_finish")) {
                        finish();
                    }
                } else {
                    // 密码错误时
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Draws shorter than 4 cells never count as failures, so stray taps do not use
                    // up attempts. triesLeft counts down from 5, for example 3 after two counted
                    // failures.
                    if (pattern.size() >= 4) {
                        failCount++;
                        int triesLeft = 5 - failCount;
                        if (triesLeft >= 0) {
                        }
                    }

                    if (failCount >= 3) {
                        if (PrefsHelper.getInstance().getBoolean("AutoRecordPic", false)) {
                        }
                    }
                    // Once failCount reaches 5, no clear is scheduled and the wrong pattern stays
                    // drawn. Short draws before that point are still cleared after 500 ms.
                    if (failCount < 5) {
                        patternView.postDelayed(retryRunnable, 500);
                    }
                }
            }
        });
        patternView.setOnPatternListener(patternListener);
        patternView.setTactileFeedbackEnabled(true);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, "GestureSelfUnlock");
        StatService.onEvent(this, "Lock", "lockme", 1);
        Map<String, String> label = new HashMap<>();
        label.put("ClassName", "GestureSelfUnlockActivity");
        StatService.onEvent(this, "Activitys", "ClassName", 1, label);
        StatService.onEvent(this, "Heart_Retention", "");

        MobclickAgent.onEvent(this, "Lock");
        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this, "Activitys", label);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, "GestureSelfUnlock");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where fingerprint unlock was off and authentication never
        // started.
        if (fingerprintSignal != null) {
            fingerprintSignal.cancel();
        }
    }
}
