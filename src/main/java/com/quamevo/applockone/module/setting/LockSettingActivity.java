/*
 * Settings screen for the lock. It marks whether the pattern or the number lock is active, opens
 * the matching create screen to change the password or switch type, persists the fingerprint
 * switch, and links to the theme screen. The active type comes from the int preference
 * lock_one_type, 0 for pattern and 1 for number, and is mirrored in currentType so the row taps
 * can tell which type is selected. Switching type takes two steps: the create screen is started
 * for a result with request code 0 or 1, and only a RESULT_OK in onActivityResult moves the mark,
 * writes the preference and updates currentType. A fingerprint attempt started in initData is used
 * to hide the fingerprint row on devices without hardware and is cancelled in onDestroy.
 */
package com.quamevo.applockone.module.setting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.module.lock.GestureCreateActivity;
import com.quamevo.applockone.module.lock.NumberCreateActivity;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.FingerprintHelper;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Only tells lint that API 23 calls are intended; it adds no runtime version check.
 */
@TargetApi(Build.VERSION_CODES.M)
public class LockSettingActivity extends BaseActivity {

    private TextView patternTypeView;

    private TextView numberTypeView;

    private TextView changeView;

    private TextView themeView;

    private Intent intent;

    /**
     * Holds gestureType or numberType for the active lock; the row click handlers compare it with
     * equals.
     */
    private String currentType;

    /**
     * These tags are only compared against currentType; they are never stored in preferences.
     */
    private String gestureType = "type_Gesture";

    private String numberType = "type_Number";

    /**
     * Both drawables get their bounds in initData and are reused by onActivityResult to move the
     * mark.
     */
    private Drawable selectedIcon;

    private Drawable unselectedIcon;

    private RelativeLayout fingerLayout;

    private SwitchCompat fingerSwitch;

    /** The fingerprint attempt this screen started, cancelled when it is destroyed. */
    private CancellationSignal fingerprintSignal;

    private Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_one_setting;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        numberTypeView = (TextView) findViewById(R.id.lock_one_type_num);
        patternTypeView = (TextView) findViewById(R.id.lock_one_type_pattern);
        changeView = (TextView) findViewById(R.id.lock_one_change);
        fingerSwitch = (SwitchCompat) findViewById(R.id.switch_allow_finger);
        fingerLayout = (RelativeLayout) findViewById(R.id.lock_one_type_finger);
        themeView = (TextView) findViewById(R.id.lock_one_theme);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(getResources().getString(R.string.Setting_title));
        setSupportActionBar(toolbar);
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
        int type = PrefsHelper.getInstance().getInt("lock_one_type");
        boolean fingerEnabled = PrefsHelper.getInstance().getBoolean("lock_one_finger",false);
        selectedIcon = this.getResources().getDrawable( R.drawable.ic_all );
        unselectedIcon = this.getResources().getDrawable( R.drawable.ic_ccircle_no );

        /// 这一步必须要做,否则不会显示.
        selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
        unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());

        // selectedIcon (ic_all) marks the selected row and unselectedIcon (ic_ccircle_no) marks the
        // other one. For type 0 the pattern row gets the mark; for any other value the number row
        // does.
        patternTypeView.setCompoundDrawables( null, null,(type==0)?selectedIcon:unselectedIcon, null );
        numberTypeView.setCompoundDrawables( null, null,(type!=0)?selectedIcon:unselectedIcon, null );

        // Type 0 maps to gestureType and 1 to numberType; for any other value currentType keeps
        // its prior value.
        if(type == 0) {
            currentType = gestureType;
        } else if(type == 1) {
            currentType = numberType;
        }

        // The switch mirrors lock_one_finger, which reads as false when never set.
        if(fingerEnabled) {
            fingerSwitch.setChecked(true);
        } else {
            fingerSwitch.setChecked(false);
        }
        // The returned signal is kept so onDestroy can cancel this attempt. Of the callbacks, only
        // onNoHardware acts: it hides the fingerprint row and cancels authentication, and the rest
        // are left empty.
        fingerprintSignal = FingerprintHelper.authenticate(new FingerprintHelper.FingerprintCallback() {
            @Override
            public void onNoFingerprintEnrolled() {

            }

            @Override
            public void onNoSecureLock() {

            }

            @Override
            public void onNoHardware() {
                LockSettingActivity.this.fingerLayout.setVisibility(View.GONE);
                FingerprintHelper.cancelAuthentication();
            }

            @Override
            public void onAuthenticationStart() {

            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {

            }

            @Override
            public void onAuthenticationFailed() {

            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {

            }
        });
    }

    @Override
    protected void initListeners() {
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read from preferences at tap time, so the change screen matches the
                // type saved by the last successful switch.
                int type = PrefsHelper.getInstance().getInt("lock_one_type");
                if(type == 0) {
                    intent = new Intent(LockSettingActivity.this, GestureCreateActivity.class);
                } else {
                    intent = new Intent(LockSettingActivity.this, NumberCreateActivity.class);
                }

                // Request code 3 leads to the success toast in onActivityResult; the lock type is
                // left as it is.
                startActivityForResult(intent,3);
                LockSettingActivity.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        patternTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already active does nothing; otherwise the pattern
                // create screen opens with request code 0.
                if(!currentType.equals(gestureType)) {
                    intent = new Intent(LockSettingActivity.this,GestureCreateActivity.class);
                    startActivityForResult( intent, 0 );
                    LockSettingActivity.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            }
        });

        numberTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same guard applies to the number row, which uses request code 1.
                if(!currentType.equals(numberType)) {
                    intent = new Intent(LockSettingActivity.this,NumberCreateActivity.class);
                    startActivityForResult( intent, 1 );
                    LockSettingActivity.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            }
        });

        fingerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the fingerprint switch is handled; each toggle is saved immediately,
                // without a fingerprint check.
                switch( buttonView.getId() ) {
                    case R.id.switch_allow_finger:
                        PrefsHelper.getInstance().put("lock_one_finger",isChecked);
                        break;
                }
            }
        });

        themeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result; onResume reapplies the theme when the user comes back.
                LockSettingActivity.this.startActivity(new Intent(LockSettingActivity.this,LockOneThemesActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult( requestCode, resultCode, intent );
        // A cancelled or failed create screen leaves the marks, the preference and currentType
        // untouched. Example: choosing number while pattern is active marks the number row, stores
        // 1 and sets numberType only after the number screen returns RESULT_OK.
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case 0:
                    patternTypeView.setCompoundDrawables( null, null, selectedIcon, null );
                    numberTypeView.setCompoundDrawables( null, null, unselectedIcon, null );
                    PrefsHelper.getInstance().put("lock_one_type",0);
                    currentType = gestureType;
                    break;
                case 1:
                    patternTypeView.setCompoundDrawables( null, null, unselectedIcon, null );
                    numberTypeView.setCompoundDrawables( null, null, selectedIcon, null );
                    PrefsHelper.getInstance().put("lock_one_type",1);
                    currentType = numberType;
                    break;
                case 3:
                    ToastUtils.showToast(getResources().getString(R.string.lock_pass_reset_password_succeeded));
                    // 成功修改密码
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing opened here pairs with the end calls in onPause.
        MobclickAgent.onResume(this);//umeng页面访问监听
        //baidu页面监听
        StatService.onPageStart(this,"Setting");

        //baidu自定义事件统计 记录事件
        Map<String, String> map = new HashMap<String, String>();
        map.put("ClassName", "LockSettingActivity");
        StatService.onEvent(this, "Activitys", "ClassName", 1, map);
        StatService.onEvent(this, "Heart_Retention", "");//Heart Retention

        //umeng页面事件统计 记录事件
        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this, "Activitys", map);

        // Reapplying on every resume picks up a theme changed in LockOneThemesActivity.
        AppUtils.applyTheme(this,toolbar);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//umeng页面访问监听
        StatService.onPageEnd(this,"Setting");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stops the attempt started in initData so it does not keep running after the screen
        // closes.
        if (fingerprintSignal != null) {
            fingerprintSignal.cancel();
        }
    }

}
