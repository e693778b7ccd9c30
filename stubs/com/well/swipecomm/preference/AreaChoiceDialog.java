/*
 * Stand-in for the edge-swipe library's area dialog (the library is not served by any
 * registry): check rows for the screen sides, a size seek bar (0 to 10) and Cancel / OK buttons
 * that only call their listeners.
 */
package com.well.swipecomm.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.well.swipecomm.view.CheckItemLayout;

public class AreaChoiceDialog {
    private final Context context;
    private final LinearLayout items;
    private final SeekBar seekBar;
    private final Button negativeButton;
    private final Button positiveButton;
    private final AlertDialog dialog;

    public AreaChoiceDialog(Context context) {
        this.context = context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, 0);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        content.addView(items);
        seekBar = new SeekBar(context);
        seekBar.setMax(10);
        seekBar.setPadding(padding, padding, padding, padding);
        content.addView(seekBar);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context);
        negativeButton.setText(android.R.string.cancel);
        buttons.addView(negativeButton);
        positiveButton = new Button(context);
        positiveButton.setText(android.R.string.ok);
        buttons.addView(positiveButton);
        content.addView(buttons);
        dialog = new AlertDialog.Builder(context).setView(content).create();
    }

    public AreaChoiceDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public AreaChoiceDialog addCheckItem(String text, View.OnClickListener listener, boolean checked) {
        CheckItemLayout item = new CheckItemLayout(context, text, checked);
        item.setOnClickListener(listener);
        items.addView(item);
        return this;
    }

    public AreaChoiceDialog setProgress(int progress) {
        seekBar.setProgress(progress);
        return this;
    }

    public AreaChoiceDialog setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
        return this;
    }

    public AreaChoiceDialog setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
        return this;
    }

    public AreaChoiceDialog setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
        return this;
    }

    public AreaChoiceDialog setOnShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
        return this;
    }

    public AreaChoiceDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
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
