/*
 * Stand-in for the edge-swipe library's panel item (the library is not served by any registry):
 * an icon over a one-line title; in the edit state it shows a delete mark. The panel keeps the
 * item's data in its tag, and the app behind it, when there is one, in info.
 */
package com.well.swipecomm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quamevo.applockone.AppShortcut;

public class AngleItemStartUp extends TextView {
    public AppShortcut info;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int iconSize;
    private boolean editing;

    public AngleItemStartUp(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        iconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        setWidth((int) (64 * density));
        setGravity(Gravity.CENTER_HORIZONTAL);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTextColor(Color.WHITE);
        setCompoundDrawablePadding((int) (2 * density));
        paint.setStrokeWidth(2 * density);
    }

    public void setIcon(Drawable icon) {
        icon.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, icon, null, null);
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editing) {
            float r = iconSize / 5f;
            float cx = getWidth() - r;
            paint.setColor(0xFFE53935);
            canvas.drawCircle(cx, r, r, paint);
            paint.setColor(Color.WHITE);
            float d = r / 2;
            canvas.drawLine(cx - d, r - d, cx + d, r + d, paint);
            canvas.drawLine(cx - d, r + d, cx + d, r - d, paint);
        }
    }
}
