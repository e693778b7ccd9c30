/*
 * Stand-in for the edge-swipe library's dialog callback (the library is not served by any
 * registry). The view is the dialog-like view that was confirmed or cancelled.
 */
package com.well.swipecomm.view;

import android.view.View;

public interface OnDialogListener {
    void onDialogConfirm(View view);

    void onDialogCancel(View view);
}
