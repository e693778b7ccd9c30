/*
 * Stand-in for the edge-swipe library's single-choice dialog (the library is not served by any
 * registry): a titled list of radio rows, each with its own click listener.
 */
package com.well.swipecomm.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class SingleChoiceDialog {
    private final Context context;
    private final LinearLayout content;
    private final AlertDialog dialog;

    public SingleChoiceDialog(Context context) {
        this.context = context;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, 0);
        dialog = new AlertDialog.Builder(context).setView(content).create();
    }

    public SingleChoiceDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public SingleChoiceDialog addItem(String text, View.OnClickListener listener, boolean checked) {
        RadioButton item = new RadioButton(context);
        item.setText(text);
        item.setChecked(checked);
        item.setOnClickListener(listener);
        content.addView(item);
        return this;
    }

    public SingleChoiceDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
