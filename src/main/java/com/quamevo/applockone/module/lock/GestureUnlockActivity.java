/*
 * Unlock screen for one locked package, named in the intent, which accepts either a drawn pattern
 * or a fingerprint. A pattern is checked against PatternStorage. A wrong one is shown red and
 * cleared after half a second, and a right one leads to onUnlocked. Fingerprint listening starts
 * in initListeners only when the lock_one_finger preference is on, and success also leads to
 * onUnlocked. The lock_from extra decides both what unlocking does and what Back does. onDestroy
 * stops the pending grid clear and the fingerprint reader.
 */
package com.quamevo.applockone.module.lock;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.module.main.MainActivity;
import com.quamevo.applockone.utils.FingerprintHelper;
import com.quamevo.applockone.utils.PatternStorage;
import com.quamevo.applockone.utils.PermissionUtils;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.utils.StatusBarUtils;
import com.quamevo.applockone.widget.LockPatternView;
import com.quamevo.applockone.widget.PatternController;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Pattern unlock screen that LockService opens over a locked app.
 */
public class GestureUnlockActivity extends BaseActivity {

    private LockPatternView patternView;
    private ImageView appIconView;
    private ImageView fingerIcon;
    /**
     * Kept so onDestroy can stop the fingerprint reader; it stays null when fingerprint unlock is
     * off.
     */
    private CancellationSignal fingerprintSignal;

    private PatternStorage patternStore;
    private LockInfoManager lockManager;
    private String lockPackageName;
    /**
     * Names which caller opened this screen; onUnlocked and onBackPressed branch on it.
     */
    private String lockFrom;

    /**
     * Held in a field so the same instance can be removed from the view's queue in onDestroy.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_unlock;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBar(this);
        patternView = (LockPatternView) findViewById(R.id.unlock_lock_view);
        appIconView = (ImageView) findViewById(R.id.unlock_icon);
        fingerIcon = (ImageView) findViewById(R.id.finger_lock);
    }

    @Override
    protected void initData() {
        lockPackageName = getIntent().getStringExtra("lock_package_name");
        lockFrom = getIntent().getStringExtra("lock_from");
        lockManager = new LockInfoManager(this);
        patternStore = new PatternStorage(this);
        PackageManager pm = getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES also matches a package that was uninstalled but kept its
            // data; if the lookup fails, the icon is simply left unset.
            ApplicationInfo appInfo = pm.getApplicationInfo(lockPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            appIconView.setImageDrawable(pm.getApplicationIcon(appInfo));
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        // PatternController turns touches on the grid into a finished pattern and hands it to
        // onDetected.
        PatternController patternListener = new PatternController(patternView);
        patternListener.setCallback(new PatternController.PatternCallback() {
            @Override
            public void onDetected(List<LockPatternView.PatternCell> pattern) {
                if (patternStore.verifyPattern(pattern)) {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    onUnlocked("Pattern");
                } else {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // The red pattern stays visible for 500 ms, then retryRunnable clears the grid
                    // for another try.
                    patternView.postDelayed(retryRunnable, 500);
                }
            }
        });
        patternView.setOnPatternListener(patternListener);
        patternView.setTactileFeedbackEnabled(true);

        // Fingerprint is offered only when this preference is on; otherwise the finger icon is
        // hidden and only the pattern can unlock.
        if (PrefsHelper.getInstance().getBoolean("lock_one_finger", false)) {
            fingerprintSignal = FingerprintHelper.authenticate(new FingerprintHelper.FingerprintCallback() {
                @Override
                public void onNoHardware() {
                    // No sensor, no secure screen lock or no enrolled finger all hide the icon,
                    // leaving the pattern as the only way in.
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
                    fingerIcon.setImageResource(R.drawable.finger);
                }

                // Errors and help hints leave the icon unchanged.
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                }

                @Override
                public void onAuthenticationFailed() {
                    // A rejected finger shows the error icon; this is not a final error, so the
                    // reader keeps listening for another try.
                    fingerIcon.setImageResource(R.drawable.finger_error);
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    fingerIcon.setImageResource(R.drawable.finger_succeeded);
                    onUnlocked("Finger");
                }
            });
        } else {
            fingerIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Right pattern or finger: tells LockService which app is open now, unlocks it and closes.
     */
    private void onUnlocked(String unlockType) {
        // Reports to analytics whether Pattern or Finger was used.
        StatService.onEvent(this, "Unlock_Type", unlockType);
        // Opened for MainActivity's own lock, unlocking only goes on to MainActivity and records
        // no app.
        if (lockFrom.equals("lock_from_lock_main_activity")) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            // Records in prefs which package was unlocked and when.
            PrefsHelper.getInstance().putString("last_load_package_name", lockPackageName);
            PrefsHelper.getInstance().putLong("lock_curr_milliseconds", System.currentTimeMillis());
            Intent intent = new Intent("UNLOCK_ACTION");
            // setPackage limits delivery of the broadcast to this app's own receivers.
            intent.setPackage(getPackageName());
            intent.putExtra("LOCK_SERVICE_LASTTIME", System.currentTimeMillis());
            intent.putExtra("LOCK_SERVICE_LASTAPP", lockPackageName);
            sendBroadcast(intent);
            lockManager.unlockApp(lockPackageName);
        }
        // The screen closes in both branches.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Each caller gets its own Back behaviour; for lock_from_finish the choice is handed to
        // PermissionUtils.
        if (lockFrom.equals("lock_from_finish")) {
            PermissionUtils.handleBackPressed(this);
        } else if (lockFrom.equals("lock_from_lock_main_activity")) {
            finish();
        } else {
            // For any other caller, Back opens MainActivity and this screen is not finished.
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing is paired between onResume and onPause under the name
        // GestureUnlock.
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, "GestureUnlock");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, "GestureUnlock");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending grid clear and fingerprint listening are stopped so neither calls back into a
        // destroyed screen.
        patternView.removeCallbacks(retryRunnable);
        if (fingerprintSignal != null) {
            fingerprintSignal.cancel();
        }
    }
}
