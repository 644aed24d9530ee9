/*
 * Finishes a device info report. On result 0 it replaces DeviceInfoReporter.cachedInfo with the
 * sent map when they differ and writes each entry into the shared preference file, then records
 * the current time under timeKey and marks the schedule as reported. Any other result changes
 * nothing, so the next report call compares against the old cache again.
 */
package cn.jiguang.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.analytics.schedule.ReportSchedule;
import cn.jiguang.stat.model.SharedPrefs;
import cn.jiguang.core.AppConstants;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ReportCallback implements cn.jiguang.cache.store.ReportCallback {
	/**
	 * Built once in the static block below with the same per-position XOR pass, using its own five
	 * masks.
	 */
	private static final String timeKey;

	static {
		// Undoes the XOR obfuscation of the stored key literal.
		char[] cs = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 5) {
				case 0: mask = 126; break;
				case 1: mask = 27; break;
				case 2: mask = 37; break;
				case 3: mask = 126; break;
				default: mask = 60; break;
			}
			cs[i] = (char) (cs[i] ^ mask);
			i++;
		} while (i < cs.length);
		timeKey = new String(cs).intern();
	}

	final Map params;
	final Context context;

	ReportCallback(final Map params, final Context context) {
		this.params = params;
		this.context = context;
	}

	@Override
	public final void onResult(int result) {
		// Only result 0 is treated as success.
		if (result == 0) {

			// An unchanged map skips the preference write, but the report time is still recorded
			// below.
			if (DeviceInfoReporter.isDifferent(params, DeviceInfoReporter.cachedInfo)) {
				DeviceInfoReporter.cachedInfo = params;

				// Persist the reported values so later runs can detect changes.
				if (params != null) {
					Set keys = params.keySet();

					if (keys != null && keys.size() > 0) {
						SharedPreferences prefs = context.getSharedPreferences(
                DeviceInfoReporter.strings[3], Context.MODE_PRIVATE);
						SharedPreferences.Editor mCommitter = prefs.edit();
						for (Iterator it = keys.iterator(); it.hasNext();) {
							String key = (String) it.next();
							// The cast holds for maps from collectDeviceInfo, whose values are all
							// Strings.
							mCommitter.putString(key, (String) params.get(key));
						}
						mCommitter.commit();
					}
				}
			}

			long now = System.currentTimeMillis();

			// Written through AppConstants.appContext rather than the context held by this
			// callback.
			SharedPrefs.putLong(AppConstants.appContext, timeKey, now);

			ReportSchedule.markReported();
		}
	}
}
