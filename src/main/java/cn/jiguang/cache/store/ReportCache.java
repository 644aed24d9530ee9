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
  static final String[] strings;
  static final String tag;
  private static String baseUrl;
  private static String appKey;
  private static String urlSuffix;
  private static final String cacheFilePrefix;
  private static ExecutorService executor;
  public static JSONObject cachedData = null;
  private static Object lock = new Object();

  private static final int MAX_BYTES_PER_PACK = 204800;
  private static final int MAX_BYTES_PER_CHUNK = 40960;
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
      String[] arrayOfString = new String[65];
      for (int index = 0; index < arrayOfString.length; index++) {
          arrayOfString[index] = decode(encoded[index]);
      }
      strings = arrayOfString;

      tag = ReportCache.class.getSimpleName();
      ReportCache.baseUrl = "";
      appKey = decode("");
      urlSuffix = decode("");

    cacheFilePrefix = new StringBuilder(strings[19]).append(appKey).toString();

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
      return new String(arrayOfChar).intern();
  }

  public static String generateToken()
  {
        long appKey = SdkState.getUid();

        if (appKey == 0L)
      {
        Log2.debug(tag, strings[40]);
          return null;
      }

        String str1 = SdkState.getToken();
        String str2 = DeviceUtils.md5HexUtf8(appKey + DeviceUtils.md5HexUtf8(str1));
    if (StringChecker.isEmpty(str2))
      return null;
        String str3 = appKey + "" + str2;
        return str3;
  }

  public static String getUrl(int paramInt)
  {
      String ip = null;
    try {
          ip = strings[19];
        InetAddress.getByName(ip);
    }
    catch (Exception localException) {
      Log2.debug(tag, strings[17], localException);
      return getCachedUrl();
    }

      String str1 = strings[18] + strings[19] + urlSuffix;
      return str1;
  }

  public static String normalizeUrl(String paramString) {
      String str1 = null;
    String str2;

    if (StringChecker.isEmpty(paramString)) {
      Log2.warn(tag, strings[64]);
      return "";
    }

      str1 = strings[62];

      if (!paramString.startsWith(str1))
    {
          str1 = strings[62];
        paramString = str1 + paramString;
    }
    if (!paramString.endsWith(urlSuffix)) {
      paramString = paramString + urlSuffix;
    }
    baseUrl = paramString;
      str1 = tag;
      str2 = strings[63];
    Log2.verbose(str1, str2 + baseUrl);
    return baseUrl;
  }

  public static String signPayload(String payload, int paramInt)
  {
      String str = null;

      if (StringChecker.isEmpty(payload)) {
      Log2.debug(tag, strings[37]);
      return str;
    }

      String encodedPayload = gzipCompress(payload);

      long appKey = SdkState.getUid();

      if (appKey == 0L)
    {
      Log2.debug(tag, strings[36]);
      return str;
    }

      String str1 = SdkState.getToken();
      String str2 = DeviceUtils.md5HexUtf8(appKey + DeviceUtils.md5HexUtf8(str1) + encodedPayload);

    if (StringChecker.isEmpty(str2))
      return null;
      String signedPayload = appKey + "" + str2;
      return signedPayload;
  }

    /**
     * 将传入的JSONArray按合理的数据协议拆分成集合
     *
     * @param jsonArray 待切分的JSONArray
     * @param paramInt 未使用
     * @return 切分后的JSONArray集合，逆序排列
     */
  private static ArrayList<JSONArray> splitArray(JSONArray jsonArray, int paramInt)
  {
      ArrayList<JSONArray> result = new ArrayList<JSONArray>();
      JSONArray jsonArray1 = new JSONArray();

    if ((jsonArray == null) || (jsonArray.length() <= 0)) {
      return result;
    }

      int i = 0;
      int i3 = 0;

    for (int i2 = jsonArray.length() - 1; i2 >= 0; i2--) {
      JSONObject jsonObject = jsonArray.optJSONObject(i2);

      if (jsonObject != null)
      {
        try {
          String str = jsonObject.toString();

          byte[] bytes = str.getBytes(strings[32]);
          int i1 = bytes.length;

          i += i1;

          if (i > MAX_BYTES_PER_PACK) {
          jsonArray1.put(jsonObject);
        result.add(jsonArray1);
        return result;
        }

          i3 += i1;

        if (i3 > MAX_BYTES_PER_CHUNK)
        {
          result.add(jsonArray1);

          // 重置计数器
          jsonArray1 = new JSONArray();

          i3 = i1;
        }
          jsonArray1.put(jsonObject);
        } catch (Exception localException) {
          Log2.error(tag, localException.getMessage());
        }
      }
    }

    if (jsonArray1.length() > 0) {
      result.add(jsonArray1);
    }

    return result;
  }

  public static JSONObject readJsonFile(Context context, String paramString)
  {
    FileInputStream localFileInputStream = null;
    JSONObject localObject;
    if ((paramString != null) && (paramString.length() > 0))
    {
      String str = getCacheFileName(paramString);

      if (context == null)
      {
        str = strings[58] + str;
        Log2.debug(tag, str);
          localObject = null;
        return localObject;
      }
      byte[] arrayOfByte;
      try {

          localFileInputStream = context.openFileInput(paramString);

          arrayOfByte = new byte[localFileInputStream.available() + 1];

          localFileInputStream.read(arrayOfByte);
      }
      catch (FileNotFoundException localFileNotFoundException) {
          str = strings[47] + str + strings[56] + localFileNotFoundException.getMessage();
        Log2.debug(tag, str);
        return null;
      }catch (IOException localIOException) {
          str = strings[53] + str + strings[54] + localIOException.getMessage();
        Log2.debug(tag, str);
        return null;
      }
      finally {
          closeQuietly(localFileInputStream);
      }

      try {
          String str1 = new String(arrayOfByte, strings[32]);

          if (StringChecker.isEmpty(str1)) {
          Log2.debug(tag, str + strings[59]);
            return null;
        }
          return new JSONObject(str1);
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException) {
          str = strings[50] + str + strings[54] + localUnsupportedEncodingException.getMessage();
        Log2.debug(tag, str);
      }catch (JSONException localJSONException) {
          str = strings[55] + str + strings[52] + localJSONException.getMessage();
        Log2.debug(tag, str);
      }

    } else {
      String str = strings[57];
      Log2.debug(tag,str);

    }

    return null;
  }

  public static void resetCache(Context context)
  {
      String str = strings[31];
      Log2.debug(tag, str);

      str =     strings[30];
      writeJsonFile(context, str, null);

      deleteCacheFile(context);

      str = strings[1];
      writeJsonFile(context, str, null);
  }

  public static void trimCache(Context context, int newArraySize)
  {
    if (cachedData == null) {
      return;
    }
    if (newArraySize >= MAX_BYTES_PER_DISK) {
      deleteCacheFile(context);
      return;
    }

    int oldSize = 0;
      String size;
      try {
          String rawOldCache = cachedData.toString();
          size = strings[22];
          byte[] bytes = rawOldCache.getBytes(size);
          oldSize = bytes.length;
      } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
      }


      oldSize += newArraySize - MAX_BYTES_PER_DISK;

    if (oldSize <= 0) {
      return;
    }


      JSONArray jsonArray1 = cachedData.optJSONArray(strings[0]);

    if ((jsonArray1 != null) && (jsonArray1.length() > 0)) {
      try {
          JSONArray jsonArray = new JSONArray();
        int length = 0;

        for (int i = 0; i < jsonArray1.length(); i++) {
            JSONObject jsonObject = jsonArray1.getJSONObject(i);

          if (jsonObject != null)
          {
            if (length >= oldSize) {
              jsonArray.put(jsonObject);
            }
              String string = jsonObject.toString();
              size = strings[22];
              byte[] arrayOfByte = string.getBytes(size);
            int k = arrayOfByte.length;

            length += k;
          }
        }

        if (jsonArray.length() > 0)
          cachedData.put(strings[0], jsonArray);
        else {
          cachedData = null;
        }
          size = strings[1];

        writeJsonFile(context, size, cachedData);
      } catch (JSONException localJSONException) {
      } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
      }
    }
  }

  public static void reportArray(Context context, JSONArray jsonArray)
  {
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
      int len;
      int statusCode;
      JSONObject payload;


    Log2.verbose(tag, strings[33]);

      payload = new JSONObject();

    if ((context == null) || (jsonArray == null) || (jsonArray.length() <= 0))
    {
      Log2.warn(tag, strings[34] + context + strings[35] + jsonArray);

      if (callback != null)
        callback.onResult(-1);
    }
    else
    {
        try {
          String s;
          String tagName;
          tagName = strings[22];
          len = jsonArray.toString().getBytes(tagName).length;
          s = strings[25] + len;
        Log2.debug(tag, s);
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
        }

        try
      {
          String s = strings[0];
        payload.put(s, jsonArray);
      }catch (JSONException localJSONException) {
          String tagName = strings[27]+ localJSONException;
        Log2.debug(tag, tagName);

        if (callback != null) {
          callback.onResult(-1);
        }

          return;
      }

      statusCode = -1;

        try {
          boolean result =  fillPayload(payload, context);

          if (!result) {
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
          String tagName = tag;

          String prefix = strings[20];
          String fulld = payload.toString(1);
          String logMsg = prefix +fulld;
        Log2.dump(tagName,logMsg);

      }catch (JSONException e) {
          String tagName = tag;
          String prefix = strings[20];
          String compliedMsg = prefix + payload.toString();
        Log2.dump(tagName,compliedMsg);
      }

      int result2 = ReportSender.send(context,payload,true);


      if (callback != null)
      {
        if (result2 == 200) {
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
     * @param paramString 发起上报的SDK类型名称
     */
  public static void reportArrayAsync(Context context, JSONArray jsonArray, String paramString)
  {
    if (context == null)
    {
        String str = tag;
        Log2.debug(str, strings[39]);
      return;
    }

    if ((jsonArray == null) || (jsonArray.length() <= 0))
    {
        String str = tag;
        Log2.debug(str, strings[38]);
        return;
    }

    ReportTask task = new ReportTask(context, jsonArray, paramString);
      executor.execute(task);
  }

  public static void reportObject(Context context, JSONObject jsonObject)
  {

      JSONArray jsonArray = new JSONArray();
    jsonArray.put(jsonObject);

    reportArrayAsync(context, jsonArray, "");
  }

  public static void reportObjectAsync(Context context, JSONObject jsonObject, String str)
  {
        JSONArray jsonArray = new JSONArray();
    jsonArray.put(jsonObject);

    reportArrayAsync(context, jsonArray, str);
  }

  private static void persistPending(Context context, JSONObject cachedData, ArrayList<JSONArray> pendingBatches)
  {
    String str;
        JSONArray jsonArray = new JSONArray();

    if (pendingBatches.size() <= 0)
    {
      deleteCacheFile(context);
    } else {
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
        String str1 = strings[0];
        cachedData.put(str1, jsonArray);
    }
    catch (JSONException localJSONException) {
    }

    ReportCache.cachedData = cachedData;

    str = strings[1];
    writeJsonFile(context, str, cachedData);
  }

  static void removeSentBatch(Context context, JSONObject parentElement, JSONArray sentChunk, ArrayList<JSONArray> remainingBatches)
  {
    if (remainingBatches.size() == 1)
    {
      deleteCacheFile(context);
      return;
    }

    if (sentChunk == null) {
      return;
    }

    if (remainingBatches.size() > 1) {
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
          String str = strings[0];
          parentElement.put(str, jsonArray);
      }catch (JSONException localJSONException) {
      }

      cachedData = parentElement;
      // 写入本地文件
      String fname = strings[1];
      writeJsonFile(context, fname, cachedData);
    }
  }

  public static void closeQuietly(Closeable paramCloseable)
  {
    if (paramCloseable != null)
      try {
        paramCloseable.close();
      }
      catch (IOException localIOException) {
      }
  }

  public static boolean writeJsonFile(Context context, String key, JSONObject object)
  {
      String str = null;

      if (StringChecker.isEmpty(key)) {
        Log2.debug(tag, strings[45]);
        return false;
    }
    String fileName = getCacheFileName(key);

    if (context != null) {

      synchronized (lock) {
        Object localObject2 = "";
        if (object != null) {
          localObject2 = object.toString();

            String localObject1 = strings[1];

          if (key.equals(localObject1)) {
            try {
              Log2.verbose(tag, strings[43] + object.toString(1));
            } catch (Exception localException) {
              Log2.debug(tag, strings[44], localException);
            }
          }
        }
          FileOutputStream localOutputStream = null;

        try {
          localOutputStream = context.openFileOutput(key, 0);

            String str1 = strings[32];
            byte[] arrayOfByte2 = ((String)localObject2).getBytes(str1);

          localOutputStream.write(arrayOfByte2);
            return true;
          } catch (FileNotFoundException fileNotFoundException) {
              str  = strings[47] + fileName + strings[49] + fileNotFoundException.getMessage();

            Log2.debug(tag, str);
            return false;
          } catch (UnsupportedEncodingException unsupportedEncodingException) {
              str  = strings[50] + fileName + strings[42] + unsupportedEncodingException.getMessage();

            Log2.debug(tag, str);
            return false;
          } catch (IOException ioException) {
              str  = strings[41] + fileName + strings[42] + ioException.getMessage();

            Log2.debug(tag, str);
            return false;
          } catch (NullPointerException nullPointerException) {
              str  = strings[51] + fileName + strings[46] + nullPointerException.getMessage();

            Log2.debug(tag, str);
            return false;
        }
          finally
          {
              closeQuietly(localOutputStream);
          }
      }
    }

    Object localObject1 = new StringBuilder(  strings[48]);
    String key2 = ((StringBuilder)localObject1).append(fileName).toString();
    Log2.debug(tag, key2);
    return false;
  }

  private static boolean fillPayload(JSONObject localJSONObject, Context paramContext)
    throws JSONException
  {

      String str1 = strings[13];
      Object localObject2 = "";

    localJSONObject.put(str1, localObject2);

      long appKey = SdkState.getUid();

    if (appKey == 0L) {
      Log2.error(tag, strings[12]);
      return false;
    }

      else
          {
              str1 = ReportCache.strings[9];

              localJSONObject.put(str1, appKey);

              String userKey = DeviceUtils.getAppKey(paramContext);

              if (!StringChecker.isEmpty(userKey))
              {
                  str1 = ReportCache.strings[8];
                  localJSONObject.put(str1, userKey);
              }
              else
              {
                  str1 = tag;
                  String message =  strings[10];

                  Log2.error(str1, message);
                  return false;
              }

              ReportExtras.getInstance().fill(localJSONObject);

              str1 = ReportCache.strings[15];

              String value = ReportCache.strings[11];


              localJSONObject.put(str1, value);

              String token = SdkState.getToken();

              if (!StringChecker.isEmpty(token))

              {

                  str1 = ReportCache.strings[6];

                  localJSONObject.put(str1, token);
              }

              else
              {

                  str1 = tag;

                  String message = ReportCache.strings[16];

                  Log2.notice(str1, message);
              }

              if (!StringChecker.isEmpty(AppConstants.sdkVersionCode))
              {

                  str1 = ReportCache.strings[14];

                  String sdkVersionCode = AppConstants.sdkVersionCode;

                  localJSONObject.put(str1, sdkVersionCode);
              }
              else
              {
                  str1 = tag;

                  String message = ReportCache.strings[7];

                  Log2.notice(str1, message);
              }

              return true;
          }
      }

    private static String getCachedUrl()
  {
      if (StringChecker.isEmpty(baseUrl))
      {
          normalizeUrl(SdkState.getReportUrl());
      }
    return baseUrl;
  }

  private static void deleteCacheFile(Context context)
  {
        cachedData = null;

        String str1 = strings[1];
        boolean b = writeJsonFile(context, str1, null);

          if (b)
           return;

          try
            {
              String key = strings[1];
              String fname = getCacheFileName(key);
              boolean isDel = context.deleteFile(fname);

              if (isDel) {
                Log2.error(tag, strings[4] + getCacheFileName(key));
              }
            }
            catch (IllegalArgumentException localIllegalArgumentException) {
              String str = tag;
              String localObject2 = strings[5];
              String localObject1 = localIllegalArgumentException.getMessage();
              localObject2 += localObject1;
            Log2.error(str,localObject2);
            }
            catch (Exception localException)
            {
              String str = tag;
              String localObject2 = strings[5];
              String localObject1 = localException.getMessage();
              localObject2 += localObject1;
              Log2.error(str,localObject2);
            }
    }

    /**
     * 合并本地缓存与新数据；无网络时写回缓存，否则分块上报并按结果更新缓存
     */
  static void sendWithCache(Context context, JSONArray jsonArray, String sdkName)
  {
      String fname = strings[1];
      if (cachedData == null) {
          cachedData = readJsonFile(context, fname);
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
                  allData.put(jsonArray.get(i));
              }
          }
          if (!DeviceUtils.isNetworkConnected(context)) {
              payload.put(strings[0], allData);
              writeJsonFile(context, strings[1], payload);
              return;
          }
      } catch (JSONException localJSONException) {
      }

      if (allData.length() <= 0) {
          return;
      }

      ArrayList<JSONArray> batches = splitArray(allData, MAX_BYTES_PER_CHUNK);
      ArrayList<JSONArray> remaining = new ArrayList<JSONArray>();
      remaining.addAll(batches);
      try {
          Log2.debug(tag, strings[25] + allData.toString().getBytes(strings[22]).length);
      } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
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
              payload.put(strings[0], batch);
          } catch (JSONException localJSONException) {
              Log2.debug(tag, strings[27] + localJSONException);
              removeSentBatch(context, payload, batch, remaining);
              continue;
          }

          try {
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
          if (statusCode == 404 || statusCode == 429 || statusCode == 500) {
              persistPending(context, payload, remaining);
              continue;
          }
          if (statusCode == 200 || statusCode == -2 || statusCode == -3 || statusCode == -4 || statusCode == -5) {
              removeSentBatch(context, payload, batch, remaining);
          }
      }
  }

  static void updateCache(Context context, JSONObject jsonObject)
  {
    cachedData = jsonObject;

    String str = strings[1];
    writeJsonFile(context, str, jsonObject);
  }

  public static boolean isSameUrl(String url)

  {
    baseUrl = getCachedUrl();

      if ((StringChecker.isEmpty(url)) || (StringChecker.isEmpty(baseUrl)))
      return false;

    return url.equals(baseUrl);
  }

  public static String buildUrl(String paramString)
  {
      String str;

      String str1 = strings[19];
      try
      {
          InetAddress.getByName(str1);
      }
      catch (Exception localException) {
      return getCachedUrl();
    }
      str1 = strings[18];
      str = str1 + strings[19] + paramString;

      return str;
  }

  public static String base64Encode(String paramString)
  {
      String str1;
      try {

         str1 = Base64.encodeToString(paramString.getBytes(), 10);

      }
      catch (Exception localException) {
          str1 = null;
          String[] arrayOfString = strings;
          String str2 = arrayOfString[2];
          String fnm = strings[3];

          Log2.error(str2,fnm);
      }

      return str1;
      }

  private static String gzipCompress(String input)
  {
        String readableHash = null;

    try
    {

        byte[] arrayOfByte1 = input.getBytes(strings[32]);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
      GZIPOutputStream localGZIPOutputStream = new GZIPOutputStream(baos);

      localGZIPOutputStream.write(arrayOfByte1);
      localGZIPOutputStream.close();

        byte[] arrayOfByte2 = baos.toByteArray();
      baos.close();
        readableHash = DeviceUtils.md5Hex(arrayOfByte2);

    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }catch (IOException localIOException) {
      localIOException.printStackTrace();
    }

    return readableHash;
  }

  private static String getCacheFileName(String paramString)
  {
      String str;

      if (StringChecker.isEmpty(paramString)) {
          Log2.debug(tag, strings[45]);
      return null;
    }
      str = strings[1];
    if (paramString.equals(str)) {
      return strings[60];
    }
    return strings[61];
  }

}
