/*
 * Lists the packages reported by the PackageManager, optionally dropping those flagged as system
 * apps, and turns each into an AppInfo holding its label, package name, version name and version
 * code. getInstalledAppsJson reuses that list with system apps included and maps each AppInfo to a
 * JSONObject inside a JSONArray. getRequestedPermissions reads the permissions requested by the
 * calling app's own package. Failures are logged and produce partial, empty or null results
 * instead of exceptions.
 */
package cn.jiguang.deviceinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.log.Log2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoCollector {
  /**
   * Indexes 0 to 3 serve as the log tag and log messages, and 4 to 7 as the JSON keys in
   * getInstalledAppsJson, so reordering entries changes their roles.
   */
  private static final String[] strings = {
      decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode("")
  };

  // Undoes the XOR obfuscation of the stored string literals.
  private static String decode(String s) {
    // Each char is XORed with a mask picked by its position modulo 5, so position 7 uses 7 % 5 = 2
    // and gets mask 2; applying the same pass twice returns the input.
    char[] cs = s.toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 5) {
        case 0: mask = 27; break;
        case 1: mask = 109; break;
        case 2: mask = 2; break;
        case 3: mask = 87; break;
        default: mask = 78; break;
      }
      cs[i] = (char) (mask ^ cs[i]);
      i++;
    } while (i < cs.length);
    return new String(cs).intern();
  }
  
  public static ArrayList<AppInfo> getInstalledApps(Context context, boolean containSysApps) {
    ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    try {
      PackageManager packageManager = context.getPackageManager();
      // Flag 0 asks for no extra package details; only the basic fields read below are needed.
      List<PackageInfo> installedPack = packageManager.getInstalledPackages(0);
      
      for (int i = 0; i < installedPack.size(); i++) {
        // A per-package try means one bad entry is logged with its exception message and skipped
        // while the loop goes on with the rest.
        try {
          PackageInfo packageInfo = installedPack.get(i);
          if (!containSysApps && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            continue;
          }
  
          AppInfo tmpInfo = new AppInfo();
          // loadLabel resolves the display label through the PackageManager.
          tmpInfo.appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
          tmpInfo.packageName = packageInfo.packageName;
          tmpInfo.versionName = packageInfo.versionName;
          tmpInfo.versionCode = packageInfo.versionCode;
          apps.add(tmpInfo);
          
        } catch (Exception e) {
          Log2.debug(AppInfoCollector.strings[0], (AppInfoCollector.strings[3] + e.getMessage()));
        }
      }
  
    } catch (IndexOutOfBoundsException e) {
      Log2.debug(AppInfoCollector.strings[0], AppInfoCollector.strings[1]);
    } catch (Exception e) {
      Log2.debug(AppInfoCollector.strings[0], AppInfoCollector.strings[2]);
    }
    return apps;
  }
  
  public static String[] getRequestedPermissions(Context context) {
    PackageManager pManager = context.getPackageManager();
    String pkName = context.getPackageName();
    PackageInfo pInfo;
    try {
      pInfo = pManager.getPackageInfo(pkName, PackageManager.GET_PERMISSIONS);
      
    } catch (PackageManager.NameNotFoundException e) {
      Log2.error(strings[0], "", e);
      // Callers must handle null when the app's own package cannot be found.
      return null;
    }
    return pInfo.requestedPermissions;
  }
  
  public static JSONArray getInstalledAppsJson(Context ctx) {
    // true keeps system apps in the JSON list.
    ArrayList<AppInfo> appList = getInstalledApps(ctx,true);
    JSONArray apps = new JSONArray();
    try {
    	  for (AppInfo a : appList) {
		    	JSONObject app = new JSONObject();
		    	app.put(AppInfoCollector.strings[4], a.appName);
		    	app.put(AppInfoCollector.strings[6], a.packageName);
		    	app.put(AppInfoCollector.strings[5], a.versionName);
		    	app.put(AppInfoCollector.strings[7], a.versionCode);
		    	// The object is added only after all four puts succeed, so a JSONException stops
		    	// the loop without adding a half-filled entry; earlier entries stay in the array.
		    	apps.put(app);
		    }
    }catch(JSONException e)
    {
    	   
    }
    return apps;
  }
}
