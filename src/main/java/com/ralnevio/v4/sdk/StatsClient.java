/*
 * Sends POST requests with gzip bodies through one shared AsyncHttpClient. The static initialiser
 * picks the base URL once from CocoSdk.debugMode. Each request path, such as "/target/query", is
 * appended to that base and logged before the asynchronous call hands the response to the supplied
 * handler.
 */
package com.ralnevio.v4.sdk;

import android.content.Context;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

public class StatsClient {
  private static AsyncHttpClient httpClient;
  private static String baseUrl = null;
  private static final String logTag = "CocoData_" + StatsClient.class.getSimpleName();

  static {
    if (CocoSdk.debugMode) {
      baseUrl = "http://192.168.15.39:3000";
    } else {
      baseUrl = "http://stats.sdkvendor.example";
    }
    httpClient = new AsyncHttpClient();
  }

  public static void post(Context context, String url, Header[] headers, HttpEntity entity, ResponseHandlerInterface responseHandler) {
    // The content type is always application/gzip, whatever the entity holds.
    httpClient.post(context, buildUrl(url), headers, entity, "application/gzip", responseHandler);
  }

  private static String buildUrl(String url) {
    String requestUrl = baseUrl + url;
    Log.d(logTag, requestUrl);
    return requestUrl;
  }
}
