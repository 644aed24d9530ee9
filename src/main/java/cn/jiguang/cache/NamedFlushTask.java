/*
 * Queued by the named-page resume path, it runs the same session-start check for its stored
 * tracker and context.
 */
package cn.jiguang.cache;

import android.content.Context;

final class NamedFlushTask implements Runnable {
	final UsageTracker external;
	final Context context;

	NamedFlushTask(UsageTracker tracker, Context context) {
		this.external = tracker;
		this.context = context;
	}

	@Override
	public final void run() {
		UsageTracker.reportSessionStart(this.external, this.context);
	}
}
