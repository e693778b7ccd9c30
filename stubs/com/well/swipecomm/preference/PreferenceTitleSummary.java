/*
 * Stand-in for the edge-swipe library's setting row (the library is not served by any registry):
 * a title over a summary that shows the chosen entry of an array. The value is an int kept in
 * SwipeConfig under the row's key.
 */
package com.well.swipecomm.preference;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.well.swipecomm.config.SwipeConfig;

public class PreferenceTitleSummary extends LinearLayout {
    private final TextView titleView;
    private final TextView summaryView;
    private String key;
    private String[] summaryArray;
    private int value;

    public PreferenceTitleSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF212121);
        addView(titleView);
        summaryView = new TextView(context);
        summaryView.setTextColor(Color.GRAY);
        addView(summaryView);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSummaryArray(String[] summaryArray) {
        this.summaryArray = summaryArray;
    }

    public String[] getSummaryArray() {
        return summaryArray;
    }

    /**
     * Loads the stored value, or defValue when none is stored yet.
     */
    public void setDefaultValue(int defValue) {
        setValues(SwipeConfig.getInstance(getContext()).getInt(key, defValue));
    }

    /**
     * Shows the value; saveValue stores it.
     */
    public void setValues(int value) {
        this.value = value;
        summaryView.setText(summaryArray[value]);
    }

    public void saveValue() {
        SwipeConfig.getInstance(getContext()).putInt(key, value);
    }

    public int getIntValue() {
        return value;
    }
}
