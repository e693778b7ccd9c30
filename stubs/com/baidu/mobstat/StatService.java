/*
 * Stand-in for the Baidu mobile statistics SDK, whose servers can't be reached here. It keeps
 * only the members the app calls, and each call only writes a log line under the tag
 * "StatService".
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";

    /**
     * Unlike the Baidu SDK, start here begins no session and reports nothing.
     */
    public static void start(Context context) {
        Log.i(TAG, "start");
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        Log.i(TAG, "event " + eventId + " " + label + " x" + count);
    }

    public static void onEvent(Context context, String eventId, String label, int count, Map<String, String> attributes) {
        Log.i(TAG, "event " + eventId + " " + label + " x" + count + " " + attributes);
    }

    public static void onPageStart(Context context, String pageName) {
        Log.i(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.i(TAG, "page end " + pageName);
    }
}
