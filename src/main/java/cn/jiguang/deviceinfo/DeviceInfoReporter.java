/*
 * Gathers screen, OS, locale, time zone and model values into a string map, compares it with the
 * last reported values, and queues a report when they differ or the schedule says one is due. The
 * last reported values live in cachedInfo, loaded from SharedPreferences on the first report call
 * in a process and replaced by ReportCallback after a successful send, which also writes them back
 * to the same preference file. saveId and loadId keep a device id in that file too. Control runs
 * from report through collectDeviceInfo and ReportCache.reportArrayWithCallback to
 * ReportCallback.onResult.
 */
package cn.jiguang.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.jiguang.analytics.schedule.ReportSchedule;
import cn.jiguang.stat.model.SdkState;
import cn.jiguang.cache.store.ReportCache;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringChecker;
import cn.jiguang.log.Log2;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 设备信息类.
 */
public class DeviceInfoReporter {
  /**
   * Each field uses one index both as its key in the collected map and as its preference entry
   * name, which lets report rebuild cachedInfo from preferences and lets ReportCallback store the
   * map under its own keys; index 3 names the preference file and 12 the device id entry.
   */
  static final String[] strings = {
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode("")
  };

  private static final String tag = DeviceInfoReporter.class.getSimpleName();
  /**
   * Package-private so ReportCallback can replace it after a successful report; stays null until
   * the first report call.
   */
  static Map<String, String> cachedInfo = null;

  // Undoes the XOR obfuscation of the stored string literals.
  private static String decode(String s) {
    char[] cs = s.toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 5) {
        case 0: mask = 13; break;
        case 1: mask = 120; break;
        case 2: mask = 11; break;
        case 3: mask = 63; break;
        default: mask = 2; break;
      }
      // Same per-position XOR pass as in AppInfoCollector, with a different cycle of five masks.
      cs[i] = (char) (cs[i] ^ mask);
      i++;
    } while (i < cs.length);
    return new String(cs).intern();
  }

  public static Map<String, String> collectDeviceInfo(Context context) {
    String resolution = null;
    String screenSize = null;
    String diagonal = null;
    String os = null;
    String language = null;
    String brand = null;
    String timeZone = null;

    // One try covers every step, so an exception leaves that value and all later ones null; if
    // getScreenSize throws, diagonal, os, brand, language and timeZone all end up "" in the map.
    try {
      resolution = DeviceUtils.getResolution();
      screenSize = DeviceUtils.getScreenSize(context);
      // The diagonal is formatted with the DecimalFormat pattern held in strings[13].
      DecimalFormat df = new DecimalFormat(DeviceInfoReporter.strings[13]);
      diagonal = df.format(DeviceUtils.getScreenDiagonal(context));

      os = "" + Build.VERSION.RELEASE;
      brand = Build.MODEL;
      language = context.getResources().getConfiguration().locale.toString();
      // The raw offset in milliseconds divided by 3,600,000 gives whole hours truncated toward
      // zero, ignoring daylight saving; +5:30 gives 5 and -3:30 gives -3.
      long rawOffset = TimeZone.getDefault().getRawOffset()/(3600*1000);
      // Every branch gives the plain decimal string, such as "8", "-5" or "0".
      timeZone = (rawOffset > 0 ? "" + rawOffset: (rawOffset < 0 ? "" + rawOffset: rawOffset + ""));
    } catch (Exception e) {
      Log2.info(tag, e.getMessage());
    }

    // The map always holds the same seven keys, with missing values stored as "" so they compare
    // equal to empty cached values.
    Map<String, String> map = new HashMap<String, String>();
    map.put(DeviceInfoReporter.strings[8], (StringChecker.isEmpty(resolution) ? "" : resolution));
    map.put(DeviceInfoReporter.strings[6], (StringChecker.isEmpty(screenSize) ? "" : screenSize));
    map.put(DeviceInfoReporter.strings[11], (StringChecker.isEmpty(os) ? "" : os));
    map.put(DeviceInfoReporter.strings[0], (StringChecker.isEmpty(language) ? "" : language));
    map.put(DeviceInfoReporter.strings[10], (StringChecker.isEmpty(timeZone) ? "" : timeZone));
    map.put(DeviceInfoReporter.strings[7], (StringChecker.isEmpty(brand) ? "" : brand));
    map.put(DeviceInfoReporter.strings[2], (StringChecker.isEmpty(diagonal) ? "" : diagonal));
    return map;
  }

  public static void saveId(Context context, String deviceid) {
    SharedPreferences prefs = context.getSharedPreferences(DeviceInfoReporter.strings[3], Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(DeviceInfoReporter.strings[12], deviceid);
    // commit writes synchronously; its boolean result is not checked.
    editor.commit();
  }

  public static String loadId(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences(DeviceInfoReporter.strings[3], Context.MODE_PRIVATE);
    // Returns null when no id was ever saved.
    return prefs.getString(DeviceInfoReporter.strings[12], null);
  }

  static boolean isDifferent(Map<String, String> previous, Map<String, String> current) {
    // A null or empty current map always counts as different; previous is dereferenced, so it must
    // be non-null.
    return (current == null || current.isEmpty() ? true : !previous.equals(current));
  }

  public static void report(Context context) {
    Log2.debug(tag, DeviceInfoReporter.strings[4]);

    if (!SdkState.canReport()) {
      return;
    }

    Map<String, String> map = collectDeviceInfo(context);

    if ((map == null) || (map.isEmpty())) {
      return;
    }

    // Only on the first call in a process is the cache rebuilt from preferences, with absent
    // entries turned into "" to match collectDeviceInfo's normalisation.
    if (cachedInfo == null) {
      cachedInfo = new HashMap<String, String>();
      SharedPreferences prefs = context.getSharedPreferences(DeviceInfoReporter.strings[3], Context.MODE_PRIVATE);
      String resolution = prefs.getString(DeviceInfoReporter.strings[8], null);
      String screenSize = prefs.getString(DeviceInfoReporter.strings[6], null);
      String language = prefs.getString(DeviceInfoReporter.strings[0], null);
      
      String os = prefs.getString(DeviceInfoReporter.strings[11], null);
      String timeZone = prefs.getString(DeviceInfoReporter.strings[10], null);
      String brand = prefs.getString(DeviceInfoReporter.strings[7], null);

      String diagonal = prefs.getString(DeviceInfoReporter.strings[2], null);
      cachedInfo.put(DeviceInfoReporter.strings[8], (StringChecker.isEmpty(resolution) ? "" : resolution));
      cachedInfo.put(DeviceInfoReporter.strings[6], (StringChecker.isEmpty(screenSize) ? "" : screenSize));
      
      cachedInfo.put(DeviceInfoReporter.strings[11], (StringChecker.isEmpty(os) ? "" : os));
      cachedInfo.put(DeviceInfoReporter.strings[0], (StringChecker.isEmpty(language) ? "" : language));
      cachedInfo.put(DeviceInfoReporter.strings[10], (StringChecker.isEmpty(timeZone) ? "" : timeZone));
      cachedInfo.put(DeviceInfoReporter.strings[7], (StringChecker.isEmpty(brand) ? "" : brand));
      cachedInfo.put(DeviceInfoReporter.strings[2], (StringChecker.isEmpty(diagonal) ? "" : diagonal));
    }

    boolean changed = false;
     // A report goes out either when any value differs from the cache or when the schedule says
     // one is due, even if nothing changed.
     if (isDifferent(map, cachedInfo) || ReportSchedule.isReportDue()) {
       changed = true;
     }

    if (!changed) {
      return;
    }

    JSONObject entry;
    try {
      // The entry holds the seven collected fields plus the uid and a fixed key and value pair
      // taken from strings[1] and strings[5].
      entry = new JSONObject(map);
      entry.put(DeviceInfoReporter.strings[9], SdkState.getUid());
      entry.put(DeviceInfoReporter.strings[1], DeviceInfoReporter.strings[5]);
    } catch (JSONException e) {
      Log2.info(tag, e.getMessage());
      return;
    }

    JSONArray arr = new JSONArray();
    arr.put(entry);

    // The callback keeps the sent map so the cache and preferences are updated only once the send
    // succeeds.
    ReportCallback callback = new ReportCallback(map, context);

    // cachedInfo is left unchanged here, so a second report call before the result arrives can
    // send the same values again.
    ReportCache.reportArrayWithCallback(context, arr, callback);
  }
}
