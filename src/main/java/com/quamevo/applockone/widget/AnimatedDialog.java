/*
 * Base class for dialogs that take a share of the screen width and play animations supplied by
 * subclasses when shown and dismissed. onCreate inflates the subclass layout, records the display
 * metrics and calls initViews. onAttachedToWindow then turns the width ratio into window width and
 * starts the show animation. dismiss plays a newly built dismiss animation and closes through
 * dismissNow when it ends or is cancelled, so a subclass returning null from a factory gets no
 * animation.
 */
package com.quamevo.applockone.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.quamevo.applockone.R;

/**
 * 带动画的对话框基类
 */
public abstract class AnimatedDialog extends Dialog {
    /**
     * dialog width in ratio (width/screenWidth)
     */
    protected float widthRatio = 1;
    protected DisplayMetrics displayMetrics;
    /**
     * Either WindowManager.LayoutParams.WRAP_CONTENT when the ratio is zero, or a width in pixels;
     * written into the window attributes on attach.
     */
    protected int dialogWidth;
    /**
     * 显示弹窗动画
     */
    protected AnimatorSet showAnimator;
    /**
     * 隐藏弹窗动画
     */
    protected AnimatorSet dismissAnimator;
    protected Context context;

    public AnimatedDialog(Context context) {
        super(context, R.style.DialogTransparent);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // A zero or negative id means the subclass gave no layout, so creation stops here.
        if (layoutId <= 0) {
            throw new RuntimeException("layout resId undefind");
        }
        setContentView(layoutId);

        displayMetrics = context.getResources().getDisplayMetrics();

        // Runs after setContentView, so subclasses can find the views of their layout here.
        initViews();
    }

    /**
     * 返回dialog宽度在屏幕中的占比（取值范围0~1）
     */
    protected abstract  float getWidthRatio();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        final Window window = getWindow();

        // The ratio is read again on each attach, and displayMetrics must already be set by
        // onCreate. For example 0.8 on a 1080-pixel-wide screen gives 864 pixels; 0 lets the
        // content decide the width.
        widthRatio = getWidthRatio();
        if (widthRatio == 0) {
            dialogWidth = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            dialogWidth = (int) (displayMetrics.widthPixels * widthRatio);
        }
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = dialogWidth;

        window.setAttributes(attributes);

        // A null animator skips animation and the dialog just appears.
        showAnimator = createShowAnimator();
        if (showAnimator != null) {
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // 直接隐藏对话框，不用播放隐藏动画
                    dismissNow();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            showAnimator.start();
        }
    }

    /**
     * @return 返回弹出动画AnimatorSet
     */
    protected abstract AnimatorSet createShowAnimator();

    /**
     * @return 返回收束动画AnimatorSet
     */
    protected abstract AnimatorSet createDismissAnimator();

    /**
     * 初始化ui元素的方法
     */
    protected abstract void initViews();

    /**
     * 返回与此Dialog关联的xml文件的资源Id
     */
    protected abstract int getLayoutId();

    @Override
    public void dismiss() {
        // Each call builds a new animator with its own listener; a null result closes the dialog
        // at once.
        dismissAnimator = createDismissAnimator();
        if (dismissAnimator == null) {
            dismissNow();
        } else {
            dismissAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    dismissNow();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    dismissNow();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            dismissAnimator.start();
        }
    }

    /**
     * 不播放动画，直接隐藏dialog
     */
    public void dismissNow() {
        // Calls Dialog.dismiss directly, bypassing the animated override above.
        super.dismiss();
    }
}
