/*
 * Handles the response to the config query posted by ConfigManager.syncConfig. On a 200 response
 * it copies each name/value item under every key of the "config" object into preferences as
 * appId_key.name entries. It then stores the server timestamp, records the sync time and notifies
 * that appId's listener. The other outcomes shown here, a non-200 code, an HTTP failure or a parse
 * error, record the sync time, which defers the next attempt by the full interval.
 */
package com.ralnevio.v4.sdk;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;

class ConfigSyncHandler extends JsonHttpResponseHandler {
  final ConfigManager owner;

  ConfigSyncHandler(ConfigManager owner) {
    this.owner = owner;
  }

  @Override
  public void onSuccess(int statusCode, JSONObject json) {
    SharedPreferences.Editor prefsEditor = this.owner.getEditor();
    // A non-200 code still counts as a sync, so no new request happens until the interval passes.
    if (statusCode != 200) {
      Log.d(ConfigManager.logTag, "onSuccess statusCode=" + statusCode);
      prefsEditor.putLong("coco_sync_time", System.currentTimeMillis());
      prefsEditor.commit();
      return;
    }
    Log.d(ConfigManager.logTag, "onSuccess");
    String timestamp = null;
    String appId = null;
    try {
      timestamp = json.getString("timestamp");
    } catch (Exception ex) {
      Log.e(ConfigManager.logTag, ex.getMessage());
    }
    try {
      // The appId from the response, not the one sent, decides the cache key prefix and which
      // listener is called. If it is missing, appId stays null and keys start with "null_".
      appId = json.getString("appId");
    } catch (Exception ex) {
      Log.e(ConfigManager.logTag, ex.getMessage());
    }
    try {
      // getJSONObject throws when "config" is absent, so that case goes to the catch below and
      // only the sync time is saved.
      JSONObject items = json.getJSONObject("config");
      if (null != items) {
        Iterator<String> keys = items.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          JSONArray keyItems = items.getJSONArray(key);
          int keyItemsNum = keyItems.length();
          for (int i = 0; i < keyItemsNum; i++) {
            JSONObject keyItem = (JSONObject) keyItems.get(i);
            // Example: for appId "a1", key "ui" holding an item named "color" with value "red" is
            // stored as "a1_ui.color" = "red", which ConfigHelper.getString("a1", "ui.color", ...)
            // reads.
            String cacheKey = ConfigHelper.buildKey(appId, key + "." + keyItem.get("name"));
            Log.d(ConfigManager.logTag, "cache key=" + cacheKey + ",value=" + keyItem.getString("value"));
            prefsEditor.putString(cacheKey, keyItem.getString("value"));
          }
        }
        if (null != timestamp && timestamp.trim().length() > 0) {
          prefsEditor.putString("coco_timestamp", timestamp);
        }
        prefsEditor.putLong("coco_sync_time", System.currentTimeMillis());
        prefsEditor.commit();
        ConfigListener listener = this.owner.listeners.get(appId);
        if (null != items && null != listener) {
          listener.onConfigUpdated();
        }
      }
    } catch (Exception ex) {
      Log.e(ConfigManager.logTag, ex.getMessage());
      // This commits the same editor, so values put before the failing item are saved along with
      // the sync time, but the new timestamp is not.
      prefsEditor.putLong("coco_sync_time", System.currentTimeMillis());
      prefsEditor.commit();
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    Log.e(ConfigManager.logTag, "onFailure statusCode = " + statusCode);
    SharedPreferences.Editor prefsEditor = this.owner.getEditor();
    // Network or HTTP errors also set the sync time, so a retry waits for the full interval.
    prefsEditor.putLong("coco_sync_time", System.currentTimeMillis());
    prefsEditor.commit();
  }
}
