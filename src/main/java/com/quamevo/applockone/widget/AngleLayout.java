/*
 * Hosts the AngleView inside a SwipeLayout parent, which it casts to and tells to fade and
 * dismiss. Only one scale animation runs at a time. The opened flag, read when an animation ends,
 * decides whether the swipe layout is removed. While editState is 1, the layout takes every touch
 * and tracks the item under the finger. It hands a tapped or far-dragged item to
 * OnDragItemListener after marking it as AngleView's acted item.
 */
package com.quamevo.applockone.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.quamevo.applockone.R;
import com.well.swipecomm.view.AngleItemStartUp;

/**
 * Holds the AngleView in a bottom corner, scales it open and closed from that corner and runs
 * the edit state: a long press on an item starts it, then an item tapped or dragged out of the
 * quarter circle is handed over for deletion, and a tap elsewhere ends it.
 */
public class AngleLayout extends FrameLayout {

    public interface OnDragItemListener {
        void onAngleItemDelete(View view);

        /** The edit state started on the given section. */
        void onEditStart(int section);
    }

    /**
     * Minimum finger travel in pixels before a touch counts as a drag.
     */
    private final int touchSlop;
    private AngleView angleView;
    private OnDragItemListener dragListener;
    private ValueAnimator animator;
    private int editState;
    /** True from animateOpen until the panel starts closing. */
    boolean opened;
    /**
     * The item under the finger since ACTION_DOWN, or null; cleared on up and cancel.
     */
    private AngleItemStartUp dragged;
    private float downX, downY;
    /**
     * Set once the finger passes touchSlop, and kept until the next ACTION_DOWN.
     */
    private boolean moved;

    public AngleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        angleView = (AngleView) findViewById(R.id.angle_view);
    }

    public AngleView getAngleView() {
        return angleView;
    }

    public void setOnDragItemListener(OnDragItemListener listener) {
        dragListener = listener;
    }

    /** Moves the panel to the bottom left (true) or bottom right corner. */
    void setOnLeft(boolean onLeft) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.gravity = Gravity.BOTTOM | (onLeft ? Gravity.LEFT : Gravity.RIGHT);
        setLayoutParams(params);
        // The pivot sits in the panel's bottom corner, so scaling shrinks the panel toward that
        // corner; e.g. a 600-pixel-wide panel on the right gets pivot x 600.
        setPivotX(onLeft ? 0 : params.width);
        setPivotY(params.height);
        angleView.setOnLeft(onLeft);
    }

    public void setAngleLayoutScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void animateOpen() {
        opened = true;
        animateTo(1f);
    }

    /** Shrinks the panel into its corner, then takes the swipe layout off the screen. */
    public void animateClose() {
        opened = false;
        // The edit state ends before the panel shrinks, so the favorites stop showing as
        // deletable.
        setEditState(0);
        animateTo(0f);
    }

    private void animateTo(float scale) {
        // A running animation is cancelled, and the new one starts from the current scale rather
        // than from 0 or 1.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(getScaleX(), scale);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // One value drives both, so at 0.5 the panel is half size and the background half
                // faded.
                float value = (Float) animation.getAnimatedValue();
                setAngleLayoutScale(value);
                ((SwipeLayout) getParent()).setSwipeBackgroundViewAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled close (the panel was opened again meanwhile) keeps the layout.
                if (!opened) {
                    ((SwipeLayout) getParent()).dismiss();
                }
            }
        });
        animator.start();
    }

    /** Takes the swipe layout off the screen at once. */
    public void dismiss() {
        ((SwipeLayout) getParent()).dismiss();
    }

    /** 0 is the normal state, 1 the edit state. */
    public void setEditState(int state) {
        editState = state;
        angleView.setEditing(state == 1);
    }

    void startEdit(int section) {
        setEditState(1);
        if (dragListener != null) {
            dragListener.onEditStart(section);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // In the edit state this layout handles every touch itself.
        return editState == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editState != 1) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                // Null when the touch starts off every item or on the add item.
                dragged = angleView.findItem(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                // E.g. with a slop of 8 pixels, a move of 6 by 6 gives about 8.5 and counts as a
                // drag.
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                // The item follows the finger only after the slop is passed, so small jitters
                // leave it in place.
                if (dragged != null && moved) {
                    dragged.setTranslationX(event.getX() - downX);
                    dragged.setTranslationY(event.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragged == null) {
                    // A tap on empty space ends the edit state; a drag there changes nothing.
                    if (!moved) {
                        setEditState(0);
                    }
                } else {
                    dragged.setTranslationX(0);
                    dragged.setTranslationY(0);
                    // Deletes on a plain tap, or on a drag released farther from the corner than
                    // the AngleView is wide.
                    if ((!moved || angleView.distanceFromCorner(event.getX(), event.getY()) > angleView.getWidth())
                            && dragListener != null) {
                        // Marked as acted first, so a later updateItems call drops it from its
                        // section.
                        angleView.acted = dragged;
                        dragListener.onAngleItemDelete(dragged);
                    }
                    dragged = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    dragged.setTranslationX(0);
                    dragged.setTranslationY(0);
                    dragged = null;
                }
                break;
        }
        // In the edit state every event is consumed, so the ACTION_DOWN keeps the later events
        // coming here.
        return true;
    }
}
