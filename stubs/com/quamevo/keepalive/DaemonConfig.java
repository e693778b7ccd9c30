// Stand-in for com.quamevo.keepalive.DaemonConfig (the maker's keep-alive library, not served):
// the Application base of a kept-alive app. The library runs a companion daemon, named by
// getDaemonPackageName, that restarts the app; no such companion exists here, so this stand-in
// only declares it, and KeepAliveManager does the restarting.
package com.quamevo.keepalive;

import android.app.Application;

public abstract class DaemonConfig extends Application {
    /** Package of the companion app that restarts this one. */
    protected abstract String getDaemonPackageName();
}
