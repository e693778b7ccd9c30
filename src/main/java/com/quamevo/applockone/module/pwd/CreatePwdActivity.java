/*
 * Runs the screen where the user draws a lock pattern. Each pattern that PatternController reports
 * is handed to PwdPresenter together with the pattern and stage held here. The presenter answers
 * through the PwdContract.Listener methods below, which update the stage, the held pattern, the
 * tip text and the view's input and display mode. When the presenter reports a match, the held
 * pattern is saved with PatternStorage and the lock type preference is set to 0. The lock state
 * and first-run flags are then written, LockService is started and MainActivity replaces this
 * screen. initData must run before any drawing, because the detection callback uses the presenter
 * it creates.
 */
package com.quamevo.applockone.module.pwd;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.R;
import com.quamevo.applockone.mvp.contract.PwdContract;
import com.quamevo.applockone.mvp.presenter.PwdPresenter;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.bean.PwdStage;
import com.quamevo.applockone.module.main.MainActivity;
import com.quamevo.applockone.service.LockService;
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

public class CreatePwdActivity extends BaseActivity implements View.OnClickListener,PwdContract.Listener {

    private  LockPatternView lockPatternView;

    private TextView tipView;

    private TextView resetButton;

    private PatternStorage patternStorage;

    private PatternController patternController;

    private PwdPresenter presenter;

    /**
     * Current step of the flow. It is sent to the presenter with each detected pattern and is
     * replaced only when the presenter calls setStage.
     */
    private PwdStage stage = PwdStage.Introduction;

    private RelativeLayout topLayout;

    /**
     * Pattern the presenter hands back through setPattern, null until then; onPatternMatched saves
     * this value.
     */
    protected List<LockPatternView.PatternCell> pattern = null;

    /**
     * Shared by showWrongPattern and showPatternTooShort; each removes any pending run before
     * posting a new one, so only one delayed clear is ever queued.
     */
    private Runnable clearPatternTask = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_pwd;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setTranslucent(this);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        tipView =(TextView) findViewById(R.id.lock_tip);
        resetButton = (TextView) findViewById(R.id.btn_reset);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        // Pads the top layout by the status bar height so its content is not drawn beneath the
        // translucent status bar.
        topLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
    }

    @Override
    protected void initData() {
        presenter = new PwdPresenter(this,this);
        initPatternView();
    }

    private void initPatternView() {
        patternStorage = new PatternStorage(this);
        patternController = new PatternController(lockPatternView);
        patternController.setCallback(new PatternController.PatternCallback() {
            @Override
            public void onDetected(List<LockPatternView.PatternCell> cells) {
                // The held pattern and stage are passed each time, so the presenter works from the
                // state kept on this activity.
                presenter.onPatternDetected(cells, pattern, stage);
            }
        });

        lockPatternView.setOnPatternListener(patternController);
        lockPatternView.setTactileFeedbackEnabled(true);
    }

    @Override
    protected void initListeners() {
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_reset:
                resetPattern();
                break;
        }
    }

    private void resetPattern() {
        // This calls the presenter's setStage, not the activity's own, so the activity's stage
        // field keeps its value unless the presenter calls back.
        presenter.setStage(PwdStage.Introduction);

        tipView.setText(getString(R.string.lock_recording_intro_header));
    }

    /**
     * Enables locking and starts LockService before clearing the first-run flag and opening
     * MainActivity; finish then removes this screen.
     */
    private void saveAndFinish() {
        PrefsHelper.getInstance().put("app_lock_state",true);
        startService(new Intent(this, LockService.class));// 开启锁服务
        PrefsHelper.getInstance().put("is_first",false);
        startActivity(new Intent(this,MainActivity.class));
        CreatePwdActivity.this.finish();
    }

    @Override
    public void setStage(PwdStage stage) {
        this.stage = stage;
    }

    @Override
    public void setPattern(List<LockPatternView.PatternCell> pattern) {
        this.pattern = pattern;
    }

    @Override
    public void showMessage(String msg, boolean isError) {
        tipView.setText(msg);
    }

    @Override
    public void showMessageRes(int resID) {
        tipView.setText(resID);
    }

    @Override
    public void updatePatternState(boolean isButtonEnabled, LockPatternView.DisplayMode patternMode) {
        if (isButtonEnabled) {
            lockPatternView.enableInput();
        } else {
            lockPatternView.disableInput();
        }
        lockPatternView.setDisplayMode(patternMode);
    }

    @Override
    public void clearPatternView() {
        clearPattern();
    }

    @Override
    public void hideTip() {
    }

    @Override
    public void showWrongPattern() {
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        lockPatternView.removeCallbacks(clearPatternTask);

        // The wrong-mode drawing stays visible for 500 ms before clearPatternTask wipes it.
        lockPatternView.postDelayed(clearPatternTask, 500);
    }

    @Override
    public void showTip() {

    }

    @Override
    public void clearPattern() {
        lockPatternView.clearPattern();
    }

    @Override
    public void showPatternTooShort() {
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        lockPatternView.removeCallbacks(clearPatternTask);

        lockPatternView.postDelayed(clearPatternTask, 500);
    }

    @Override
    public void onPatternMatched() {
        patternStorage.savePattern(pattern);
        PrefsHelper.getInstance().put("lock_one_type",0);
        clearPattern();
        saveAndFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for both analytics SDKs starts here and pairs with the end calls in onPause;
        // the events below are sent again on every resume, not once per screen creation.
        MobclickAgent.onResume(this);//umeng页面访问监听
        //baidu页面监听
        StatService.onPageStart(this,"CreatePwd");

        //baidu自定义事件统计 记录事件1次
        StatService.onEvent(this, "Lock", "lockme", 1);

        //baidu自定义事件统计 记录事件
        Map<String, String> map = new HashMap<String, String>();
        map.put("ClassName", "CreatePwdActivity");
        StatService.onEvent(this, "Activitys", "ClassName", 1, map);
        StatService.onEvent(this, "Heart_Retention", "");//Heart Retention

        //umeng页面事件统计 记录事件
        MobclickAgent.onEvent(this, "Lock");
        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this, "Activitys", map);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//umeng页面访问监听
        StatService.onPageEnd(this,"CreatePwd");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes on back, and the event is still passed on to super.onKeyDown.
            this.finish();//返回事件
        }
        return super.onKeyDown(keyCode, event);
    }

}
