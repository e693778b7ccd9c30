/*
 * Stand-in for the edge-swipe library's catch view (the library is not served by any registry):
 * a thin overlay window at a bottom corner of the screen that turns a slide starting on it into
 * open-panel callbacks.
 */
package com.well.swipecomm.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class CatchView extends View {

    public interface OnEdgeSlidingListener {
        /** A slide started on a left-side view. */
        void onSlideLeft();

        /** A slide started on a right-side view. */
        void onSlideRight();

        /** The slide distance as a share of the opening distance, 0 to 1. */
        void onSlideProgress(float position);

        /** The finger was lifted; isFinished is true when the slide went far enough to open. */
        void onSlideFinished(View view, boolean isFinished);
    }

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final float touchSlop;
    private final float openDistance;
    private OnEdgeSlidingListener listener;
    private int state;
    private boolean shown;
    private boolean sliding;
    private float downX, downY, progress;

    public CatchView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        openDistance = 120 * getResources().getDisplayMetrics().density;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
    }

    public void setOnEdgeSlidingListener(OnEdgeSlidingListener listener) {
        this.listener = listener;
    }

    /**
     * State 1 anchors the view at the bottom left corner, 2 at the bottom right; x and y are
     * offsets from that corner. Takes effect on the next show or updateLayout.
     */
    public void setArea(int state, int x, int y, int width, int height) {
        this.state = state;
        params.gravity = Gravity.BOTTOM | (state == 1 ? Gravity.LEFT : Gravity.RIGHT);
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
    }

    public int getState() {
        return state;
    }

    public void updateLayout() {
        if (shown) {
            windowManager.updateViewLayout(this, params);
        }
    }

    public void show() {
        if (!shown) {
            windowManager.addView(this, params);
            shown = true;
        }
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(this);
            shown = false;
        }
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                sliding = false;
                progress = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = (float) Math.hypot(event.getRawX() - downX, event.getRawY() - downY);
                if (!sliding && distance > touchSlop) {
                    sliding = true;
                    if (state == 1) {
                        listener.onSlideLeft();
                    } else {
                        listener.onSlideRight();
                    }
                }
                if (sliding) {
                    progress = Math.min(1f, distance / openDistance);
                    listener.onSlideProgress(progress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    listener.onSlideFinished(this,
                            event.getActionMasked() == MotionEvent.ACTION_UP && progress >= 0.5f);
                }
                break;
        }
        return true;
    }
}
