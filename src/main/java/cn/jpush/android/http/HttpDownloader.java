/*
 * Downloads the body of a URL over HTTP, retrying failed attempts with pauses between them.
 * downloadBytes calls fetchBytes up to four times and stops at the first non-null result.
 * fetchBytes opens an HttpURLConnection and reads the body on a 200 response, checking it against
 * the announced Content-Length. getResponse is a separate path that sends a GET through HttpUtils
 * and retries until it sees 200. Header values and log text come from a table that the static
 * initializer fills when the class loads.
 */
package cn.jpush.android.http;

import android.os.Build;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jpush.android.storage.Logger;
import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class HttpDownloader
{
  /**
   * Each fetchBytes call makes its own attempts, so retryCount 3 allows up to four calls of four
   * attempts each, sixteen connections in all.
   */
  public static byte[] downloadBytes(String url, int retryCount, long retryInterval, int options)
  {
    byte[] bytes = null;
    for (int i = 0; i < 4; i++)
    {
      bytes = fetchBytes(url, retryCount, retryInterval);
      if (bytes != null)
        break;
    }
    return bytes;
  }

  public static HttpResponse getResponse(String url, int retryCount, long interval)
  {
    Logger.verbose(strings[9], strings[19] + url);
    // An out-of-range interval, such as 100, becomes 2000 ms. retryCount is not clamped, so zero
    // or a negative value allows a single attempt.
    if ((interval < 200L) || (interval > 60000L))
      interval = 2000L;
    int attempt = 0;
    HttpResponse httpResponse = null;
    while (true)
    {
      try
      {
        HttpRequest httpRequest = new HttpRequest(url);
        httpRequest.setRequestProperty(strings[3], strings[11]);
        httpRequest.setRequestProperty(strings[4], strings[16]);
        // Build.VERSION.SDK holds the API level as a string, so it is parsed before the
        // comparison.
        if (Integer.parseInt(Build.VERSION.SDK) < 8)
          System.setProperty(strings[13], strings[10]);
        // A response that is not 200 is kept in httpResponse and the loop retries. A later
        // exception leaves the older response in place.
        httpResponse = HttpUtils.httpGet(null, httpRequest);
        int responseCode = httpResponse.getResponseCode();
        Logger.debug(strings[9], strings[14] + responseCode);
        if (responseCode == 200)
          return httpResponse;
      }
      catch (Exception exception)
      {
        Logger.debugWithError(strings[9], strings[15], exception);
      }
      catch (AssertionError assertionError)
      {
        Logger.info(strings[9], strings[18] + assertionError.toString());
      }
      // Gives up after the caller's retries and hands back the last response, if any
      if (attempt >= retryCount)
        return httpResponse;
      attempt++;
      try
      {
        // The pause is the same after every attempt. An interrupt is ignored and the loop goes on.
        Thread.sleep(interval);
      }
      catch (InterruptedException interruptedException)
      {
      }
    }
  }

  private static byte[] fetchBytes(String url, int retries, long interval)
  {
    // A value outside 1 to 10, such as 0 or 15, becomes 1. Because attempt starts at 0, this gives
    // maxRetries + 1 attempts.
    int maxRetries = (retries > 0) && (retries <= 10) ? retries : 1;
    // Same clamp as in getResponse: any interval outside 200 to 60000 ms becomes 2000 ms.
    long retryInterval = (interval >= 200L) && (interval <= 60000L) ? interval : 2000L;
    Logger.verbose(strings[9], strings[7] + url);
    int attempt = 0;
    InputStream inputStream = null;
    HttpURLConnection connection = null;
    while (true)
    {
      int responseCode = 0;
      int contentLength = 0;
      byte[] bytes = null;
      // Set once a 200 response has been read; other outcomes are retried
      boolean received = false;
      try
      {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty(strings[4], strings[16]);
        connection.addRequestProperty(strings[3], strings[11]);
        if (Integer.parseInt(Build.VERSION.SDK) < 8)
          System.setProperty(strings[13], strings[10]);
        responseCode = connection.getResponseCode();
        Logger.debug(strings[9], strings[14] + responseCode);
        if (responseCode == 200)
        {
          contentLength = connection.getContentLength();
          inputStream = connection.getInputStream();
          // A null stream leaves bytes null. The length check below then throws, and its catch
          // returns null.
          if (inputStream != null)
            bytes = IOUtils.toByteArray(inputStream);
          received = true;
        }
      }
      catch (SSLPeerUnverifiedException sslException)
      {
        Logger.warn(strings[9], strings[6]);
      }
      catch (Exception exception)
      {
        Logger.debugWithError(strings[9], strings[15], exception);
      }
      finally
      {
        if (inputStream != null)
        {
          try
          {
            inputStream.close();
          }
          catch (IOException ioException)
          {
          }
        }
        if (connection != null)
          connection.disconnect();
      }
      // A received response ends the call with no retry. Only exceptions and non-200 codes reach
      // the retry code below.
      if (received)
      {
        if (200 == responseCode)
        {
          try
          {
            // getContentLength gives -1 when the length is unknown, so any body passes. An
            // announced length of 1000 with 800 bytes read returns null, and a length of 0 also
            // returns null.
            if (contentLength != 0)
            {
              // Reject a body shorter than the announced length
              if (bytes.length < contentLength)
              {
                Logger.verbose(strings[9], strings[17]);
                return null;
              }
              return bytes;
            }
            Logger.verbose(strings[9], strings[12]);
            return null;
          }
          catch (Exception exception)
          {
            Logger.debugWithError(strings[9], strings[2], exception);
            return null;
          }
        }
        if (400 == responseCode)
        {
          Logger.verbose(strings[9], strings[8] + url);
          return null;
        }
        if (404 == responseCode)
        {
          Logger.verbose(strings[9], strings[0] + url);
          return null;
        }
        Logger.verbose(strings[9], strings[5] + responseCode + strings[1] + url);
        return null;
      }
      if (attempt >= maxRetries)
        return null;
      attempt++;
      // Waits longer after each failed attempt
      try
      {
        // The wait grows linearly: with 2000 ms it is 2000, then 4000, then 6000 ms.
        Thread.sleep(attempt * retryInterval);
      }
      catch (InterruptedException interruptedException)
      {
      }
    }
  }

  /**
   * Holds header names, header values and log text, indexed by position.
   */
  private static final String[] strings;

  static
  {
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    strings = new String[encoded.length];
    // Each entry is decoded once, in order, when the class loads.
    for (int n = 0; n < encoded.length; n++)
      strings[n] = decode(encoded[n]);
  }

  // Reverses the character-wise XOR applied to the stored strings
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int n = 0; n < chars.length; n++)
    {
      int position = n % 5;
      // Index n % 5 picks the XOR value 99, 65, 120, 118 or 87. For example, the character at
      // index 7 has position 2 and is XORed with 120. Applying the same XOR twice restores the
      // original character.
      chars[n] = (char) (chars[n] ^ (position != 0 ? position != 1 ? position != 2 ? position != 3 ? 87 : 118 : 120 : 65 : 99));
    }
    return new String(chars).intern();
  }
}
