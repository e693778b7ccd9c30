/*
 * Hosts the swipe panel as a full-screen overlay window. show adds this view to the WindowManager
 * at most once, with the AngleLayout shrunk to scale 0 and the background fully transparent, so
 * open() can animate it in. The added flag records whether the view is attached, and dismiss
 * removes it. showEditFavorite and hideEditFavorite switch between the AngleLayout panel and the
 * favorites editor in the same window. A lift on any area that does not consume the touch animates
 * the panel closed.
 */
package com.quamevo.applockone.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quamevo.applockone.R;

/**
 * Root of the swipe_layout window: a dimmed background, the AngleLayout panel in a bottom
 * corner and the favorites editor. It adds itself to the window manager when shown; a tap
 * outside the panel closes it.
 */
public class SwipeLayout extends FrameLayout {
    private final WindowManager windowManager;
    private View backgroundView;
    private AngleLayout angleLayout;
    private EditFavoriteLayout editFavoriteLayout;
    /**
     * Tracks whether this view is attached to the window manager, so it is never added twice or
     * removed when not attached.
     */
    private boolean added;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundView = findViewById(R.id.swipe_background);
        angleLayout = (AngleLayout) findViewById(R.id.angle_layout);
        editFavoriteLayout = (EditFavoriteLayout) findViewById(R.id.edit_favorite);
    }

    public AngleLayout getAngleLayout() {
        return angleLayout;
    }

    public EditFavoriteLayout getEditFavoriteLayout() {
        return editFavoriteLayout;
    }

    public void showLeft() {
        show(true);
    }

    public void showRight() {
        show(false);
    }

    /**
     * Puts the panel in the given corner and, when the layout is not on the screen yet, adds it
     * with the panel closed.
     */
    private void show(boolean onLeft) {
        // The corner is updated on every call, even when the layout is already showing.
        angleLayout.setOnLeft(onLeft);
        if (!added) {
            // Starting at scale 0 and zero alpha keeps the panel hidden until open() animates it,
            // avoiding a flash at full size.
            angleLayout.setAngleLayoutScale(0);
            setSwipeBackgroundViewAlpha(0);
            // A full-screen system alert window needs the overlay permission; FLAG_NOT_FOCUSABLE
            // leaves key input with whatever window is beneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(this, params);
            added = true;
        }
    }

    public boolean isAdded() {
        return added;
    }

    public boolean isClosed() {
        return !angleLayout.opened;
    }

    public void setSwipeBackgroundViewAlpha(float alpha) {
        backgroundView.setAlpha(alpha);
    }

    public void open() {
        angleLayout.animateOpen();
    }

    /** Takes the layout off the screen at once and resets the panel. */
    public void dismiss() {
        // The panel state is reset before the view is removed, so the next show starts closed, out
        // of edit state, with the editor hidden.
        angleLayout.opened = false;
        angleLayout.setEditState(0);
        hideEditFavorite();
        if (added) {
            windowManager.removeView(this);
            added = false;
        }
    }

    public void showEditFavorite() {
        editFavoriteLayout.setVisibility(VISIBLE);
        angleLayout.setVisibility(INVISIBLE);
    }

    public void hideEditFavorite() {
        editFavoriteLayout.setVisibility(GONE);
        angleLayout.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches not consumed by the panel or the editor reach here; returning true keeps
        // the rest of the gesture, so the lift arrives and closes the panel.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            angleLayout.animateClose();
        }
        return true;
    }
}
