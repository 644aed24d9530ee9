/*
 * Queues JSON report entries, keeps the unsent ones in an app-private file as an object holding an
 * entry array, and posts them in size-limited batches through ReportSender. The public report
 * methods check their input and either send at once (reportArrayWithCallback) or queue a
 * ReportTask on a single background thread. sendWithCache merges the in-memory or on-disk entries
 * with new ones and writes them back when offline. Otherwise it splits them with splitArray,
 * stamps each batch with identity fields via fillPayload, and after each send drops the batch,
 * keeps the remainder or clears everything. The static cachedData mirrors the file, and
 * writeJsonFile serializes writes on lock.
 */
package cn.jiguang.cache.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.AppConstants;
import cn.jiguang.stat.model.SdkState;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringChecker;
import cn.jiguang.log.Log2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCache
{
  /**
   * Filled once in the static initializer through decode; members index into it for log texts,
   * JSON keys, charset names and file names.
   */
  static final String[] strings;
  static final String tag;
  /**
   * Report URL cached by normalizeUrl; while empty, getCachedUrl rebuilds it from
   * SdkState.getReportUrl.
   */
  private static String baseUrl;
  private static String appKey;
  private static String urlSuffix;
  private static final String cacheFilePrefix;
  /**
   * A single worker thread, so queued report tasks run one at a time in submission order and never
   * send the cache concurrently.
   */
  private static ExecutorService executor;
  /**
   * In-memory copy of the pending-entry object; null means not loaded yet or cleared, and
   * sendWithCache then reloads it from the file.
   */
  public static JSONObject cachedData = null;
  /**
   * Monitor that writeJsonFile holds while writing, so two threads cannot interleave writes to the
   * same file.
   */
  private static Object lock = new Object();

  /**
   * Total byte budget for one splitArray call (200 KiB); older entries beyond it are left out of
   * the batches.
   */
  private static final int MAX_BYTES_PER_PACK = 204800;
  /**
   * A batch is closed and a new one started once its entries exceed 40 KiB.
   */
  private static final int MAX_BYTES_PER_CHUNK = 40960;
  /**
   * Size budget trimCache keeps the cached entries plus an incoming array within.
   */
  private static final int MAX_BYTES_PER_DISK = 204800;

  static {
      String[] encoded = {
              "", "", "", "", "",
              "", "", "", "", "",
              "", "", "", "", "",
              "", "", "", "", "",
              "", "", "", "", "",
              "", "", "", "", "",
              "", "", "", "", "",
              "", "", "", "", "",
              "", "", "", "", "",
              "", "", "", "", "",
              "", "", "", "", "",
              "", "", "", "", "",
              "", "", "", "", ""
      };
      // Sized to match the encoded table, one decoded text per index.
      String[] arrayOfString = new String[65];
      for (int index = 0; index < arrayOfString.length; index++) {
          arrayOfString[index] = decode(encoded[index]);
      }
      strings = arrayOfString;

      tag = ReportCache.class.getSimpleName();
      // Starts empty, so the first getCachedUrl call resolves the URL lazily.
      ReportCache.baseUrl = "";
      appKey = decode("");
      urlSuffix = decode("");

    cacheFilePrefix = strings[19] + appKey;

    executor = Executors.newSingleThreadExecutor();
  }

  // XOR each character with a five-value rotating key
  private static String decode(String encodedString)
  {
      char[] arrayOfChar = encodedString.toCharArray();
      int i = arrayOfChar.length;
      int int3 = 0;
      int k;
      do
      {
          // Key cycles by position modulo 5 (120, 77, 20, 89, 36); for example, character 7 uses 7
          // % 5 = 2, key 20. XOR is its own inverse, so the same routine also encodes.
          int j = int3 % 5;
          if (j == 0)
              k = 120;
          else if (j == 1)
              k = 77;
          else if (j == 2)
              k = 20;
          else if (j == 3)
              k = 89;
          else
              k = 36;
          arrayOfChar[int3] = ((char) (arrayOfChar[int3] ^ k));
          int3++;
      } while (int3 < i);
      // intern makes equal decoded texts share one instance.
      return new String(arrayOfChar).intern();
  }

  public static String generateToken()
  {
    // A uid of 0 is treated as no identity, so no token can be built.
    long uid = SdkState.getUid();
    if (uid == 0L)
    {
      Log2.debug(tag, strings[40]);
      return null;
    }

    String token = SdkState.getToken();
    // Result is uid followed by md5(uid + md5(token)); for uid 12345 it reads "12345" plus 32 hex
    // digits.
    String hash = DeviceUtils.md5HexUtf8(uid + DeviceUtils.md5HexUtf8(token));
    if (StringChecker.isEmpty(hash))
      return null;
    return uid + "" + hash;
  }

  public static String getUrl(int unused)
  {
    try {
      // The lookup is only a reachability check on the host; if it throws, the cached base URL is
      // used instead.
      InetAddress.getByName(strings[19]);
    }
    catch (Exception e) {
      Log2.debug(tag, strings[17], e);
      return getCachedUrl();
    }

    // The int parameter is ignored; the URL is prefix, host and the fixed suffix.
    return strings[18] + strings[19] + urlSuffix;
  }

  public static String normalizeUrl(String url) {
    // Empty input returns "" and leaves the cached baseUrl unchanged.
    if (StringChecker.isEmpty(url)) {
      Log2.warn(tag, strings[64]);
      return "";
    }

    // Adds the prefix and suffix only when missing, so a URL that already has them is stored
    // unchanged; the result also becomes the new baseUrl.
    if (!url.startsWith(strings[62]))
    {
      url = strings[62] + url;
    }
    if (!url.endsWith(urlSuffix)) {
      url = url + urlSuffix;
    }
    baseUrl = url;
    Log2.verbose(tag, strings[63] + baseUrl);
    return baseUrl;
  }

  public static String signPayload(String payload, int unused)
  {
    if (StringChecker.isEmpty(payload)) {
      Log2.debug(tag, strings[37]);
      return null;
    }

    // Gives the md5 hex of the gzip-compressed payload, not the payload itself; it is computed
    // before the uid check.
    String encodedPayload = gzipCompress(payload);

    long uid = SdkState.getUid();
    if (uid == 0L)
    {
      Log2.debug(tag, strings[36]);
      return null;
    }

    String token = SdkState.getToken();
    // Same scheme as generateToken, with the payload digest appended before the outer md5, so the
    // signature changes whenever the payload does.
    String hash = DeviceUtils.md5HexUtf8(uid + DeviceUtils.md5HexUtf8(token) + encodedPayload);
    if (StringChecker.isEmpty(hash))
      return null;
    return uid + "" + hash;
  }

    /**
     * 将传入的JSONArray按合理的数据协议拆分成集合
     *
     * @param jsonArray 待切分的JSONArray
     * @param unused 未使用
     * @return 切分后的JSONArray集合，逆序排列
     */
  private static ArrayList<JSONArray> splitArray(JSONArray jsonArray, int unused)
  {
    ArrayList<JSONArray> result = new ArrayList<JSONArray>();
    JSONArray chunk = new JSONArray();

    if ((jsonArray == null) || (jsonArray.length() <= 0)) {
      return result;
    }

    int totalBytes = 0;
    int chunkBytes = 0;

    // Walks from the last entry back to the first, so the newest entries fill the first batch.
    // Example: sizes 30000 then 20000 from the end: after the second, chunkBytes is 50000 > 40960,
    // so the 30000 batch is closed and the new one starts at 20000.
    for (int index = jsonArray.length() - 1; index >= 0; index--) {
      // Items that are not JSON objects are skipped and count toward no limit.
      JSONObject jsonObject = jsonArray.optJSONObject(index);

      if (jsonObject != null)
      {
        try {
          int size = jsonObject.toString().getBytes(strings[32]).length;

          totalBytes += size;

          // Once the running total passes 204800, the entry that crossed it still goes into the
          // current batch, and all older entries are left out.
          if (totalBytes > MAX_BYTES_PER_PACK) {
            chunk.put(jsonObject);
            result.add(chunk);
            return result;
          }

          chunkBytes += size;

          // An entry over 40960 bytes arriving at an empty batch closes that empty batch first;
          // sendWithCache skips empty batches.
          if (chunkBytes > MAX_BYTES_PER_CHUNK)
          {
            result.add(chunk);

            // 重置计数器
            chunk = new JSONArray();

            chunkBytes = size;
          }
          chunk.put(jsonObject);
        } catch (Exception e) {
          // An entry whose size cannot be measured is logged and skipped.
          Log2.error(tag, e.getMessage());
        }
      }
    }

    if (chunk.length() > 0) {
      result.add(chunk);
    }

    return result;
  }

  public static JSONObject readJsonFile(Context context, String key)
  {
    FileInputStream in = null;
    if ((key != null) && (key.length() > 0))
    {
      // The derived name is used only in log texts; the file itself is opened by key.
      String fileName = getCacheFileName(key);

      if (context == null)
      {
        Log2.debug(tag, strings[58] + fileName);
        return null;
      }
      byte[] bytes;
      try {
        in = context.openFileInput(key);
        // One byte more than available() is allocated, and a single read call fills it.
        bytes = new byte[in.available() + 1];
        in.read(bytes);
      }
      catch (FileNotFoundException e) {
        Log2.debug(tag, strings[47] + fileName + strings[56] + e.getMessage());
        return null;
      } catch (IOException e) {
        Log2.debug(tag, strings[53] + fileName + strings[54] + e.getMessage());
        return null;
      }
      finally {
        // The stream is closed on every path, including the early returns in the catch blocks.
        closeQuietly(in);
      }

      try {
        String text = new String(bytes, strings[32]);

        // A file written with null content reads back as empty and yields null here, not an empty
        // object.
        if (StringChecker.isEmpty(text)) {
          Log2.debug(tag, fileName + strings[59]);
          return null;
        }
        return new JSONObject(text);
      }
      catch (UnsupportedEncodingException e) {
        Log2.debug(tag, strings[50] + fileName + strings[54] + e.getMessage());
      } catch (JSONException e) {
        Log2.debug(tag, strings[55] + fileName + strings[52] + e.getMessage());
      }

    } else {
      Log2.debug(tag, strings[57]);
    }

    return null;
  }

  public static void resetCache(Context context)
  {
    Log2.debug(tag, strings[31]);
    // Both files are overwritten with empty content; deleteCacheFile also clears the in-memory
    // copy.
    writeJsonFile(context, strings[30], null);
    deleteCacheFile(context);
    writeJsonFile(context, strings[1], null);
  }

  public static void trimCache(Context context, int newArraySize)
  {
    // Trims only what is already loaded in memory; nothing is read from disk here.
    if (cachedData == null) {
      return;
    }
    // An incoming array alone at or over the budget discards the whole cache.
    if (newArraySize >= MAX_BYTES_PER_DISK) {
      deleteCacheFile(context);
      return;
    }

    int oldSize = 0;
    try {
      // If the charset is unsupported the size stays 0, the excess below becomes negative, and
      // nothing is trimmed.
      oldSize = cachedData.toString().getBytes(strings[22]).length;
    } catch (UnsupportedEncodingException e) {
    }

    // This now holds the excess over the budget, not the old size.
    oldSize += newArraySize - MAX_BYTES_PER_DISK;

    if (oldSize <= 0) {
      return;
    }

    JSONArray entries = cachedData.optJSONArray(strings[0]);

    if ((entries != null) && (entries.length() > 0)) {
      try {
        JSONArray kept = new JSONArray();
        int length = 0;

        for (int i = 0; i < entries.length(); i++) {
          JSONObject jsonObject = entries.getJSONObject(i);

          if (jsonObject != null)
          {
            // Drops the oldest entries first: an entry is kept once the entries before it reach
            // the excess. Example: excess 15600, entries of 10000 bytes: entries 0 and 1 are
            // dropped, entry 2 is kept, freeing 20000.
            if (length >= oldSize) {
              kept.put(jsonObject);
            }
            length += jsonObject.toString().getBytes(strings[22]).length;
          }
        }

        if (kept.length() > 0)
          cachedData.put(strings[0], kept);
        else {
          // If every entry was dropped, the cache is cleared, and the write below stores empty
          // content.
          cachedData = null;
        }

        writeJsonFile(context, strings[1], cachedData);
      } catch (JSONException e) {
      } catch (UnsupportedEncodingException e) {
      }
    }
  }

  public static void reportArray(Context context, JSONArray jsonArray)
  {
    // Shorthand for the queued path with no SDK name.
    reportArrayAsync(context, jsonArray, "");
  }
    /**
     * 上报数据
     *
     * @param context 上下文
     * @param jsonArray 待发送的JSONArray数据
     * @param callback 上报结果回调
     */
  public static void reportArrayWithCallback(Context context, JSONArray jsonArray, ReportCallback callback)
  {
    // Runs on the calling thread and bypasses the cache, so a failed send here is not stored for
    // retry.
    Log2.verbose(tag, strings[33]);

    JSONObject payload = new JSONObject();

    if ((context == null) || (jsonArray == null) || (jsonArray.length() <= 0))
    {
      Log2.warn(tag, strings[34] + context + strings[35] + jsonArray);

      // The callback gets -1 for a null context or a null or empty array, and nothing is sent.
      if (callback != null)
        callback.onResult(-1);
    }
    else
    {
      try {
        Log2.debug(tag, strings[25] + jsonArray.toString().getBytes(strings[22]).length);
      } catch (UnsupportedEncodingException e) {
      }

      try
      {
        payload.put(strings[0], jsonArray);
      } catch (JSONException e) {
        Log2.debug(tag, strings[27] + e);

        if (callback != null) {
          callback.onResult(-1);
        }

        return;
      }

      int statusCode = -1;

      try {
        // fillPayload returning false (no uid or app key) reports -1 without sending.
        if (!fillPayload(payload, context)) {
          if (callback != null)
            callback.onResult(statusCode);
          return;
        }
      } catch (Exception e) {
        Log2.debug(tag, strings[29] + e);

        if (callback != null) {
          callback.onResult(statusCode);
          return;
        }
        return;
      }

      try
      {
        Log2.dump(tag, strings[20] + payload.toString(1));
      } catch (JSONException e) {
        Log2.dump(tag, strings[20] + payload.toString());
      }

      // Only HTTP 200 maps to 0 for the callback; any other result gives -1.
      int result = ReportSender.send(context, payload, true);

      if (callback != null)
      {
        if (result == 200) {
          statusCode = 0;
        }
        callback.onResult(statusCode);
      }
    }
  }

    /**
     * 在后台线程中异步上报数据
     *
     * @param context 上下文
     * @param jsonArray 待发送的JSONArray数据集合
     * @param sdkName 发起上报的SDK类型名称
     */
  public static void reportArrayAsync(Context context, JSONArray jsonArray, String sdkName)
  {
    // Validation happens on the caller's thread; the send itself runs later on the executor, so
    // this returns before anything is sent.
    if (context == null)
    {
      Log2.debug(tag, strings[39]);
      return;
    }

    if ((jsonArray == null) || (jsonArray.length() <= 0))
    {
      Log2.debug(tag, strings[38]);
      return;
    }

    ReportTask task = new ReportTask(context, jsonArray, sdkName);
    executor.execute(task);
  }

  public static void reportObject(Context context, JSONObject jsonObject)
  {
    JSONArray jsonArray = new JSONArray();
    // Wraps the single object so it follows the same queued array path.
    jsonArray.put(jsonObject);

    reportArrayAsync(context, jsonArray, "");
  }

  public static void reportObjectAsync(Context context, JSONObject jsonObject, String sdkName)
  {
    JSONArray jsonArray = new JSONArray();
    jsonArray.put(jsonObject);

    reportArrayAsync(context, jsonArray, sdkName);
  }

  private static void persistPending(Context context, JSONObject cachedData, ArrayList<JSONArray> pendingBatches)
  {
    JSONArray jsonArray = new JSONArray();

    // With no batches left, the cache is cleared first, but an empty entry array is still stored
    // and written below.
    if (pendingBatches.size() <= 0)
    {
      deleteCacheFile(context);
    } else {
      // Flattens the remaining batches back into one entry array, in batch order.
      for (int i = 0; i < pendingBatches.size(); i++) {
        JSONArray array = pendingBatches.get(i);

        for (int j = 0; j < array.length(); j++)
        {
          if (array.optJSONObject(j) != null) {
            jsonArray.put(array.optJSONObject(j));
          }
        }
      }
    }

    try {
      // The object from sendWithCache already carries the fields fillPayload added, so they are
      // written to the file along with the entries.
      cachedData.put(strings[0], jsonArray);
    }
    catch (JSONException e) {
    }

    // The passed object becomes the in-memory cache, keeping memory and file in step.
    ReportCache.cachedData = cachedData;

    writeJsonFile(context, strings[1], cachedData);
  }

  static void removeSentBatch(Context context, JSONObject parentElement, JSONArray sentChunk, ArrayList<JSONArray> remainingBatches)
  {
    // When one batch remains it is the one just sent, so the whole cache is cleared.
    if (remainingBatches.size() == 1)
    {
      deleteCacheFile(context);
      return;
    }

    if (sentChunk == null) {
      return;
    }

    if (remainingBatches.size() > 1) {
      // Drops the sent batch, then rebuilds the stored entry array from the rest.
      remainingBatches.remove(sentChunk);

      JSONArray jsonArray = new JSONArray();

      for (int i = 0; i < remainingBatches.size(); i++) {
        JSONArray array = remainingBatches.get(i);

        for (int j = 0; j < array.length(); j++)
        {
          if (array.optJSONObject(j) != null) {
            jsonArray.put(array.optJSONObject(j));
          }
        }
      }
      try
      {
        parentElement.put(strings[0], jsonArray);
      } catch (JSONException e) {
      }

      cachedData = parentElement;
      // 写入本地文件
      writeJsonFile(context, strings[1], cachedData);
    }
  }

  public static void closeQuietly(Closeable closeable)
  {
    // A null argument is ignored, and an IOException on close is swallowed.
    if (closeable != null)
      try {
        closeable.close();
      }
      catch (IOException e) {
      }
  }

  public static boolean writeJsonFile(Context context, String key, JSONObject object)
  {
    if (StringChecker.isEmpty(key)) {
      Log2.debug(tag, strings[45]);
      return false;
    }
    // The derived name is used only in log texts; the file is opened by key.
    String fileName = getCacheFileName(key);

    if (context != null) {

      synchronized (lock) {
        String content = "";
        // Null content writes an empty file, which readJsonFile treats as no cache.
        if (object != null) {
          content = object.toString();

          if (key.equals(strings[1])) {
            try {
              Log2.verbose(tag, strings[43] + object.toString(1));
            } catch (Exception e) {
              Log2.debug(tag, strings[44], e);
            }
          }
        }
        FileOutputStream out = null;

        try {
          // MODE_PRIVATE replaces the existing content instead of appending to it.
          out = context.openFileOutput(key, Context.MODE_PRIVATE);
          out.write(content.getBytes(strings[32]));
          return true;
        } catch (FileNotFoundException e) {
          Log2.debug(tag, strings[47] + fileName + strings[49] + e.getMessage());
          return false;
        } catch (UnsupportedEncodingException e) {
          Log2.debug(tag, strings[50] + fileName + strings[42] + e.getMessage());
          return false;
        } catch (IOException e) {
          Log2.debug(tag, strings[41] + fileName + strings[42] + e.getMessage());
          return false;
        } catch (NullPointerException e) {
          Log2.debug(tag, strings[51] + fileName + strings[46] + e.getMessage());
          return false;
        }
        finally
        {
          closeQuietly(out);
        }
      }
    }

    // Reached only for a null context; nothing is written.
    Log2.debug(tag, strings[48] + fileName);
    return false;
  }

  private static boolean fillPayload(JSONObject payload, Context context)
    throws JSONException
  {
    // Called again for every batch on the same object, so each call overwrites the same fields.
    payload.put(strings[13], "");

    long uid = SdkState.getUid();

    // Without a uid or an app key the caller must not send; both cases return false.
    if (uid == 0L) {
      Log2.error(tag, strings[12]);
      return false;
    }
    else
    {
      payload.put(strings[9], uid);

      String userKey = DeviceUtils.getAppKey(context);

      if (!StringChecker.isEmpty(userKey))
      {
        payload.put(strings[8], userKey);
      }
      else
      {
        Log2.error(tag, strings[10]);
        return false;
      }

      ReportExtras.getInstance().fill(payload);

      payload.put(strings[15], strings[11]);

      String token = SdkState.getToken();

      if (!StringChecker.isEmpty(token))
      {
        payload.put(strings[6], token);
      }
      else
      {
        // A missing token or SDK version is only logged; the payload still goes out without that
        // field.
        Log2.notice(tag, strings[16]);
      }

      if (!StringChecker.isEmpty(AppConstants.sdkVersionCode))
      {
        payload.put(strings[14], AppConstants.sdkVersionCode);
      }
      else
      {
        Log2.notice(tag, strings[7]);
      }

      return true;
    }
  }

  private static String getCachedUrl()
  {
    if (StringChecker.isEmpty(baseUrl))
    {
      // May still return "" when no report URL is stored in SdkState.
      normalizeUrl(SdkState.getReportUrl());
    }
    return baseUrl;
  }

  private static void deleteCacheFile(Context context)
  {
    // Memory is cleared first; the file is emptied by an overwrite, and deleted only if that
    // overwrite fails.
    cachedData = null;

    if (writeJsonFile(context, strings[1], null))
      return;

    try
    {
      String key = strings[1];
      if (context.deleteFile(getCacheFileName(key))) {
        Log2.error(tag, strings[4] + getCacheFileName(key));
      }
    }
    catch (IllegalArgumentException e) {
      Log2.error(tag, strings[5] + e.getMessage());
    }
    catch (Exception e)
    {
      Log2.error(tag, strings[5] + e.getMessage());
    }
  }

    /**
     * 合并本地缓存与新数据；无网络时写回缓存，否则分块上报并按结果更新缓存
     */
  static void sendWithCache(Context context, JSONArray jsonArray, String sdkName)
  {
      // Loaded lazily; when present, payload is the same object as cachedData, so the appends
      // below change the in-memory cache directly.
      if (cachedData == null) {
          cachedData = readJsonFile(context, strings[1]);
      }
      JSONObject payload = cachedData;
      if (payload == null) {
          payload = new JSONObject();
      }
      JSONArray allData = payload.optJSONArray(strings[0]);
      if (allData == null) {
          allData = new JSONArray();
      }
      try {
          if ((jsonArray != null) && (jsonArray.length() > 0)) {
              for (int i = 0; i < jsonArray.length(); i++) {
                  // New entries go after the cached ones, so the array runs oldest to newest; a
                  // JSONException here skips the offline write.
                  allData.put(jsonArray.get(i));
              }
          }
          // Offline, the merged list is saved and nothing is sent.
          if (!DeviceUtils.isNetworkConnected(context)) {
              payload.put(strings[0], allData);
              writeJsonFile(context, strings[1], payload);
              return;
          }
      } catch (JSONException e) {
      }

      if (allData.length() <= 0) {
          return;
      }

      ArrayList<JSONArray> batches = splitArray(allData, MAX_BYTES_PER_CHUNK);
      // Tracks which batches are still unsent; it is what persistPending and removeSentBatch write
      // back.
      ArrayList<JSONArray> remaining = new ArrayList<JSONArray>();
      remaining.addAll(batches);
      try {
          Log2.debug(tag, strings[25] + allData.toString().getBytes(strings[22]).length);
      } catch (UnsupportedEncodingException e) {
      }
      Log2.debug(tag, strings[26] + batches.size() + strings[24]);

      boolean stopped = false;
      for (int i = 0; i < batches.size(); i++) {
          JSONArray batch = batches.get(i);
          if (stopped) {
              return;
          }
          if (batch.length() <= 0) {
              remaining.remove(batch);
              continue;
          }

          try {
              // The entry key is replaced with just this batch, so until the next write the
              // in-memory cache holds only this batch.
              payload.put(strings[0], batch);
          } catch (JSONException e) {
              Log2.debug(tag, strings[27] + e);
              removeSentBatch(context, payload, batch, remaining);
              continue;
          }

          try {
              // Without identity fields nothing can be sent: the current and later batches are
              // kept and the loop ends.
              if (!fillPayload(payload, context)) {
                  persistPending(context, payload, remaining);
                  return;
              }
          } catch (Exception e) {
              Log2.debug(tag, strings[29] + e);
              persistPending(context, payload, remaining);
              return;
          }

          if (payload != null) {
              try {
                  Log2.dump(tag, strings[20] + payload.toString(1));
              } catch (JSONException e) {
                  Log2.dump(tag, strings[20] + payload.toString());
              }
          }

          int statusCode = ReportSender.send(context, payload, true);

          if (!TextUtils.isEmpty(sdkName) && sdkName.equals(SdkType.JANALYTICS.name())) {
              Log2.info(tag, sdkName + strings[21] + (statusCode == 200 ? strings[23] : strings[28]));
          }

          // -1 keeps this batch stored, yet later batches are still tried.
          if (statusCode == -1) {
              persistPending(context, payload, remaining);
              continue;
          }
          // 401 时清空缓存，并停止后续分块的上报
          if (statusCode == 401) {
              deleteCacheFile(context);
              stopped = true;
              continue;
          }
          // These codes also keep the batch for a later run and go on to the next one.
          if (statusCode == 404 || statusCode == 429 || statusCode == 500) {
              persistPending(context, payload, remaining);
              continue;
          }
          // These results count as done and the batch is dropped; any other status leaves the
          // cache as it is. Example: three batches, the first gets 200, and the file is rewritten
          // with the other two.
          if (statusCode == 200 || statusCode == -2 || statusCode == -3 || statusCode == -4 || statusCode == -5) {
              removeSentBatch(context, payload, batch, remaining);
          }
      }
  }

  static void updateCache(Context context, JSONObject jsonObject)
  {
    // Replaces both the in-memory copy and the file with the given object.
    cachedData = jsonObject;
    writeJsonFile(context, strings[1], jsonObject);
  }

  public static boolean isSameUrl(String url)
  {
    // Resolves the URL lazily and stores it back, which leaves baseUrl unchanged.
    baseUrl = getCachedUrl();

    if ((StringChecker.isEmpty(url)) || (StringChecker.isEmpty(baseUrl)))
      return false;

    // Exact string match; an empty argument or an empty cached URL gives false.
    return url.equals(baseUrl);
  }

  public static String buildUrl(String path)
  {
    try
    {
      InetAddress.getByName(strings[19]);
    }
    catch (Exception e) {
      // On lookup failure the cached base URL is returned without the path.
      return getCachedUrl();
    }
    return strings[18] + strings[19] + path;
  }

  public static String base64Encode(String text)
  {
    String encoded;
    try {
      // Uses the platform default charset; URL_SAFE uses '-' and '_' in place of '+' and '/', and
      // NO_WRAP adds no line breaks. Any failure, including a null text, returns null.
      encoded = Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
    catch (Exception e) {
      encoded = null;
      Log2.error(strings[2], strings[3]);
    }

    return encoded;
  }

  private static String gzipCompress(String input)
  {
    String hash = null;

    try
    {
      byte[] bytes = input.getBytes(strings[32]);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      GZIPOutputStream gzip = new GZIPOutputStream(baos);

      gzip.write(bytes);
      // Closing the gzip stream first writes the gzip trailer into baos, so the digest covers the
      // complete compressed output.
      gzip.close();

      byte[] compressed = baos.toByteArray();
      baos.close();
      // Returns the md5 hex of the compressed bytes, not the bytes themselves; null on failure.
      hash = DeviceUtils.md5Hex(compressed);
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return hash;
  }

  private static String getCacheFileName(String key)
  {
    if (StringChecker.isEmpty(key)) {
      Log2.debug(tag, strings[45]);
      return null;
    }
    // The key for the pending cache maps to one name and every other key to a shared second name;
    // these names are used only for logs and deleteFile.
    if (key.equals(strings[1])) {
      return strings[60];
    }
    return strings[61];
  }

}
