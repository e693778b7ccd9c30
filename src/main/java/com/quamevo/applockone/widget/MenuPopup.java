/*
 * A PopupWindow built on the given activity that also acts as a view click listener.
 */
package com.quamevo.applockone.widget;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

public class MenuPopup extends PopupWindow implements View.OnClickListener {

    public MenuPopup(Activity activity, String packageName, boolean isUnlockEnabled) {
        super(activity);
    }


    @Override
    public void onClick(View v) {

    }

}
