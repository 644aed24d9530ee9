/*
 * Tracks how long each page stays in the foreground and turns those durations into session
 * reports. A resume call stamps a start time and queues a task that decides, from the gap since
 * the last pause, whether a new session begins; if one does, it reports a fresh session record
 * plus any cached page-time record. Pause and flush calls append a PageTime and queue a SaveTask,
 * and saveCache folds the page times, session duration and device fields into one JSON record
 * written through ReportCache. Work runs on one single-thread executor, and cache access in the
 * static helpers synchronizes on lock.
 */
package cn.jiguang.cache;

import android.app.Application;
import android.content.Context;

import cn.jiguang.stat.model.SharedPrefs;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringChecker;
import cn.jiguang.log.Log2;
import cn.jiguang.stat.model.SdkState;
import cn.jiguang.cache.store.ReportCache;
import cn.jiguang.stat.system.SystemInfo;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageTracker {
	/**
	 * Lookup table built by the static initializer; every log message and JSON key in this class
	 * is taken from it by index.
	 */
	static final String[] strings;
	private static UsageTracker instance = null;
	/**
	 * One worker thread, so queued session-start and save tasks run in submission order, off the
	 * caller's thread.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private String currentPage = null;
	/**
	 * Set by buildJson for a new session or restored from shared preferences otherwise; saveCache
	 * copies it into the cached record.
	 */
	String sessionId = null;
	/**
	 * Page durations in seconds, appended by pause and flush, serialized by saveCache and replaced
	 * by an empty list after a cached record is reported.
	 */
	ArrayList<PageTime> pageTimes = new ArrayList<>();
	/**
	 * Session gap threshold in seconds; it is multiplied by 1000 before being compared with
	 * millisecond timestamps.
	 */
	long intervalSeconds = 30L;
	long startTime = 0L;
	long endTime = 0L;
	/**
	 * Result of the last session-start decision; saveCache merges stored page times only when no
	 * new session was uploaded.
	 */
	boolean shouldUpload = false;
	/**
	 * The first check compares against the end time persisted by a previous run instead of the
	 * in-memory endTime.
	 */
	boolean firstRun = true;
	/**
	 * Makes saveCache merge previously stored page times only on its first call.
	 */
	boolean firstLoad = true;
	public static boolean hasStarted = false;
	public static boolean hasStopped = false;
	/**
	 * Keeps resume and pause paired; a second resume or pause without its partner only logs a
	 * warning.
	 */
	private boolean inPage = false;
	private boolean enabled = true;
	/**
	 * Start of the last page closed by onPause; saveCache uses it as the session start when none
	 * is stored.
	 */
	long prevStartTime = 0L;
	private WeakReference<JSONObject> cachedObject = null;
	/**
	 * In-memory copy of the cached record; loadCachedData reads the file only while this is null.
	 */
	JSONObject cachedData = null;
	Object lock = new Object();

	private UsageTracker() {
	}

	/**
	 * Lazily creates the tracker on the first call and returns that same object on later calls.
	 */
	public static UsageTracker getInstance() {
		if(instance == null) {
			synchronized(UsageTracker.class) {
				instance = new UsageTracker();
			}
		}

		return instance;
	}

	// The session id is a hash of the app key, the device id and the start time.
	private JSONObject buildJson(Context context, long time) {
		// Stores the start time as the session start that saveCache later reads to compute the
		// session duration.
		SharedPrefs.putLong(context, strings[15], this.startTime);
		StringBuilder builder = new StringBuilder();
		String value = DeviceUtils.getAppKey(context);
		// An empty app key or device id is skipped, so the hash input can shrink to just the
		// timestamp.
		if(!StringChecker.isEmpty(value)) {
			builder.append(value);
		}

		value = DeviceUtils.getOrCreateDeviceId(context);
		if(!StringChecker.isEmpty(value)) {
			builder.append(value);
		}

		builder.append(time);
		this.sessionId = DeviceUtils.md5Hex(builder.toString());
		SharedPrefs.putString(context, strings[13], this.sessionId);
		JSONObject json = new JSONObject();

		try {
			// When unregistered no record is returned, but the new session id has already been
			// stored above.
			if(!SdkState.isRegistered()) {
				Log2.v(strings[0], strings[16]);
				json = null;
			} else {
				putDeviceInfo(json);
				json.put(strings[7], SdkState.getUid());
				json.put(strings[13], this.sessionId);
				// Marks the record type; reportSessionStart tags the cached page-time record with
				// a different type value.
				json.put(strings[10], strings[14]);
			}
		} catch (JSONException e) {
			json = null;
		}

		return json;
	}

	// Starts a new session when the gap since the last pause exceeds the interval,
	// and reports it together with the cached page times; otherwise restores the stored session id.
	static void reportSessionStart(UsageTracker tracker, Context context) {
		// When unregistered, neither a decision nor a restore happens, so sessionId and
		// shouldUpload keep their previous values.
		if (!SdkState.isRegistered()) {
			Log2.v(strings[0], strings[12]);
			return;
		}
		boolean upload = true;
		if (tracker.firstRun) {
			tracker.firstRun = false;
			Log2.d(strings[0], strings[8]);
			long lastEndTime = SharedPrefs.getLong(context, strings[6], -1L);
			long timeDiff = tracker.startTime - lastEndTime;
			// Example: a 30 s interval gives 30000 ms; a start 20000 ms after the stored end
			// continues the old session, while 40000 ms starts a new one. A missing stored end
			// (-1) counts as a new session.
			if (lastEndTime != -1L && timeDiff <= tracker.intervalSeconds * 1000L) {
				upload = false;
			}
		} else if (tracker.startTime - tracker.endTime <= tracker.intervalSeconds * 1000L) {
			upload = false;
		}
		tracker.shouldUpload = upload;
		if (upload) {
			Log2.d(strings[0], strings[11]);
			JSONArray arr = new JSONArray();
			JSONObject json = tracker.buildJson(context, tracker.startTime);
			if (json != null) {
				arr.put(json);
			}
			JSONObject cached;
			// Reading, tagging and clearing the cached record happen under the lock so that
			// saveCache cannot write in between.
			synchronized (tracker.lock) {
				cached = tracker.loadCachedData(context);
				if (cached != null && cached.length() > 0) {
					try {
						cached.put(strings[10], strings[9]);
						cached.put(strings[7], SdkState.getUid());
					} catch (Exception e) {
					}
					// Clearing the stored record and the page list keeps the same durations from
					// being reported twice.
					ReportCache.writeJsonFile(context, strings[5], null);
					tracker.cachedData = null;
					tracker.pageTimes = new ArrayList<>();
				}
			}
			if (cached != null && cached.length() > 0) {
				arr.put(cached);
			}
			// One call sends the new session record, if it was built, together with the previous
			// cached record.
			ReportCache.reportArray(context, arr);
			return;
		}
		// For a continuing session, reuse the id that was saved when that session began.
		tracker.sessionId = SharedPrefs.getString(context, strings[13], null);
	}

	/**
	 * Writes two OS-derived fields into the given record; buildJson and saveCache both call it, so
	 * session and cached records carry the same device fields.
	 */
	private static void putDeviceInfo(JSONObject jsonObject) throws JSONException {
		String sysInfo = SystemInfo.getOsInfo();
		String type = sysInfo.split("")[0];
		String os = sysInfo.split("")[1];
		jsonObject.put(strings[20], type);
		jsonObject.put(strings[21], os);
	}

	static void saveCache(UsageTracker tracker, Context context) {
		if (context != null) {
			synchronized (tracker.lock) {
				// This key is the one reportSessionStart reads on the first check of the next run.
				SharedPrefs.putLong(context, strings[6], tracker.endTime);
				SharedPrefs.putLong(context, strings[28], tracker.endTime);
				if (tracker.firstLoad) {
					tracker.firstLoad = false;

					// Merge page times left over from the previous run into the current list.
					if (!tracker.shouldUpload && tracker.loadCachedData(context) != null) {
						JSONArray savedTimes = tracker.loadCachedData(context).optJSONArray(strings[26]);
						if (savedTimes != null) {
							ArrayList<PageTime> pageTimes = new ArrayList<>();
							for (int i = 0; i < savedTimes.length(); i++) {
								try {
									JSONObject item = savedTimes.optJSONObject(i);
									if (item != null) {
										Iterator<String> iterator = item.keys();
										// Each stored entry is a one-key object mapping a page
										// name to seconds; only its first key is read.
										if (iterator.hasNext()) {
											String key = iterator.next();
											long value = item.getLong(key);
											pageTimes.add(new PageTime(key, value));
										}
									}
								} catch (Exception e) {
									Log2.i(strings[0], e.getMessage());
								}
							}
							// Stored entries come first, then this run's entries, in their
							// original order.
							pageTimes.addAll(tracker.pageTimes);
							tracker.pageTimes = new ArrayList<>();
							tracker.pageTimes.addAll(pageTimes);
						}
					}
				}
				// Starts from the existing record, so fields already present are kept or
				// overwritten in place.
				JSONObject data = tracker.loadCachedData(context);
				if (data == null) {
					data = new JSONObject();
				}
				JSONArray timesJson = new JSONArray();
				for (int i = 0; i < tracker.pageTimes.size(); i++) {
					PageTime pageTime = tracker.pageTimes.get(i);
					JSONObject timeJson = new JSONObject();
					try {
						timeJson.put(pageTime.name, pageTime.duration);
						timesJson.put(timeJson);
					} catch (JSONException e) {
					}
				}
				// With no page times, any page-time array already in the record is left as it is.
				if (timesJson.length() > 0) {
					try {
						data.put(strings[26], timesJson);
					} catch (JSONException e) {
					}
				}
				// An empty record, for example nothing cached and no page times, is neither
				// completed nor written.
				if (data.length() > 0) {
					try {
						long storedStart = SharedPrefs.getLong(context, strings[15], 0L);
						long duration;
						if (storedStart == 0) {
							duration = tracker.endTime - tracker.prevStartTime;
							// With no stored start, the duration falls back to the last page's
							// span: endTime - prevStartTime = 45000 ms gives 45 s, and zero or a
							// negative span gives 10 s.
							duration = duration > 0 ? duration / 1000 : 10;
							SharedPrefs.putLong(context, strings[15], tracker.prevStartTime);
						} else {
							// Example: a stored start of 1000000 ms and an end of 1125000 ms give
							// 125 s of session time.
							duration = (tracker.endTime - storedStart) / 1000;
						}
						data.put(strings[25], duration);
						data.put(strings[7], SdkState.getUid());
						data.put(strings[13], tracker.sessionId);
						putDeviceInfo(data);
					} catch (Exception e) {
					}
					tracker.cachedData = data;
					if (tracker.cachedData != null) {
						try {
							// Passes the record's byte length in the configured encoding to
							// ReportCache before the record is written.
							ReportCache.trimCache(context, tracker.cachedData.toString().getBytes(strings[27]).length);
						} catch (UnsupportedEncodingException e) {
						} catch (Exception e) {
							Log2.i(strings[0], e.getMessage());
						}
					}
					ReportCache.writeJsonFile(context, strings[5], tracker.cachedData);
				}
			}
		}
	}

	/**
	 * Refuses calls when disabled, when there is no context, or when the context is an
	 * Application, because the page name is taken from the context's class.
	 */
	private boolean checkContext(Context context, String callerName) {
		if(!this.enabled) {
			Log2.e(strings[0], strings[18]);
			return false;
		} else if(context == null) {
			Log2.e(strings[0], strings[17]);
			return false;
		} else if(context instanceof Application) {
			Log2.w(strings[0], strings[19] + callerName);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Once cachedData is set, later calls return it without rereading; a null file result leaves
	 * it null, so the next call reads the file again.
	 */
	final JSONObject loadCachedData(Context context) {
		if(this.cachedData == null) {
			this.cachedData = ReportCache.readJsonFile(context, strings[5]);
		}

		return this.cachedData;
	}

	public final void onResume(Context context) {
		if(this.checkContext(context, strings[1])) {
			hasStarted = true;

			// A second resume before a pause keeps the first start time.
			if(this.inPage) {
				Log2.w(strings[0], strings[2]);
			} else {
				this.inPage = true;
				this.startTime = System.currentTimeMillis();
				// The page name is the caller's class name, which onPause must match.
				this.currentPage = context.getClass().getName();

				try {
					// Executor rejections are swallowed, and the page stays marked as started.
					this.executor.execute(new FlushTask(this, context));
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Unlike onResume, this skips checkContext, and the page name comes from the caller.
	 */
	public final void onResumeWithName(Context context, String pageName) {
		if(this.inPage) {
			Log2.w(strings[0], strings[29]);
		} else {
			this.inPage = true;
			this.currentPage = pageName;
			this.startTime = System.currentTimeMillis();

			try {
				this.executor.execute(new NamedFlushTask(this, context));
			} catch (Exception e) {
			}

		}
	}

	public final void onPause(Context context) {
		if(this.checkContext(context, strings[22])) {
			hasStopped = true;

			if(!this.inPage) {
				Log2.w(strings[0], strings[23]);
			} else {
				// inPage is cleared even when the page name does not match, so the next resume is
				// accepted.
				this.inPage = false;
				if(this.currentPage != null && this.currentPage.equals(context.getClass().getName())) {
					this.endTime = System.currentTimeMillis();
					// Integer division truncates the duration, so 90500 ms becomes 90 s.
					long duration = (this.endTime - this.startTime) / 1000L;
					PageTime pageTime = new PageTime(this.currentPage, duration);
					this.pageTimes.add(pageTime);
					// Kept for saveCache's fallback session start.
					this.prevStartTime = this.startTime;

					try {
						this.executor.execute(new SaveTask(this, context));
					} catch (Exception e) {
					}

				} else {
					Log2.e(strings[0], strings[24]);
				}
			}
		}
	}

	public final void onPauseWithName(Context context, String pageName) {
		if(!this.inPage) {
			Log2.w(strings[0], strings[4]);
		} else {
			this.inPage = false;
			// The given name must equal the one passed to onResumeWithName.
			if(this.currentPage != null && this.currentPage.equals(pageName)) {
				this.endTime = System.currentTimeMillis();
				long duration = (this.endTime - this.startTime) / 1000L;
				PageTime pageTime = new PageTime(this.currentPage, duration);
				this.pageTimes.add(pageTime);

				try {
					this.executor.execute(new SaveTask(this, context));
				} catch (Exception e) {
				}

			} else {
				Log2.w(strings[0], strings[3]);
			}
		}
	}

	/**
	 * Records the running page's time so far without leaving the page: inPage and startTime stay
	 * unchanged, so a later pause counts again from the same start.
	 */
	public final void onFlush(Context context) {
		try {
			if(this.currentPage == null) {
				return;
			}

			if(!this.inPage) {
				return;
			}

			this.endTime = System.currentTimeMillis();
			long duration = (this.endTime - this.startTime) / 1000L;
			PageTime pageTime = new PageTime(this.currentPage, duration);
			this.pageTimes.add(pageTime);
			this.executor.execute(new SaveTask(this, context));
		} catch (Exception e) {
		}

	}

	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", ""
		};
		// Each entry is decoded once at class load and then shared through strings.
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		strings = decoded;
	}

	// Each char is XOR-ed with a five-byte rolling key.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 110;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 99;
					break;
				case 3:
					key = 115;
					break;
				default:
					key = 2;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
