/*
 * Settings screen that turns the swipe gesture on or off, chooses how it opens, and edits the
 * active screen-edge area and its size, pushing each change live to a bound SwipeService.
 * initViews finds the views and shows a first-visit guide overlay that locks the three controls.
 * initData starts and binds the service, and initListeners attaches the handlers that write
 * settings and call into it. The on/off flag and the first-visit flag live in PrefsHelper, while
 * open type, area and area size are read from SwipeConfig. swipeService stays null until
 * onServiceConnected runs, and the handlers dereference it without a check.
 */
package com.quamevo.applockone.module.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.service.SwipeService;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.PrefsHelper;
import com.umeng.analytics.MobclickAgent;
import com.well.swipecomm.config.SwipeConfig;
import com.well.swipecomm.preference.AreaChoiceDialog;
import com.well.swipecomm.preference.PreferenceTitleSummary;
import com.well.swipecomm.preference.SingleChoiceDialog;
import com.well.swipecomm.view.CheckItemLayout;

import java.util.HashMap;
import java.util.Map;

public class SwipeSettingActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        // Layout resource inflated for this screen, returned to BaseActivity.
        return R.layout.activity_swpie_setting;
    }

    private LinearLayout guideContent, guideTexts;
    private RelativeLayout overlayLayout;
    private SwitchCompat allowSwitch;
    private Toolbar toolbar;
    /**
     * Mirrors the "lock_one_well" preference (default true); it is only assigned here, and the
     * switch handler re-reads the preference instead.
     */
    private boolean lockWellEnabled;
    /**
     * Set by serviceConnection once binding completes and never cleared afterwards.
     */
    private SwipeService swipeService;
    private PreferenceTitleSummary openTypeItem, swipeAreaItem;
    private SingleChoiceDialog openTypeDialog;
    private AreaChoiceDialog areaDialog;
    /**
     * Working area value while the area dialog is open: 0 means both edge items checked, 1 only
     * the first item, 2 only the second; it is saved only when OK is pressed.
     */
    private int areaSelection;
    /**
     * Working seek bar value for the catch view size, divided by 10 when applied, so the default
     * of 5 becomes a factor of 0.5.
     */
    private int areaProgress;
    private LinearLayout guideView;
    private Button guideButton;
    private TextView featureText;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        guideContent = (LinearLayout) findViewById(R.id.gudier_lin);
        guideTexts = (LinearLayout) findViewById(R.id.gudier_ll);
        overlayLayout = (RelativeLayout) findViewById(R.id.rel);
        guideButton = (Button) findViewById(R.id.guduer_btn);
        // Alpha uses the 0 to 255 range, so 100 makes the overlay background about 39 percent
        // opaque.
        overlayLayout.getBackground().setAlpha(100);
        guideView = (LinearLayout) findViewById(R.id.guideView);
        ImageView handView = (ImageView) findViewById(R.id.shou);
        Animation handAnimation = AnimationUtils.loadAnimation(this, R.anim.simple);
        // Starts the looping hand hint animation inside the guide overlay.
        handView.startAnimation(handAnimation);
        allowSwitch = (SwitchCompat) findViewById(R.id.switch_allow_well);
        featureText = (TextView) findViewById(R.id.feature);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.Nav_swpie));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // open type
        openTypeItem = (PreferenceTitleSummary) findViewById(R.id.swipe_open_type);
        // Same key that the handlers below read back from SwipeConfig after saveValue, so the item
        // and the service share one stored open type.
        openTypeItem.setKey("swipe_open_type");
        openTypeItem.setTitle(getResources().getString(R.string.swipe_open_type));
        openTypeItem.setSummaryArray(getResources().getStringArray(R.array.swipe_open_type));
        // Open type 0 is the edge catch view mode, 1 is the bubble, as the switch handler shows.
        openTypeItem.setDefaultValue(0);

        // Swipe Area
        swipeAreaItem = (PreferenceTitleSummary) findViewById(R.id.swipe_area);
        swipeAreaItem.setKey("swipe_area");
        swipeAreaItem.setTitle(getResources().getString(R.string.swipe_active_area));
        swipeAreaItem.setSummaryArray(getResources().getStringArray(R.array.swipe_area_type));
        swipeAreaItem.setDefaultValue(0);

        // An absent preference counts as enabled because the default is true.
        lockWellEnabled = PrefsHelper.getInstance().getBoolean("lock_one_well", true);


        // Defaults to true, so the guide appears on the very first visit; the flag is cleared at
        // once, so later visits show it only when featureText is tapped.
        boolean isFirstVisit = PrefsHelper.getInstance().getBoolean("lock_is_one", true);
        if (isFirstVisit) {
            guideView.setVisibility(View.VISIBLE);
            // Controls stay unclickable while the guide covers them, until guideButton restores
            // them.
            openTypeItem.setClickable(false);
            swipeAreaItem.setClickable(false);
            allowSwitch.setClickable(false);
            PrefsHelper.getInstance().putBoolean("lock_is_one", false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home arrow closes the screen instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData() {
        // Both branches start and bind the service; only the switch state differs. Starting it as
        // well as binding keeps it running after onDestroy unbinds.
        lockWellEnabled = PrefsHelper.getInstance().getBoolean("lock_one_well", true);
        if (lockWellEnabled) {
            startService(new Intent(getBaseContext(), SwipeService.class));
            bindSwipeService();
            allowSwitch.setChecked(true);
        } else {
            startService(new Intent(getBaseContext(), SwipeService.class));
            bindSwipeService();
            allowSwitch.setChecked(false);
        }
    }

    @Override
    protected void initListeners() {
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The change is queued on the view's message queue, so it runs on the UI thread
                // after the current click has been handled.
                swipeAreaItem.post(new Runnable() {
                    @Override
                    public void run() {
                        guideView.setVisibility(View.GONE);
                        openTypeItem.setClickable(true);
                        // The area only applies to open type 0, so it stays locked for the bubble.
                        swipeAreaItem.setClickable(SwipeConfig.getInstance(SwipeSettingActivity.this).getInt("swipe_open_type") != 1);
                        allowSwitch.setClickable(true);
                    }
                });
            }
        });
        featureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeAreaItem.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-shows the guide on demand and locks the controls again, the same as
                        // on the first visit.
                        guideView.setVisibility(View.VISIBLE);
                        openTypeItem.setClickable(false);
                        swipeAreaItem.setClickable(false);
                        allowSwitch.setClickable(false);
                    }
                });
            }
        });
        allowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the allow switch is handled; any other id falls through and does nothing.
                switch (buttonView.getId()) {
                    case R.id.switch_allow_well:
                        // The flag is stored first, so the open type and area dialogs, which check
                        // it, match the switch at once.
                        PrefsHelper.getInstance().putBoolean("lock_one_well", isChecked);
                        int openType = SwipeConfig.getInstance(SwipeSettingActivity.this).getInt("swipe_open_type");
                        if (isChecked) {
                            // Open type 0 redraws the edge catch views for the stored area, type 1
                            // shows the bubble; any other value shows nothing.
                            if (openType == 0) {
                                swipeService.applyCatchViewsByArea(
                                        SwipeConfig.getInstance(SwipeSettingActivity.this.getBaseContext()).getInt("swipe_area"));
                            } else if (openType == 1) {
                                swipeService.bubbleView.show();
                            }
                        } else {
                            // Turning off hides both mechanisms whatever the open type, so neither
                            // is left visible.
                            swipeService.hideAllCatchViews();
                            swipeService.bubbleView.hide();
                        }
                        break;
                }
            }
        });
        openTypeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the feature is off, the tap is ignored and no dialog opens.
                if (PrefsHelper.getInstance().getBoolean("lock_one_well", true)) {
                    openTypeDialog = new SingleChoiceDialog(SwipeSettingActivity.this);
                    openTypeDialog.setTitle(getResources().getString(R.string.swipe_open_type))
                            .addItem(openTypeItem.getSummaryArray()[0], new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The value is saved before being read back from SwipeConfig,
                                    // so the area item is unlocked only if the stored open type
                                    // really became 0.
                                    openTypeItem.setValues(0);
                                    openTypeItem.saveValue();
                                    openTypeDialog.dismiss();
                                    int openType = SwipeConfig.getInstance(SwipeSettingActivity.this).getInt("swipe_open_type");
                                    if (openType == 0) {
                                        swipeAreaItem.setClickable(true);
                                    }
                                }
                            }, openTypeItem.getIntValue() == 0)
                            .addItem(openTypeItem.getSummaryArray()[1], new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openTypeItem.setValues(1);
                                    openTypeItem.saveValue();
                                    openTypeDialog.dismiss();
                                    int openType = SwipeConfig.getInstance(SwipeSettingActivity.this).getInt("swipe_open_type");
                                    // In bubble mode the area setting does not apply, so its item
                                    // is locked.
                                    if (openType == 1) {
                                        swipeAreaItem.setClickable(false);
                                    }
                                }
                            }, openTypeItem.getIntValue() == 1)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Runs on each dismissal, so the service re-applies whatever
                                    // open type is now stored, even if the user picked nothing.
                                    swipeService.setupOpenType();
                                }
                            })
                            .show();
                }
            }
        });

        swipeAreaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the open type item: no dialog while the feature is off.
                if (!PrefsHelper.getInstance().getBoolean("lock_one_well", true)) {
                    return;
                }
                areaDialog = new AreaChoiceDialog(SwipeSettingActivity.this);
                // The dialog edits copies of the stored values, so cancel can discard them.
                areaSelection = swipeAreaItem.getIntValue();
                // Area size defaults to 5 when none has been saved.
                areaProgress = SwipeConfig.getInstance(SwipeSettingActivity.this).getInt("swipe_area_progress", 5);
                areaDialog.setTitle(getString(R.string.swipe_active_area))
                        .addCheckItem(swipeAreaItem.getSummaryArray()[1], new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckItemLayout checkItem = (CheckItemLayout) v;
                                // At least one edge stays checked. From area 0, unchecking this
                                // item leaves only the second, giving area 2; from area 2,
                                // re-checking it restores both, area 0. With area 1 this item is
                                // the only one checked, so the click does nothing. Each change is
                                // previewed live on the service.
                                if (areaSelection == 0) {
                                    if (checkItem.isChecked()) {
                                        checkItem.setChecked(false);
                                        areaSelection = 2;
                                        swipeService.applyCatchViewsByArea(2);
                                    }
                                } else if (areaSelection == 2) {
                                    if (!checkItem.isChecked()) {
                                        checkItem.setChecked(true);
                                        areaSelection = 0;
                                        swipeService.applyCatchViewsByArea(0);
                                    }
                                }
                            }
                        }, swipeAreaItem.getIntValue() == 0 || swipeAreaItem.getIntValue() == 1)
                        .addCheckItem(swipeAreaItem.getSummaryArray()[2], new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckItemLayout checkItem = (CheckItemLayout) v;
                                // Mirror of the first item: from area 0, unchecking this leaves
                                // only the first edge, area 1; from area 1, re-checking restores
                                // area 0. With area 2 the click does nothing.
                                if (areaSelection == 0) {
                                    if (checkItem.isChecked()) {
                                        checkItem.setChecked(false);
                                        areaSelection = 1;
                                        swipeService.applyCatchViewsByArea(1);
                                    }
                                } else if (areaSelection == 1) {
                                    if (!checkItem.isChecked()) {
                                        checkItem.setChecked(true);
                                        areaSelection = 0;
                                        swipeService.applyCatchViewsByArea(0);
                                    }
                                }
                            }
                        }, swipeAreaItem.getIntValue() == 0 || swipeAreaItem.getIntValue() == 2)
                        .setProgress(areaProgress)
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                areaProgress = progress;
                                // Live preview of the size, e.g. progress 7 gives a factor of
                                // 0.7f; nothing is stored until OK.
                                swipeService.resizeCatchViews(areaProgress / 10f);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        })
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // OK is the only path that stores both the area and the size; the
                                // dismiss listener then applies the stored area.
                                swipeAreaItem.setValues(areaSelection);
                                swipeAreaItem.saveValue();
                                SwipeConfig.getInstance(getBaseContext())
                                        .putInt("swipe_area_progress", areaProgress);
                                areaDialog.dismiss();
                            }
                        })
                        .setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only dismisses; the dismiss listener puts the stored area
                                // back on screen.
                                areaDialog.dismiss();
                            }
                        })
                        .setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // While the dialog is showing, the catch views are painted white
                                // so the user can see the area being edited.
                                swipeService.setCatchViewColor(getResources().getColor(R.color.white));
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // This runs on every dismissal. After cancel it reverts the
                                // previewed area to the stored one, and after OK it applies the
                                // value just saved. Color.TRANSPARENT (ARGB 0) hides
                                // the white highlight.
                                swipeService.setCatchViewColor(Color.TRANSPARENT);
                                swipeService.applyCatchViewsByArea(
                                        SwipeConfig.getInstance(SwipeSettingActivity.this.getBaseContext())
                                                .getInt("swipe_area"));
                            }
                        })
                        .show();
            }
        });

        // Initial lock state of the area item from the stored open type; any other value leaves it
        // as the layout set it.
        int openType = SwipeConfig.getInstance(this).getInt("swipe_open_type");
        if (openType == 1)
            swipeAreaItem.setClickable(false);
        else if (openType == 0)
            swipeAreaItem.setClickable(true);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            swipeService = ((SwipeService.LocalBinder) service).getService();
        }

        // Left empty, so swipeService keeps its last reference after a disconnect.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public void bindSwipeService() {
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(new Intent(this, SwipeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindSwipeService() {
        // unbindService throws if this activity is not bound, so the error is logged rather than
        // allowed to crash onDestroy.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, "SwipeSetting");
        // Event attributes sent to both analytics SDKs, keyed by the activity's class name.
        Map<String, String> infoMap = new HashMap();
        infoMap.put("ClassName", "SwipeSettingActivity");// 供具体类名
        StatService.onEvent(this, "Activitys", "ClassName", 1, infoMap);
        StatService.onEvent(this, "Heart_Retention", "");
        MobclickAgent.onEvent(this, "Heart");
        MobclickAgent.onEvent(this, "Activitys", infoMap);

        // Re-applies the current theme to the toolbar each time the screen returns to the
        // foreground.
        AppUtils.applyTheme(this, toolbar);
        // On the first resume the binding has usually not connected yet, so the null check skips
        // the call; on later resumes any leftover white highlight is cleared.
        if (swipeService != null)
            swipeService.setCatchViewColor(Color.TRANSPARENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, "SwipeSetting");
        // Leaving the screen clears the white highlight so catch views are not left visible over
        // other apps.
        if (swipeService != null)
            swipeService.setCatchViewColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the binding is released; the service keeps running because it was also started with
        // startService.
        unbindSwipeService();
    }
}
