/*
 * Reads the "referrer" extra from the incoming broadcast and reports it under the key "Referrer"
 * as a "Tracking_channels" event to both the Umeng and Baidu analytics SDKs.
 */
package com.quamevo.applockone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class InstallReferrerReceiver extends BroadcastReceiver {
    public InstallReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String referrer = "Empty";
        if (extras != null) {
            referrer = extras.getString("referrer");
            // No extras, a missing key or an empty value all become "Empty", so the event map
            // never carries null or an empty string.
            if ("".equals(referrer)||referrer==null) {
                referrer="Empty";
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("Referrer", referrer);


        MobclickAgent.onEvent(context, "Tracking_channels", map);
        StatService.onEvent(context, "Tracking_channels", "Referrer", 1, map);
    }
}
