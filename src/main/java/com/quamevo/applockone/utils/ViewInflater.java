/*
 * Thin wrappers over LayoutInflater, one for a detached root view and one for a view sized by its
 * future parent.
 */
package com.quamevo.applockone.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a layout. The width and height name the design size the layouts are drawn for; the
 * layouts are written in dp, so they inflate as they are.
 */
public class ViewInflater {
    public static View inflate(Context context, int layoutId, int designWidth, int designHeight) {
        // With no parent, the root's layout_ attributes get no LayoutParams, so the view's
        // eventual container decides its size.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Takes the parent's layout parameters without attaching the view, as list adapters and
     * fragments need.
     */
    public static View inflate(Context context, int layoutId, ViewGroup parent, int designWidth, int designHeight) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }
}
