/*
 * For an outgoing-call broadcast, logs the dialed number and shows it in a toast. For any other
 * broadcast, registers the shared PhoneStateListener with TelephonyManager. That listener then
 * prints idle, ringing with the caller's number, or off-hook to standard output.
 */
package com.quamevo.applockone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class PhoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("action" + intent.getAction());
        // Every action other than the outgoing-call one is handled as an incoming-call event.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            String phoneNum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Log.i("拨出", "------------------------" + phoneNum);
            Toast.makeText(context, "ssssssss" + phoneNum, Toast.LENGTH_SHORT).show();
        } else {
            System.out.println("来电");
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //调用TelephonyManager的listen方法，然后监听它的状态
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            Log.i("meiy ", "ssssssssssssssssssssssssss");
        }
    }

    // One listener for all receiver instances, so each broadcast re-registers it instead of adding
    // another.
    static PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only the three call states are handled; any other value passes through the switch
            // with no output.
            switch (state) {
                //挂断
                case TelephonyManager.CALL_STATE_IDLE:
                    System.out.println("挂断");
                    break;
                //响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    System.out.println("响铃:来电号码" + incomingNumber);
                    //输出来电号码
                    break;
                //接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("接听");
                    break;
            }
        }
    };
}
