/*
 * A plain View with no drawing or sizing of its own; the (Context, AttributeSet) constructor lets
 * XML layouts inflate it.
 */
package com.quamevo.applockone.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {
    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context) {
        super(context);
    }
}
