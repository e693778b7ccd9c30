// Stand-in for com.quamevo.keepalive.RepeatingTask (the maker's keep-alive library, not served):
// a job that AlarmManagerTask runs every getIntervalMs(), known by its key.
package com.quamevo.keepalive;

import android.content.Context;

public interface RepeatingTask {
    void execute(Context context);

    String getKey();

    long getIntervalMs();
}
