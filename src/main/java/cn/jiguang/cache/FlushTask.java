/*
 * Runnable that, when run on the tracker's executor, passes its stored tracker and context to the
 * static session-start check.
 */
package cn.jiguang.cache;

import android.content.Context;

final class FlushTask implements Runnable {
    final UsageTracker external;
    final Context context;

    FlushTask(UsageTracker tracker, Context context) {
        this.external = tracker;
        this.context = context;
    }

    @Override
    public final void run() {
        UsageTracker.reportSessionStart(this.external, this.context);
    }
}
