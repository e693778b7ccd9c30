/*
 * Makes the status bar translucent. setStatusBar also lays a theme-coloured view of the same
 * height under the bar, so the bar looks solid while the layout runs beneath it.
 */
package com.quamevo.applockone.utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quamevo.applockone.R;

public class StatusBarUtils {
    /**
     * Lets the content draw under a translucent status bar; callers pad their top view by
     * ScreenUtils.getStatusBarHeight.
     */
    public static void setTranslucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Translucent status bar with a StatusBarView in the theme colour laid behind it.
     */
    public static void setStatusBar(Activity activity) {
        setTranslucent(activity);
        StatusBarView bar = new StatusBarView(activity);
        bar.setBackgroundColor(activity.getResources().getColor(R.color.theme_color));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Full width and as tall as ScreenUtils reports; a height of 0 leaves the coloured view
        // invisible.
        decor.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getStatusBarHeight(activity)));
    }
}
