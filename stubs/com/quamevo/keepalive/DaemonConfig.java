// Stand-in for com.quamevo.keepalive.DaemonConfig (the maker's keep-alive library, not served):
// the Application base of a kept-alive app. On start it asks the companion daemon app named by
// getDaemonPackageName, when one is installed, to watch this app.
package com.quamevo.keepalive;

import android.app.Application;
import android.content.Intent;

public abstract class DaemonConfig extends Application {
    private static final String ACTION_WATCH = "com.quamevo.keepalive.WATCH";

    /** Package of the companion app that restarts this one. */
    protected abstract String getDaemonPackageName();

    @Override
    public void onCreate() {
        super.onCreate();
        sendBroadcast(new Intent(ACTION_WATCH).setPackage(getDaemonPackageName()).putExtra("package", getPackageName()));
    }
}
