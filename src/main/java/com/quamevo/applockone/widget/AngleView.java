/*
 * Lays out and draws the swipe panel. setLockInfos, setLockItems and setItems fill one item list
 * per section, and refresh puts the selected section's items in as child views, with the add item
 * among them for favorites. onLayout places the children on two arcs round the corner. onDraw
 * paints the background discs, the selected tab's wedge and the labels. onTouchEvent maps a touch
 * to the hub or a tab by its distance and angle from the corner. A clicked item is remembered in
 * acted, so updateItems can drop it after the listener acts.
 */
package com.quamevo.applockone.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quamevo.applockone.AppShortcut;
import com.quamevo.applockone.R;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.bean.InfoRecord;
import com.well.swipecomm.view.AngleItemStartUp;

import java.util.ArrayList;
import java.util.List;

/**
 * The quarter-circle panel in a bottom corner. Round the corner sit a hub and a ring of three
 * section tabs (0 apps to lock, 1 recent apps, 2 favorites); the items of the selected section
 * lie on two arcs beyond them. The favorites section ends with an add item for the editor.
 */
public class AngleView extends ViewGroup {

    public interface OnAngleClickListener {
        void onAngleItemClick(View view);

        /** The add item of the given section was tapped. */
        void onEditClick(int section);
    }

    static final int MAX_ITEMS = 9;
    private static final int INNER_ITEMS = 4;
    /**
     * Radii as fractions of size, the smaller of width and height; e.g. a size of 600 puts the hub
     * edge at 72, the tab ring at 240, the inner arc at 348 and the outer arc at 504 pixels.
     */
    private static final float HUB = 0.12f, TABS = 0.40f, INNER_ARC = 0.58f, OUTER_ARC = 0.84f;

    /**
     * Always three lists, one per section index.
     */
    private final List<ArrayList<AngleItemStartUp>> sections = new ArrayList<>();
    private final AngleItemStartUp addItem;
    private final String[] tabs;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path path = new Path();
    private OnAngleClickListener listener;
    /**
     * The recent apps section is on show at first.
     */
    private int current = 1;
    private boolean onLeft = true;
    /** The item last handed to a listener; updateItems drops it. */
    View acted;

    public AngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        for (int i = 0; i < 3; i++) {
            sections.add(new ArrayList<AngleItemStartUp>());
        }
        tabs = new String[]{context.getString(R.string.swipe_tab_lock),
                context.getString(R.string.swipe_tab_recent), context.getString(R.string.swipe_tab_favorites)};
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        addItem = new AngleItemStartUp(context);
        addItem.setIcon(getResources().getDrawable(R.drawable.swipe_add));
        addItem.setText(R.string.swipe_add);
        addItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports whichever section is selected when the add item is tapped.
                    listener.onEditClick(current);
                }
            }
        });
    }

    public void setOnAngleClickListener(OnAngleClickListener listener) {
        this.listener = listener;
    }

    void setOnLeft(boolean onLeft) {
        this.onLeft = onLeft;
        requestLayout();
        invalidate();
    }

    void setSection(int section) {
        current = section;
        refresh();
    }

    /** Apps that can still be locked; tapping one locks it. */
    public void setLockInfos(List<CommLockInfo> infos) {
        ArrayList<AngleItemStartUp> items = sections.get(0);
        items.clear();
        PackageManager packageManager = getContext().getPackageManager();
        for (CommLockInfo info : infos) {
            ApplicationInfo appInfo = info.getAppInfo();
            // null once the app is no longer installed
            if (appInfo != null) {
                // The tag is the CommLockInfo and info stays null, unlike in the other sections.
                items.add(newItem(appInfo.loadIcon(packageManager), info.getAppName(), info, null));
            }
        }
        refresh();
    }

    /** Recently used apps; a record whose package has no launcher entry in apps is skipped. */
    public void setLockItems(List<InfoRecord> records, ArrayList<AppShortcut> apps) {
        ArrayList<AngleItemStartUp> items = sections.get(1);
        items.clear();
        for (InfoRecord record : records) {
            // Only the first shortcut with the record's package is used.
            for (AppShortcut app : apps) {
                if (app.component.getPackageName().equals(record.getName())) {
                    items.add(newItem(new BitmapDrawable(getResources(), app.icon), app.label, record, app));
                    break;
                }
            }
        }
        refresh();
    }

    /** The saved favorites; refresh shows them. */
    public void setItems(ArrayList<AppShortcut> list) {
        ArrayList<AngleItemStartUp> items = sections.get(2);
        items.clear();
        for (AppShortcut app : list) {
            // The shortcut serves as both tag and info; getItemApplications reads it back from the
            // tag.
            AngleItemStartUp item = newItem(new BitmapDrawable(getResources(), app.icon), app.title, app, app);
            // A long press on a favorite starts the edit state.
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((AngleLayout) getParent()).startEdit(current);
                    return true;
                }
            });
            items.add(item);
        }
    }

    public ArrayList<AppShortcut> getItemApplications() {
        ArrayList<AppShortcut> apps = new ArrayList<>();
        for (AngleItemStartUp item : sections.get(2)) {
            // Returns the favorites' shortcuts in list order, whether or not they are on show.
            if (item.getTag() instanceof AppShortcut) {
                apps.add((AppShortcut) item.getTag());
            }
        }
        return apps;
    }

    /** Shows the items of the selected section. */
    public void refresh() {
        removeAllViews();
        ArrayList<AngleItemStartUp> items = sections.get(current);
        // Favorites keep one slot for the add item; e.g. 12 favorites show the first 8 plus the
        // add item, 9 children in all.
        int max = current == 2 ? MAX_ITEMS - 1 : MAX_ITEMS;
        for (int i = 0; i < items.size() && i < max; i++) {
            addView(items.get(i));
        }
        if (current == 2) {
            addView(addItem);
        }
        requestLayout();
        invalidate();
    }

    /** Drops the item last acted on (locked or deleted) and shows the rest. */
    public void updateItems() {
        for (ArrayList<AngleItemStartUp> items : sections) {
            // Removed from every section; when acted is null, nothing is removed.
            items.remove(acted);
        }
        acted = null;
        refresh();
    }

    /** Marks the favorites as deletable, or not. */
    void setEditing(boolean editing) {
        for (AngleItemStartUp item : sections.get(2)) {
            item.setEditing(editing);
        }
    }

    /** The item (not the add item) under a point of this view, or null. */
    AngleItemStartUp findItem(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Right and bottom edges are excluded.
            if (child != addItem && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return (AngleItemStartUp) child;
            }
        }
        return null;
    }

    /** Distance of a point of this view from the panel's corner. */
    float distanceFromCorner(float x, float y) {
        // On the right the x distance is mirrored; e.g. in a 600 by 600 view, the point (550, 500)
        // lies hypot(50, 100), about 112 pixels, from the corner.
        return (float) Math.hypot(onLeft ? x : getWidth() - x, getHeight() - y);
    }

    private AngleItemStartUp newItem(Drawable icon, CharSequence title, Object tag, AppShortcut info) {
        AngleItemStartUp item = new AngleItemStartUp(getContext());
        item.setIcon(icon);
        item.setText(title);
        item.setTag(tag);
        item.info = info;
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the listener runs, so the listener can call updateItems to drop this
                // item.
                acted = v;
                if (listener != null) {
                    listener.onAngleItemClick(v);
                }
            }
        });
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Children are measured without limits and take their natural size.
        measureChildren(unspecified, unspecified);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * The first four items go on the inner arc, the rest on the outer one, each spread evenly
     * over the quarter circle.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // E.g. 9 children: 4 inner at 11.25, 33.75, 56.25 and 78.75 degrees, and 5 outer at 9, 27,
        // 45, 63 and 81 degrees; with 4 or fewer there is no outer arc.
        int inner = Math.min(count, INNER_ITEMS);
        float size = Math.min(getWidth(), getHeight());
        for (int i = 0; i < count; i++) {
            boolean onInner = i < inner;
            int index = onInner ? i : i - inner;
            int arcCount = onInner ? inner : count - inner;
            // Angles run from the bottom edge toward the vertical side; each item takes the middle
            // of an equal share of 90 degrees.
            double angle = Math.PI / 2 * (index + 0.5) / arcCount;
            float radius = size * (onInner ? INNER_ARC : OUTER_ARC);
            float dx = (float) (radius * Math.cos(angle));
            int cx = (int) (onLeft ? dx : getWidth() - dx);
            // Screen y grows downward, so the centre is the view's height minus the rise.
            int cy = (int) (getHeight() - radius * Math.sin(angle));
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Centred on the arc point at its measured size.
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = onLeft ? 0 : getWidth();
        float cy = getHeight();
        paint.setColor(0xE6263238);
        // A disc of radius size round the corner; only the quarter inside the view shows.
        canvas.drawCircle(cx, cy, size, paint);
        paint.setColor(0xFF37474F);
        canvas.drawCircle(cx, cy, size * TABS, paint);
        // The selected tab's wedge; canvas angles run clockwise from the positive x axis.
        oval.set(cx - size * TABS, cy - size * TABS, cx + size * TABS, cy + size * TABS);
        paint.setColor(0xFF3F51B5);
        // Section s spans 30 s to 30 (s + 1) degrees up from the bottom edge. On the left that is
        // a start of -30 (s + 1), on the right a start of 180 + 30 s, each sweeping 30, so tab 0
        // lies along the bottom.
        canvas.drawArc(oval, onLeft ? -30 * (current + 1) : 180 + 30 * current, 30, true, paint);
        paint.setColor(0xFF263238);
        // The hub is drawn last among the discs and covers the wedge's tip.
        canvas.drawCircle(cx, cy, size * HUB, paint);
        // Each label follows the arc of its wedge, drawn clockwise so that it reads upright.
        paint.setColor(Color.WHITE);
        // Halfway between the hub and the tab ring: 0.26 of size.
        float labelRadius = size * (HUB + TABS) / 2;
        oval.set(cx - labelRadius, cy - labelRadius, cx + labelRadius, cy + labelRadius);
        for (int i = 0; i < tabs.length; i++) {
            path.reset();
            // The same arcs as the wedges, so each label lies in its own tab.
            path.addArc(oval, onLeft ? -30 * (i + 1) : 180 + 30 * i, 30);
            canvas.drawTextOnPath(tabs[i], path, 0, 0, paint);
        }
    }

    /**
     * Touches inside the quarter circle are kept: a tap on a tab selects its section, a tap on
     * the hub closes the panel. Touches beyond it fall through to the layout behind.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float size = Math.min(getWidth(), getHeight());
        float distance = distanceFromCorner(event.getX(), event.getY());
        if (distance > size) {
            return false;
        }
        // Inside the quarter circle every action is consumed, so the ACTION_UP arrives, but only
        // the up acts.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Under the hub the panel closes, and within the tab ring a tab is chosen; between the
            // ring and the edge nothing is done here.
            if (distance < size * HUB) {
                ((AngleLayout) getParent()).animateClose();
            } else if (distance <= size * TABS) {
                double angle = Math.toDegrees(Math.atan2(getHeight() - event.getY(),
                        onLeft ? event.getX() : getWidth() - event.getX()));
                // E.g. 45 degrees gives section 1; exactly 90 gives 3, which is clamped to 2.
                setSection(Math.min(2, (int) (angle / 30)));
            }
        }
        return true;
    }
}
