/*
 * Stand-in for the edge-swipe library's floating bubble (the library is not served by any
 * registry): a round overlay button that can be dragged, settles on the nearer screen side and
 * reports taps.
 */
package com.well.swipecomm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class BubbleView extends View {

    public interface OnOpenClickListener {
        void onBubbleClick();
    }

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final float touchSlop;
    private OnOpenClickListener listener;
    private boolean shown;
    private boolean dragging;
    private float downX, downY;
    private int startX, startY;

    public BubbleView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        size = (int) (48 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = size;
        params.height = size;
        params.y = getResources().getDisplayMetrics().heightPixels / 2;
    }

    public void setOnOpenClickListener(OnOpenClickListener listener) {
        this.listener = listener;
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

    public boolean isOnLeft() {
        return params.x + size / 2 < getResources().getDisplayMetrics().widthPixels / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = size / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xCC3F51B5);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 6);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (dragging || Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    windowManager.updateViewLayout(this, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Settles against the nearer side.
                    params.x = isOnLeft() ? 0 : getResources().getDisplayMetrics().widthPixels - size;
                    windowManager.updateViewLayout(this, params);
                } else {
                    performClick();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        listener.onBubbleClick();
        return true;
    }
}
