/*
 * Runnable wrapper that calls UsageTracker.saveCache for one tracker and context on whatever
 * thread executes it.
 */
package cn.jiguang.cache;

import android.content.Context;

final class SaveTask implements Runnable {
    final UsageTracker external;
    final Context context;

    SaveTask(UsageTracker tracker, Context context) {
        this.external = tracker;
        this.context = context;
    }

    @Override
    public final void run() {
        UsageTracker.saveCache(this.external, this.context);
    }
}
