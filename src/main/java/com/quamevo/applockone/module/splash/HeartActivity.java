/*
 * Shows a one-pixel window pinned to the top-left corner and uses each resume to send analytics
 * events. A start call is made only when more than an hour has passed since the last stored call.
 * A daily event fires when the stored day differs from today. Page, retention and class-name
 * events are sent on every resume. Both gates keep their last value in PrefsHelper, so the checks
 * still hold after the process restarts. The static instance is set on resume and cleared on
 * destroy, which is what lets finishIfRunning close a running copy from elsewhere.
 */
package com.quamevo.applockone.module.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.utils.PrefsHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HeartActivity extends Activity {

    /**
     * Holds the most recently resumed copy, or null after onDestroy; finishIfRunning does nothing
     * while it is null.
     */
    private static HeartActivity instance;

    public static void start(Context context) {
        Intent intent = new Intent(context, HeartActivity.class);
        // Lets a caller that is not an Activity, such as a service or the application context,
        // start this screen; without the flag startActivity throws from such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void finishIfRunning() {
        if (instance != null) {
            instance.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // Shrinks the window to 1x1 pixels anchored at the top-left, so the activity can be
        // resumed without covering visible content.
        window.setGravity(Gravity.START | Gravity.TOP);
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = 1;
        params.height = 1;
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);
    }
    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        long intervalTime = 1000 * 60 * 60; //3600000

        long currentTime = System.currentTimeMillis();
        long lastHateTime = PrefsHelper.getInstance().getLong("LOCK_HATE_TIME", 0);
        // Milliseconds since the last stored start call. With nothing stored, the default 0 makes
        // this the whole epoch time, so the first resume passes. E.g. a value stored 59 minutes
        // ago gives 3,540,000, which is below the interval, so no call is made.
        long intervalCurrentTime = currentTime - lastHateTime;

        if (intervalCurrentTime > intervalTime){
            StatService.start(this);

            // Stored only when start is called, so the hour is counted from the last call, not
            // from the last resume.
            PrefsHelper.getInstance().putLong("LOCK_HATE_TIME", currentTime);
        }

        MobclickAgent.onResume(this);
        StatService.onPageStart(this, "HeartActivity");


        Date date = new Date(System.currentTimeMillis());
        // Formats the date to day precision only, so every resume on the same calendar day yields
        // the same string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String curDate = simpleDateFormat.format(date);
        Log.d("curDate", "---------------------------------"+curDate);

        boolean isNewDay = isDateChanged(curDate, PrefsHelper.getInstance().getString

                ("LOCK_HATE_DateOneBigger"));

        if (isNewDay) {

            // Saved before the events are sent, so later resumes on the same day skip this block.
            PrefsHelper.getInstance().putString("LOCK_HATE_DateOneBigger", curDate);

            StatService.onEvent(this, "HeartOne", "");

            MobclickAgent.onEvent(HeartActivity.this, "HeartOne");

            Log.d("toHeartActivity", "---------------------------------");

        }

        StatService.onEvent(this, "Heart_Retention", "");

        StatService.onEvent(this, "Heart", "", 1);

        Map<String, String> map = new HashMap<>();

        map.put("ClassName", "HeartActivity");

        StatService.onEvent(this, "Activitys", "ClassName", 1, map);

        /**
         * 用户自定义事件ID
         */
        MobclickAgent.onEvent(this, "Heart");

        MobclickAgent.onEvent(this, "Activitys", map);

        MobclickAgent.onEvent(this, "Heart_Retention");

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, "HeartActivity");

        Log.d("outHeartActivity", "---------------------------------");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Returns true unless both strings parse to the same day under yyyy-MM-dd, and an empty
     * saveDate counts as changed. E.g. an empty saved value gives true, two equal day strings give
     * false, and two different days give true.
     */
    public static boolean isDateChanged(String curDate, String saveDate) {
        boolean changed = true;
        Date curD = null, saveD = null;


        if (!"".equals(saveDate)) {  //saveDate为空时直接返回true

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                curD = sdf.parse(curDate);  //当前日期
                saveD = sdf.parse(saveDate); //到上次存储日期时间

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Compares the parsed millisecond values rather than the strings, so only the day they
            // name decides the result.
            if (curD.getTime() == saveD.getTime()) {
                changed = false;  //不加载 false
            } else {
                changed = true;  //加载
            }
        }

        return changed;
    }

}
