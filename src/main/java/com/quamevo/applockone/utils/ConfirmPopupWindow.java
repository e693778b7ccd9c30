/*
 * Shows a full-screen system-alert overlay with an OK and a No button that report to a
 * BatchLockListener, and removes it again in hide. The view, window manager and shown flag are
 * static, so there is one such overlay per process, and hide removes the same view through the
 * same manager that added it. The buttons only call the listener. The overlay stays up until hide
 * runs, which the back key also triggers.
 */
package com.quamevo.applockone.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quamevo.applockone.R;
import com.quamevo.applockone.mvp.contract.BatchLockListener;

public class ConfirmPopupWindow {

    private static View popupView = null;
    private static WindowManager windowManager = null;
    private static Context appContext = null;
    public static Boolean shown = false;

    public static void show(Context ctx, final BatchLockListener listener) {
        // A second show while one is up returns early, so the buttons keep reporting to the
        // listener passed in the first call.
        if (shown) {
            Log.i("WindowUtils", "return cause already shown");
            return;
        }

        shown = true;
        Log.i("WindowUtils", "showPopupWindow");
        // Only the window manager comes from the application context; the view itself is inflated
        // from ctx as given.
        appContext = ctx.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        popupView = buildView(ctx, listener);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.format = PixelFormat.TRANSLUCENT;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        params.gravity = Gravity.CENTER;
        windowManager.addView(popupView, params);
        Log.i("WindowUtils", "add view");
    }

    public static void hide() {
        Log.i("WindowUtils", "hide " + shown + ", " + popupView);
        // Returns quietly when nothing is shown, so calling hide twice removes the view only once.
        if (!shown || popupView == null) {
            return;
        }
        Log.i("WindowUtils", "hidePopupWindow");
        windowManager.removeView(popupView);
        // popupView is not cleared here, so shown alone decides whether the next hide removes
        // anything.
        shown = false;
    }

    private static View buildView(Context ctx, final BatchLockListener listener) {
        Log.i("WindowUtils", "setUp view");
        View view = ViewInflater.inflate(ctx, R.layout.swipe_lala, 1080, 1920);

        Button btn_no = (Button) view.findViewById(R.id.btn_no);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("WindowUtils", "cancel on click");
                // With a null listener the click only writes a log line; both buttons pass an
                // empty string.
                if(listener!=null)
                    listener.onCancel("");

            }
        });


        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("WindowUtils", "cancel on click");
                if(listener!=null)
                    listener.onConfirm("");
            }
        });

        // Back closes the overlay without calling onCancel or onConfirm and is consumed; any other
        // key returns false and goes on to default handling.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean keyHandled;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        keyHandled = true;
                        hide();
                        break;
                    default:
                        keyHandled = false;
                        break;
                }
                return keyHandled;
            }
        });

        return view;
    }
}
