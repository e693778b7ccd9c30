/*
 * Shows a four-dot PIN pad that guards this app itself, and can also run fingerprint
 * authentication alongside it. initViews binds the views; initData then puts the ten digit keys in
 * an array and attaches listeners, so it must run after initViews, and loads the caller tag,
 * target package and stored PIN. Each digit press goes to PinVerifier together with the shared
 * inputList and pointList. The activity is PinVerifier's listener: it redraws the dots and leaves
 * through the same lockFrom table for both PIN and fingerprint success. onDestroy cancels pending
 * dot resets and the fingerprint scan.
 */
package com.quamevo.applockone.module.lock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.R;
import com.quamevo.applockone.mvp.contract.PinPadContract;
import com.quamevo.applockone.mvp.presenter.PinVerifier;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.module.main.MainActivity;
import com.quamevo.applockone.module.setting.LockSettingActivity;
import com.quamevo.applockone.utils.AppLogger;
import com.quamevo.applockone.utils.FingerprintHelper;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本应用自身的数字密码解锁界面
 */

public class NumberSelfUnlockActivity extends BaseActivity implements View.OnClickListener,
        PinPadContract.PinPadListener {

    /**
     * Stored PIN read from preferences under "lock_pwd", empty when none is saved; it is handed to
     * PinVerifier on every digit press.
     */
    private String password = "";
    private ImageView point1;
    private ImageView point2;
    private ImageView point3;
    private ImageView point4;
    /**
     * The ten digit keys gathered so initData can attach the click listener in one loop; it can
     * only be built after initViews has bound the keys.
     */
    private TextView[] numberViews;
    private TextView number0;
    private TextView number1;
    private TextView number2;
    private TextView number3;
    private TextView number4;
    private TextView number5;
    private TextView number6;
    private TextView number7;
    private TextView number8;
    private TextView number9;
    private ImageView delButton;

    /**
     * Digits typed so far. It is passed by reference to PinVerifier on each key press and trimmed
     * from the end by deleteDigit, and its size is the number of filled dots.
     */
    private List<String> inputList;
    /**
     * The four dot views in left-to-right order. Index i shows whether digit i+1 was entered, so
     * the order of the adds in loadLockData matters.
     */
    private List<ImageView> pointList;
    private ImageView fingerIcon;
    /**
     * Handle returned by FingerprintHelper.authenticate. It stays null when fingerprint unlock is
     * off, which is why onDestroy checks it before cancelling.
     */
    private CancellationSignal fingerprintSignal;

    private String lockPackageName;
    /**
     * Caller tag from the "lock_from" extra that picks where to go after a successful unlock. A
     * value matching none of the known tags leaves the screen open after success.
     */
    private String lockFrom;

    private PinVerifier pinVerifier;
    private LockInfoManager lockManager;
    /**
     * Handler for the delayed dot reset; onDestroy removes its callbacks so no reset runs against
     * destroyed views.
     */
    private Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_num_self_unlock;
    }

    // 初始化view，设置状态栏
    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBar(this);

        point1 = (ImageView) findViewById(R.id.num_point_1);
        point2 = (ImageView) findViewById(R.id.num_point_2);
        point3 = (ImageView) findViewById(R.id.num_point_3);
        point4 = (ImageView) findViewById(R.id.num_point_4);

        number0 = (TextView) findViewById(R.id.number_0);
        number1 = (TextView) findViewById(R.id.number_1);
        number2 = (TextView) findViewById(R.id.number_2);
        number3 = (TextView) findViewById(R.id.number_3);
        number4 = (TextView) findViewById(R.id.number_4);
        number5 = (TextView) findViewById(R.id.number_5);
        number6 = (TextView) findViewById(R.id.number_6);
        number7 = (TextView) findViewById(R.id.number_7);
        number8 = (TextView) findViewById(R.id.number_8);
        number9 = (TextView) findViewById(R.id.number_9);

        fingerIcon = (ImageView) findViewById(R.id.number_finger);
        delButton = (ImageView) findViewById(R.id.number_del);
    }

    @Override
    protected void initData() {

        // 设置监听
        numberViews = new TextView[]{number0, number1, number2, number3, number4,
                number5, number6, number7, number8, number9};
        // Every digit key routes to onClick, which tells digits apart from delete by view id.
        for (TextView numberView : numberViews){
            numberView.setOnClickListener(this);
        }
        // Loads the data the key handlers need; clicks arrive on the same thread only after this
        // returns, so inputList and pointList exist by the first press.
        loadLockData();
    }

    @Override
    protected void initListeners() {
        delButton.setOnClickListener(this);
        // Fingerprint unlock is started only when the "lock_one_finger" preference is true;
        // otherwise the else branch hides the fingerprint icon.
        if(PrefsHelper.getInstance().getBoolean("lock_one_finger", false)){
            // The three no-capability callbacks hide the icon, so a device without sensor
            // hardware, enrolled fingers or a secure lock screen falls back to PIN entry only.
            fingerprintSignal = FingerprintHelper.authenticate(new FingerprintHelper.FingerprintCallback() {
                @Override
                public void onNoHardware() {
                    fingerIcon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onNoFingerprintEnrolled() {
                    fingerIcon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onNoSecureLock() {
                    fingerIcon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAuthenticationStart() {
                    fingerIcon.setImageResource(R.drawable.finger);
                }

                // Errors and help messages leave the icon unchanged, and PIN entry stays usable.
                @Override
                public void onAuthenticationError(int code, CharSequence message) {

                }

                @Override
                public void onAuthenticationFailed() {
                    // A rejected finger only swaps the icon image; nothing here restarts
                    // authentication.
                    fingerIcon.setImageResource(R.drawable.finger_error);
                }

                @Override
                public void onAuthenticationHelp(int code, CharSequence message) {

                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    StatService.onEvent(NumberSelfUnlockActivity.this, "Unlock_Type", "Finger");
                    // Keeps a persisted count of fingerprint unlocks under "LOCK_FIN": a stored 4
                    // becomes 5, is logged, then written back.
                    int fingerUnlockCount = PrefsHelper.getInstance().getInt("LOCK_FIN");
                    fingerUnlockCount++;
                    AppLogger.getInstance(NumberSelfUnlockActivity.this).log("Unlock_Type-------Finger---------" +fingerUnlockCount);
                    PrefsHelper.getInstance().putInt("LOCK_FIN",fingerUnlockCount);

                    fingerIcon.setImageResource(R.drawable.finger_succeeded);
                    // Same destination table as onUnlockSuccess, so both unlock paths end alike:
                    // open MainActivity, unlock the target package, mark it unlocked and broadcast
                    // a finish signal, open LockSettingActivity, or just close.
                    if (lockFrom.equals("lock_from_lock_main_activity")) {
                        startActivity(new Intent(
                                NumberSelfUnlockActivity.this,
                                MainActivity.class));
                        NumberSelfUnlockActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    } else if(lockFrom.equals("lock_from_finish")){
                        lockManager.unlockApp(lockPackageName);
                        NumberSelfUnlockActivity.this.finish();
                    } else if(lockFrom.equals("lock_from_unlock")){
                        lockManager.setSetUnLock(lockPackageName, true);
                        lockManager.unlockApp(lockPackageName);
                        // Restricting the broadcast to this app's package means only its own
                        // receivers get it, such as the one in NumberUnlockActivity that closes
                        // that screen.
                        Intent intent = new Intent("finish_unlock_this_app");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        finish();
                    } else if(lockFrom.equals("lock_from_setting")){
                        startActivity(new Intent(NumberSelfUnlockActivity.this, LockSettingActivity.class));
                        NumberSelfUnlockActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    } else if(lockFrom.equals("lock_from_lock_finish")){
                        NumberSelfUnlockActivity.this.finish();
                    }
                }
            });
        } else {
            fingerIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 数据初始化
     */
    private void loadLockData() {
        // getStringExtra gives null for a missing extra. lockPackageName is used only by the
        // finish and unlock branches, but lockFrom is dereferenced on every success.
        lockPackageName = getIntent().getStringExtra("lock_package_name");
        lockFrom = getIntent().getStringExtra("lock_from");
        password = PrefsHelper.getInstance().getString("lock_pwd", "");
        pinVerifier = new PinVerifier(this);
        lockManager = new LockInfoManager(this);
        inputList = new ArrayList<>();
        // deleteDigit indexes this list with inputList.size() - 1, so the two lists must stay in
        // step.
        pointList = new ArrayList<>(4);
        pointList.add(point1);
        pointList.add(point2);
        pointList.add(point3);
        pointList.add(point4);
        // Every dot starts with the empty image.
        for (ImageView pointImgView : pointList) {
            pointImgView.setImageResource(R.drawable.ic_lock_pin_2);
        }
    }

    @Override
    public void onClick(View v) {
        // All digit keys share one case; the digit typed is the key's label text, not its id.
        switch (v.getId()) {
            case R.id.number_1:
            case R.id.number_2:
            case R.id.number_3:
            case R.id.number_4:
            case R.id.number_5:
            case R.id.number_6:
            case R.id.number_7:
            case R.id.number_8:
            case R.id.number_9:
            case R.id.number_0:
                inputDigit((TextView) v);
                break;
            case R.id.number_del:
                deleteDigit();
                break;
        }
    }

    /**
     * 数字键输入处理
     *
     * @param textView 数字键TextView
     */
    private void inputDigit(TextView textView) {
        // The activity compares nothing itself. It passes the shared lists, the pressed digit and
        // the stored PIN to PinVerifier.
        pinVerifier.input(inputList, pointList, textView.getText().toString(), password);
    }

    /**
     * 退格键处理
     */
    private void deleteDigit() {

        // Backspace on an empty entry does nothing. Otherwise the last filled dot is cleared
        // before its digit is removed: with two digits typed, dot index 1 is emptied and inputList
        // shrinks to one.
        if (inputList.size() != 0) {
            pointList.get(inputList.size() - 1).setImageResource(R.drawable.ic_lock_pin_2);
            inputList.remove(inputList.size() - 1);
        }
    }

    @Override
    public void onUnlockSuccess() {
        StatService.onEvent(this, "Unlock_Type", "Number");
        // The intent must carry "lock_from", since equals is called on it directly.
        if (lockFrom.equals("lock_from_lock_main_activity")) {
            startActivity(new Intent(
                    this,
                    MainActivity.class));
            NumberSelfUnlockActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if(lockFrom.equals("lock_from_finish")){
            lockManager.unlockApp(lockPackageName);
            NumberSelfUnlockActivity.this.finish();
        } else if(lockFrom.equals("lock_from_unlock")){
            lockManager.setSetUnLock(lockPackageName, true);
            lockManager.unlockApp(lockPackageName);
            Intent intent = new Intent("finish_unlock_this_app");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
        } else if(lockFrom.equals("lock_from_setting")){
            startActivity(new Intent(NumberSelfUnlockActivity.this, LockSettingActivity.class));
            NumberSelfUnlockActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if(lockFrom.equals("lock_from_lock_finish")){
            finish();
        }
    }

    @Override
    public void showPinError(int errorCode) {
        // Marks all four dots with the error image at once; the empty image comes back only
        // through resetPointsDelayed.
        for (ImageView pointImgView : pointList) {
            pointImgView.setImageResource(R.drawable.number_point_error);
        }
    }

    @Override
    public void resetPointsDelayed() {

        // After one second every dot returns to the empty image. Only the images change here;
        // inputList is left as it is.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (ImageView pointImgView : pointList) {
                    pointImgView.setImageResource(R.drawable.ic_lock_pin_2);
                }
            }
        }, 1000);
    }

    @Override
    public void updatePoints(List<String> inputList) {
        // Fills the first inputList.size() dots and empties the rest: with 3 digits, dots 1 to 3
        // are filled and dot 4 is empty. The post-increment compares the old count before adding
        // one.
        int inputCount = 0;
        for (ImageView pointImgView : pointList) {
            if (inputCount++ < inputList.size()) {
                pointImgView.setImageResource(R.drawable.ic_lock_pin);
            } else {
                pointImgView.setImageResource(R.drawable.ic_lock_pin_2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending dot reset so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // Stops an ongoing fingerprint scan so the sensor is released when this screen closes.
        if (fingerprintSignal != null) {
            fingerprintSignal.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics tracking; the page start here is paired with the page end in onPause.
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, "NumberSelfUnlock");
        StatService.onEvent(this, "Lock", "lockme",1);
        Map<String, String> map = new HashMap<>();
        map.put("ClassName", "NumberSelfUnlockActivity");
        StatService.onEvent(this, "Activitys", "ClassName", 1, map);
        StatService.onEvent(this, "Heart_Retention","");
        MobclickAgent.onEvent(this, "Lock");
        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this, "Activitys", map);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, "NumberSelfUnlock");
    }
}
