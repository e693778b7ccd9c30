/*
 * Lets the user draw and confirm a new unlock pattern. Each finished draw goes from the
 * PatternController callback to PwdPresenter, together with the pattern chosen so far and the
 * current stage. The presenter answers through the PwdContract.Listener methods: they store the
 * stage and pattern in fields, set tip text or toasts, flash the pattern as wrong, or on a match
 * save it and finish with RESULT_OK. A recreated activity reads the stage and chosen pattern back
 * from its saved state bundle.
 */
package com.quamevo.applockone.module.lock;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.R;
import com.quamevo.applockone.mvp.contract.PwdContract;
import com.quamevo.applockone.mvp.presenter.PwdPresenter;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.bean.PwdStage;
import com.quamevo.applockone.utils.PatternStorage;
import com.quamevo.applockone.utils.StatusBarUtils;
import com.quamevo.applockone.utils.ScreenUtils;
import com.quamevo.applockone.utils.ToastUtils;
import com.quamevo.applockone.widget.LockPatternView;
import com.quamevo.applockone.widget.PatternController;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于设置解锁手势
 */
public class GestureCreateActivity extends BaseActivity implements View.OnClickListener, PwdContract.Listener {

    /**
     * Saves the confirmed pattern. PwdPresenter decides every stage change and reports back
     * through the PwdContract.Listener methods below.
     */
    private PatternStorage patternStore;
    /**
     * Installed as the view's pattern listener; it passes each finished draw to one onDetected
     * callback.
     */
    private PatternController patternListener;

    private TextView tipText;
    private LockPatternView patternView;
    private RelativeLayout topLayout;

    // UI stage
    private PwdStage uiStage = PwdStage.Introduction;
    private PwdPresenter presenter;

    // pattern choice
    protected List<LockPatternView.PatternCell> chosenPattern = null;

    /**
     * A single shared instance, so removeCallbacks can find and cancel a pending reset before a
     * new one is posted.
     */
    private Runnable clearPatternTask = new Runnable() {
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_lock;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setTranslucent(this);
        tipText = (TextView) findViewById(R.id.lock_tip);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        // The status bar is made translucent above, so the top layout is padded down by the status
        // bar height to keep its content out from under it.
        topLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);

        // The presenter is created before setupPatternView because the draw callback calls
        // presenter as soon as a pattern is finished.
        presenter = new PwdPresenter(this, this);
        setupPatternView();

        if (savedInstanceState == null) {
            presenter.setStage(PwdStage.Introduction);
        } else {
            String patternString = savedInstanceState.getString("chosenPattern");
            if (patternString != null) {
                // chosenPattern stays null when the bundle has no "chosenPattern" string.
                chosenPattern = PatternStorage.parsePattern(patternString);
            }

            // The stage is restored by ordinal, and the stored int indexes PwdStage.values().
            // Reordering the enum changes which stage a saved number maps to, and an int outside
            // the range throws ArrayIndexOutOfBoundsException.
            presenter.setStage(PwdStage.values()[savedInstanceState.getInt("uiStage")]);
        }
    }

    private void setupPatternView() {
        patternStore = new PatternStorage(this);

        patternListener = new PatternController(patternView);
        patternListener.setCallback(new PatternController.PatternCallback() {
            @Override
            public void onDetected(List<LockPatternView.PatternCell> pattern) {
                // Passes the chosenPattern and uiStage fields, which setPattern and setStage keep
                // current. The presenter therefore always judges the draw against its own last
                // decision.
                presenter.onPatternDetected(pattern, chosenPattern, uiStage);
            }
        });
        patternView.setOnPatternListener(patternListener);
        patternView.setTactileFeedbackEnabled(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The presenter pushes stage changes here so the next onPatternDetected call receives the
     * current stage.
     */
    @Override
    public void setStage(PwdStage uiStage) {
        this.uiStage = uiStage;
    }

    @Override
    public void setPattern(List<LockPatternView.PatternCell> chosenPattern) {
        this.chosenPattern = chosenPattern;
    }

    @Override
    public void showMessage(String msg, boolean isToast) {
        // isToast picks between a transient toast and the persistent tip line above the grid.
        if (isToast) {
            ToastUtils.showToast(msg);
        } else {
            tipText.setText(msg);
        }
    }

    @Override
    public void showMessageRes(int tip) {
        tipText.setText(tip);
    }

    @Override
    public void updatePatternState(boolean isShow, LockPatternView.DisplayMode displayMode) {
        // The highlight is toggled before the display mode is set, so both apply to the same frame
        // of the current pattern.
        if (isShow) {
            patternView.showPatternHighlight();
        } else {
            patternView.hidePatternHighlight();
        }
        patternView.setDisplayMode(displayMode);
    }

    @Override
    public void clearPatternView() {
        // Clears at once, unlike the two wrong-draw paths below, which clear after a delay.
        clearPattern();
    }

    @Override
    public void hideTip() {

    }

    @Override
    public void showWrongPattern() {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // Cancelling a pending clear first keeps two resets from overlapping when wrong draws come
        // quickly. This one waits 1000 ms, while showPatternTooShort waits 500 ms.
        patternView.removeCallbacks(clearPatternTask);
        patternView.postDelayed(clearPatternTask, 1000);
    }

    @Override
    public void showTip() {

    }

    @Override
    public void clearPattern() {
        patternView.clearPattern();
    }

    @Override
    public void showPatternTooShort() {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        patternView.removeCallbacks(clearPatternTask);
        // Same reset as showWrongPattern, but the grid clears after only 500 ms.
        patternView.postDelayed(clearPatternTask, 500);
    }

    @Override
    public void onPatternMatched() {
        StatService.onEvent(this, "Unlock_Type", "Pattern");
        // Saves the pattern stored by setPattern, not the draw just made, so it relies on the
        // presenter having called setPattern earlier.
        patternStore.savePattern(chosenPattern);
        clearPattern();
        // RESULT_OK tells the launching screen that a pattern was stored before this screen
        // closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, "GestureCreate");
        // "Lock" is logged on every resume, once to StatService and once to MobclickAgent below.
        StatService.onEvent(this, "Lock", "lockme", 1);
        Map<String, String> label = new HashMap<>();
        label.put("ClassName", "GestureCreateActivity");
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
        StatService.onPageEnd(this, "GestureCreate");
    }
}
