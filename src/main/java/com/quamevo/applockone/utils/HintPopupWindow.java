/*
 * Shows a full-screen translucent overlay that loops a four-step animated hand demonstration, and
 * removes it when its button or the back key is pressed. show measures the display, builds the
 * view through buildView (which stores the child views in static fields), adds the window and
 * starts step one. Each step's end listener posts the next step, and step four posts step one
 * again, so the cycle repeats until hide. hide cancels the shared AnimatorSet and clears active,
 * and each start method returns early once active is false. All state is static, so the step
 * methods need buildView to have run first.
 */
package com.quamevo.applockone.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevo.applockone.R;

public class HintPopupWindow {
    //第一步
    public static RelativeLayout stepOneLayout;
    //第二步
    public static RelativeLayout stepTwoLayout;
    //第三步
    public static RelativeLayout stepThreeLayout;
    //第四步
    public static RelativeLayout stepFourLayout;
    //APP内容显示
    public static RelativeLayout appLayout;
    //除了圆角的背景色
    public static RelativeLayout backgroundLayout;
    //圆角黑色
    public static RelativeLayout roundLayout;
    //手指1
    public static ImageView handOne;
    //手指2
    public static ImageView handTwo;
    //手指3
    public static ImageView handThree;
    //手指4
    public static ImageView handFour;
    //完成1
    public static ImageView finishOne;
    //完成2
    public static ImageView finishTwo;
    //APP的ICON显示
    public static ImageView appIcon;
    /**
     * Rebuilt at every step of every cycle. The end listener sits on each step's Y animator, which
     * runs the same 2000 ms as its partner, so its end marks the end of the step.
     */
    public static ObjectAnimator handOneYAnimator;
    public static ObjectAnimator handOneXAnimator;
    public static ObjectAnimator handThreeYAnimator;
    public static ObjectAnimator handTwoXAnimator;
    public static ObjectAnimator handTwoYAnimator;
    public static ObjectAnimator handFourXAnimator;
    public static ObjectAnimator handFourYAnimator;
    /**
     * Holds the set of the current step; the start methods and hide cancel it before going on if
     * it is still running.
     */
    public static AnimatorSet animatorSet;
    /**
     * Filled in by show before the view is built; every translation distance and the simulated tap
     * point are fractions of its pixel width and height.
     */
    public static DisplayMetrics displayMetrics;
    public static SwitchCompat allowSwitch;
    private static View popupView = null;
    private static WindowManager windowManager = null;
    private static Context appContext = null;
    /**
     * Guards against adding the overlay twice; set before addView and cleared only in hide, after
     * removeView.
     */
    public static Boolean shown = false;
    /**
     * Kept apart from shown so that steps posted earlier can tell the demonstration was stopped:
     * hide sets it false, and every start method then returns at its check.
     */
    public static Boolean active = false;

    public static void show(Context ctx) {
        // A repeat call while shown leaves the existing overlay and its running cycle untouched.
        if (shown) {
            Log.i("WindowUtils", "return cause already shown");
            return;
        }

        shown = true;
        active = true;
        Log.i("WindowUtils", "showPopupWindow");
        // The window manager and the views come from the application context, so the overlay does
        // not hold on to the caller.
        appContext = ctx.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        popupView = buildView(appContext);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Same window settings as ConfirmPopupWindow: a full-screen, translucent system alert
        // drawn over other apps.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.format = PixelFormat.TRANSLUCENT;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        params.gravity = Gravity.CENTER;
        windowManager.addView(popupView, params);

        // Started only after addView, because step one uses the views and the displayMetrics set
        // up above.
        startFirstAnimation();

    }


    /**
     * 模拟按下
     *
     * @param x 点击的横坐标
     * @param y 点击的纵坐标
     */
    public static void simulateTap(float x, float y) {
        // Builds a down event and an up event 30 ms apart at the same point. The events go
        // straight to appLayout's dispatchTouchEvent, so x and y are in appLayout's own
        // coordinates. On a 1080 x 1920 display, step one passes (540, 480).
        long downTime = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        downTime += 30;
        MotionEvent upEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, x, y, 0);
        appLayout.dispatchTouchEvent(downEvent);
        appLayout.dispatchTouchEvent(upEvent);
    }


    /**
     * 第一次动画
     */
    public static void startFirstAnimation() {
        // Stops a set still running from an earlier step or cycle before this step replaces it.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }

        if (!active)
            return;

        // Clears the rounded background that step four sets at the end of the previous cycle.
        roundLayout.setBackground(null);

        stepOneLayout.setVisibility(View.VISIBLE);
        stepTwoLayout.setVisibility(View.GONE);
        stepThreeLayout.setVisibility(View.GONE);
        stepFourLayout.setVisibility(View.GONE);


        // Both animators start from 0, so each cycle restarts hand one at its layout position. On
        // 1080 x 1920 it travels to Y -480 and X -540; the integer division happens before the
        // negation.
        handOneYAnimator = ObjectAnimator.ofFloat(handOne,
                "translationY", 0, -(displayMetrics.heightPixels / 4));
        handOneXAnimator = ObjectAnimator.ofFloat(handOne,
                "translationX", 0, -(displayMetrics.widthPixels / 2));

        animatorSet = new AnimatorSet(); //组合动画

        animatorSet.play(handOneYAnimator).with(handOneXAnimator);

        animatorSet.setDuration(2000);//设置动画时间
        animatorSet.start(); //启动

        handOneYAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The tap uses the same fractions as hand one's travel, half the width and a
                // quarter of the height, and step two follows 500 ms later.
                simulateTap(displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 4);

                HintPopupWindow.backgroundLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSecondAnimation();
                    }
                }, 500L);

            }
        });

    }


    /**
     * 第二步
     */
    public static void startSecondAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }

        if (!active)
            return;

        // Waits 1000 ms before switching layouts. The delayed body does not check active again;
        // the check in the next start method is what ends the chain.
        handOne.postDelayed(new Runnable() {
            @Override
            public void run() {
                stepOneLayout.setVisibility(View.GONE);
                stepTwoLayout.setVisibility(View.VISIBLE);
                stepThreeLayout.setVisibility(View.GONE);
                stepFourLayout.setVisibility(View.GONE);

                // Hand three moves only vertically: -(1920 / 7) = -274 px on a 1920-pixel-high
                // display.
                handThreeYAnimator = ObjectAnimator.ofFloat(handThree,
                        "translationY", 0, -(displayMetrics.heightPixels / 7));

                animatorSet = new AnimatorSet(); //组合动画

                animatorSet.play(handThreeYAnimator);

                animatorSet.setDuration(2000);//设置动画时间
                animatorSet.start(); //启动

                handThreeYAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Turns the demo switch on at the end of the hand's move. Step three turns
                        // it off again, so each cycle starts with it off.
                        allowSwitch.setChecked(true);

                        allowSwitch.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startThirdAnimation();
                            }
                        }, 500L);
                    }
                });
            }
        }, 1000L);

    }

    /**
     * 第三步
     */
    public static void startThirdAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }

        if (!active)
            return;

        // Waits 500 ms before the step three layout appears and the switch is reset.
        handTwo.postDelayed(new Runnable() {
            @Override
            public void run() {
                allowSwitch.setChecked(false);
                stepOneLayout.setVisibility(View.GONE);
                stepTwoLayout.setVisibility(View.GONE);
                stepThreeLayout.setVisibility(View.VISIBLE);
                stepFourLayout.setVisibility(View.GONE);

                // Each travel distance is a screen fraction minus the value DensityUtils.dp2px
                // returns for 20 and 55 with appContext, so the distances follow the measured
                // display.
                handTwoYAnimator = ObjectAnimator.ofFloat(handTwo,
                        "translationY", 0, -(displayMetrics.heightPixels / 4 - DensityUtils.dp2px(appContext, 20)));
                handTwoXAnimator = ObjectAnimator.ofFloat(handTwo,
                        "translationX", 0, -(displayMetrics.widthPixels - DensityUtils.dp2px(appContext, 55)));

                animatorSet = new AnimatorSet(); //组合动画

                animatorSet.play(handTwoYAnimator).with(handTwoXAnimator);

                animatorSet.setDuration(2000);//设置动画时间
                animatorSet.start(); //启动

                handTwoYAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // finishTwo stays visible through the 500 ms pause and is hidden again at
                        // the start of step four's delayed body.
                        finishTwo.setVisibility(View.VISIBLE);
                        finishTwo.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startFourthAnimation();
                            }
                        }, 500L);
                    }
                });
            }
        }, 500L);
    }

    /**
     * 第四步
     */
    public static void startFourthAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }

        if (!active)
            return;

        handThree.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishTwo.setVisibility(View.GONE);
                stepOneLayout.setVisibility(View.GONE);
                stepTwoLayout.setVisibility(View.GONE);
                stepThreeLayout.setVisibility(View.GONE);
                stepFourLayout.setVisibility(View.VISIBLE);

                // On 1080 x 1920, Y goes to -(1920 / 9) = -213 and X to -(1080 * 3 / 5) = -648.
                // The multiply runs before the divide, so 3240 / 5 comes out exact.
                handFourYAnimator = ObjectAnimator.ofFloat(handFour,
                        "translationY", 0, -(displayMetrics.heightPixels / 9));
                handFourXAnimator = ObjectAnimator.ofFloat(handFour,
                        "translationX", 0, -(displayMetrics.widthPixels * 3 / 5));

                animatorSet = new AnimatorSet(); //组合动画

                animatorSet.play(handFourYAnimator).with(handFourXAnimator);

                animatorSet.setDuration(2000);//设置动画时间
                animatorSet.start(); //启动

                handFourYAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Step four's 5000 ms hold is the longest pause. One full cycle takes
                        // 2000+500 ms for step one, 1000+2000+500 for step two, 500+2000+500 for
                        // step three and 500+2000+5000 for step four: 16500 ms in all.
                        roundLayout.setBackgroundResource(R.drawable.shape_corner);
                        roundLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startFirstAnimation();
                            }
                        }, 5000L);
                    }
                });
            }
        }, 500L);

    }


    public static void hide() {
        Log.i("WindowUtils", "hide " + shown + ", " + popupView);
        // Returns when no overlay is shown, so a second call from the button or the back key stops
        // here.
        if (!shown || popupView == null) {
            return;
        }
        Log.i("WindowUtils", "hidePopupWindow");

        windowManager.removeView(popupView);

        // Cancelling a running set fires the animators' end listeners, which post the next step
        // with a delay. active is cleared just below, before those posts run, so that step returns
        // at its check.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
        active = false;
        shown = false;
    }

    private static View buildView(Context ctx) {


        Log.i("WindowUtils", "setUp view");
        // The application context from show is wrapped in R.style.AppTheme before inflating, which
        // gives the layout's widgets, including the SwitchCompat, a theme to resolve.
        View view = ViewInflater.inflate(new ContextThemeWrapper(ctx, R.style.AppTheme), R.layout.prompt_dlg, 1080, 1920);
        RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.ll_window);
        // Drawable alpha runs from 0 to 255. At 200 the window backdrop stays mostly opaque; the
        // 150 set below on backgroundLayout is lighter.
        mainLayout.getBackground().setAlpha(200);
        stepOneLayout = (RelativeLayout) view.findViewById(R.id.promit1);
        stepTwoLayout = (RelativeLayout) view.findViewById(R.id.promit2);
        stepThreeLayout = (RelativeLayout) view.findViewById(R.id.promit3);
        stepFourLayout = (RelativeLayout) view.findViewById(R.id.promit4);
        finishOne = (ImageView) view.findViewById(R.id.finish_one);
        handOne = (ImageView) view.findViewById(R.id.lan_shou1);
        handTwo = (ImageView) view.findViewById(R.id.lan_shou2);
        handThree = (ImageView) view.findViewById(R.id.lan_shou3);
        handFour = (ImageView) view.findViewById(R.id.lan_shou4);
        appLayout = (RelativeLayout) view.findViewById(R.id.app_rel);
        appIcon = (ImageView) view.findViewById(R.id.app_icon);
        backgroundLayout = (RelativeLayout) view.findViewById(R.id.rel_bak);
        allowSwitch = (SwitchCompat) view.findViewById(R.id.switch_allow_promit);
        finishTwo = (ImageView) view.findViewById(R.id.finish_two);
        roundLayout = (RelativeLayout) view.findViewById(R.id.round_rel);
        backgroundLayout.getBackground().setAlpha(150);

        Button btn = (Button) view.findViewById(R.id.prompt_btn);

        // 吞掉点击，防止模拟点击穿透
        appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Closing button: hide removes the overlay and stops the cycle.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hide();
            }
        });

        // Back is consumed and closes the overlay like the button; any other key returns false and
        // goes on to default handling.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean keyHandled;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        keyHandled = true;
                        hide();
                        break;
                    default:
                        keyHandled = false;
                        break;
                }
                return keyHandled;
            }
        });

        return view;
    }


}
