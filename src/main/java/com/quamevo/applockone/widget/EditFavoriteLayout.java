/*
 * Lets the user pick favorite apps from a grid of all apps and saves the pick. setData fills the
 * grid and setHeaderData or loadData fills the choice. Taps on grid cells or header items go
 * through toggle, which edits the shared selected list, sets the changed flag and rebuilds the
 * header. The grid adapter reads the same list to highlight chosen apps. OK writes the list to the
 * favorites table through AppShortcut only if changed is set, then calls the listener; Cancel only
 * calls the listener.
 */
package com.quamevo.applockone.widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quamevo.applockone.AppShortcut;
import com.quamevo.applockone.R;
import com.well.swipecomm.view.AngleItemStartUp;
import com.well.swipecomm.view.OnDialogListener;

import java.util.ArrayList;

/**
 * The favorites editor of the swipe layout: a row of the chosen favorites over a grid of all
 * launcher apps. Tapping an app adds or removes it; OK saves a changed choice to the favorites
 * table, then both buttons report to the OnDialogListener.
 */
public class EditFavoriteLayout extends LinearLayout {
    /**
     * The choice is capped at one less than AngleView.MAX_ITEMS; toggle ignores adds beyond it.
     */
    private static final int MAX_FAVORITES = AngleView.MAX_ITEMS - 1;
    private final ArrayList<AppShortcut> apps = new ArrayList<>();
    /**
     * Ordered choice; its order becomes the saved positions and the header order.
     */
    private final ArrayList<AppShortcut> selected = new ArrayList<>();
    private OnDialogListener listener;
    /**
     * Set only by toggle and cleared by setHeaderData, so entries merged in by loadData alone do
     * not make OK save.
     */
    private boolean changed;
    private LinearLayout header;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppShortcut app = apps.get(position);
            // Recycled cells are always AngleItemStartUp because this adapter creates no other
            // type.
            AngleItemStartUp item = convertView != null ? (AngleItemStartUp) convertView : new AngleItemStartUp(getContext());
            bind(item, app);
            // Apps already in the choice get the highlight colour; the others are transparent, so
            // a recycled cell never keeps a stale highlight.
            item.setBackgroundColor(indexOf(app) >= 0 ? 0x803F51B5 : Color.TRANSPARENT);
            return item;
        }
    };

    public EditFavoriteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = (LinearLayout) findViewById(R.id.edit_favorite_header);
        GridView grid = (GridView) findViewById(R.id.edit_favorite_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(apps.get(position));
            }
        });
        // setOnDialogListener must have been called before either button is tapped, since both
        // handlers call the listener directly.
        findViewById(R.id.edit_favorite_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changed) {
                    save();
                }
                listener.onDialogConfirm(EditFavoriteLayout.this);
            }
        });
        findViewById(R.id.edit_favorite_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDialogCancel(EditFavoriteLayout.this);
            }
        });
    }

    public void setOnDialogListener(OnDialogListener listener) {
        this.listener = listener;
    }

    /** All launcher apps to choose from. */
    public void setData(ArrayList<AppShortcut> list) {
        apps.clear();
        apps.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /** The current favorites; starts an unchanged choice. */
    public void setHeaderData(ArrayList<AppShortcut> items) {
        // Copies the entries into the choice, so later changes to the caller's list do not reach
        // it.
        selected.clear();
        selected.addAll(items);
        changed = false;
        refreshHeader();
    }

    /** Starts a choice from the saved favorites plus the shown ones not among them. */
    public void loadData(Context context, ArrayList<AppShortcut> saved, ArrayList<AppShortcut> shown) {
        // Saved favorites come first, then each shown app not already matched by component,
        // appended in the shown order without the MAX_FAVORITES check. Example: saved A, B and
        // shown B, C give A, B, C, and changed stays false.
        setHeaderData(saved);
        for (AppShortcut app : shown) {
            if (indexOf(app) < 0) {
                selected.add(app);
            }
        }
        refreshHeader();
    }

    public boolean isChanged() {
        return changed;
    }

    /** Position in the choice of the app with the same component, or -1. */
    private int indexOf(AppShortcut app) {
        for (int i = 0; i < selected.size(); i++) {
            AppShortcut item = selected.get(i);
            // Only entries where both intents are non-null can match, so an app without an intent
            // is never found and each tap on it adds it again.
            if (item.intent != null && app.intent != null
                    && item.intent.getComponent().equals(app.intent.getComponent())) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(AppShortcut app) {
        int index = indexOf(app);
        // A chosen app is removed whatever the count, a new one is added only below the cap, and a
        // refused add returns before marking changed or redrawing.
        if (index >= 0) {
            selected.remove(index);
        } else if (selected.size() < MAX_FAVORITES) {
            selected.add(app);
        } else {
            return;
        }
        changed = true;
        refreshHeader();
    }

    private void refreshHeader() {
        // Rebuilds the header from scratch so it always mirrors the choice in order; tapping a
        // header item toggles that app, which removes it.
        header.removeAllViews();
        for (final AppShortcut app : selected) {
            AngleItemStartUp item = new AngleItemStartUp(getContext());
            bind(item, app);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(app);
                }
            });
            header.addView(item);
        }
        // Redraws the grid so its highlights follow the new choice.
        adapter.notifyDataSetChanged();
    }

    /** Saved favorites carry a title, launcher apps a label. */
    private void bind(AngleItemStartUp item, AppShortcut app) {
        item.setIcon(new BitmapDrawable(getResources(), app.icon));
        item.setText(app.label != null ? app.label : app.title);
        item.setTag(app);
        item.info = app;
    }

    /** Replaces the saved app favorites with the choice, in its order. */
    private void save() {
        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            // The loop index is passed as the position, so a skipped app leaves a gap. Example: if
            // the second of three apps returns null, the rows carry positions 0 and 2.
            ContentValues values = selected.get(i).toContentValues(context, i,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), packageManager);
            // null for an app that is no longer installed
            if (values != null) {
                rows.add(values);
            }
        }
        AppShortcut store = new AppShortcut();
        // Old rows are removed before the new ones are written, so the table ends up holding
        // exactly the current choice.
        store.removeByType(context);
        store.saveToDatabase(context, rows.toArray(new ContentValues[0]));
    }
}
