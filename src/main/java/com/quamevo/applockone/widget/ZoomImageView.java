/*
 * Shows a bitmap through one image Matrix that fit, zoomBy and drags all change. fit resets the
 * matrix to the bitmap fitted and centred and sets zoom to 1. Pinch and double tap go through
 * zoomBy, which keeps zoom between 1 and MAX_ZOOM, while a drag only pans once zoom is above 1.
 * Every change ends in keepInside, which re-centres or pulls edges back so the image never drifts
 * out of place.
 */
package com.quamevo.applockone.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its bitmap into the view, zooms it with two fingers or a double tap (up to
 * four times) and drags it while zoomed.
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    /** Zoom relative to the fitted size. */
    private float zoom = 1f;
    /**
     * Both detectors receive every touch event, so pinch and double-tap or drag are recognised
     * from the same stream.
     */
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoom > 1f) {
                    // GestureDetector gives the distance as previous minus current position, so it
                    // is negated to move the image with the finger.
                    matrix.postTranslate(-dx, -dy);
                    keepInside();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles between 2x and the fitted size. Example: at zoom 3 the factor
                // is 1/3, bringing zoom back to 1.
                zoomBy(zoom > 1f ? 1f / zoom : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * Shows the bitmap fitted and centred. Before the view is laid out, the activity's screen size
     * stands in for the view size.
     */
    public void setBitmap(Bitmap bitmap, Activity activity) {
        setImageBitmap(bitmap);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        fit(getWidth() > 0 ? getWidth() : dm.widthPixels, getHeight() > 0 ? getHeight() : dm.heightPixels);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on every size change, which also drops any zoom and pan in progress.
        fit(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the drag moves the image instead of the pager.
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f || scaleDetector.isInProgress());
        return true;
    }

    private void fit(int width, int height) {
        Drawable d = getDrawable();
        if (d == null || width == 0 || height == 0) {
            return;
        }
        // The smaller ratio keeps the whole bitmap visible. Example: a 1000x500 bitmap in a
        // 500x800 view gets scale min(0.5, 1.6) = 0.5, so it is 500x250 and moved down by (800 -
        // 250) / 2 = 275.
        float scale = Math.min((float) width / d.getIntrinsicWidth(), (float) height / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - d.getIntrinsicWidth() * scale) / 2, (height - d.getIntrinsicHeight() * scale) / 2);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float x, float y) {
        if (getDrawable() == null) {
            return;
        }
        // The factor is clamped so zoom stays within [1, MAX_ZOOM]. Example: at zoom 3 a requested
        // 2 becomes 4/3, giving zoom 4.
        factor = Math.max(1f / zoom, Math.min(factor, MAX_ZOOM / zoom));
        zoom *= factor;
        // Scaling around the focus point keeps the spot under the fingers or the double tap fixed
        // on screen.
        matrix.postScale(factor, factor, x, y);
        keepInside();
    }

    /** Centres the image along a side shorter than the view, and leaves no gap along a longer one. */
    private void keepInside() {
        RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        // Maps the bitmap bounds through the matrix to find where the image currently sits in view
        // coordinates.
        matrix.mapRect(r);
        matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // When the image fits, it is moved so it is centred. Example: start 10, end 210 and
            // size 300 give a shift of (300 - 210 - 10) / 2 = 40, placing it at 50 to 250.
            return (size - end - start) / 2;
        }
        // When the image is longer than the view, a gap at the start or end is closed by moving
        // that edge to the view border; otherwise it stays put.
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
