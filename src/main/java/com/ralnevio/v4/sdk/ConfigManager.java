/*
 * Process-wide singleton that decides when to fetch remote configuration and builds the request. A
 * read through ConfigHelper calls syncIfDue, which posts only when no sync time is stored or the
 * stored one is more than the interval old. ConfigSyncHandler then writes the returned values and
 * a new sync time into the "coco_data_config" preferences that getPrefs opens. Targeting and
 * device data come from the shared TargetInfo. The handler looks up listeners registered per appId
 * after a successful sync.
 */
package com.ralnevio.v4.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralnevio.util.ResponseReader;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class ConfigManager {
  private static ConfigManager instance = null;
  private TargetInfo targetInfo = null;
  private Context context = null;
  static final String logTag = "CocoData_" + ConfigManager.class.getSimpleName();
  // 12 hours
  private static int syncIntervalMillis = 43200000;
  Map<String, ConfigListener> listeners = new HashMap();

  /**
   * The Context from the first call is kept; later calls get the same instance whatever Context
   * they pass.
   */
  protected static ConfigManager getInstance(Context context) {
    if (instance == null) {
      synchronized (ConfigManager.class) {
        if (instance == null) {
          instance = new ConfigManager(context);
        }
      }
    }
    return instance;
  }

  private ConfigManager(Context context) {
    this.context = context;
    this.targetInfo = TargetInfo.getInstance(context);
  }

  protected void syncIfDue(String appId) {
    if (needsSync()) {
      syncConfig(appId);
    }
  }

  protected void setTargetInfo(String appId, String targetKey, String targetValue) {
    this.targetInfo.putTargetGroup(appId, targetKey, targetValue);
  }

  protected void syncConfig(String appId) {
    String appIdentifier = this.targetInfo.getAppInfo().get("identifier");
    String targetIdentifier = this.targetInfo.getTargetGroup(appId).get(ConfigKey.appIdentifier.name());
    // A target-group entry named ConfigKey.appIdentifier overrides the package name from
    // TargetInfo. For example, a stored "com.other" is sent instead of the app's own package name.
    String identifier = appIdentifier;
    if (null != targetIdentifier) {
      identifier = targetIdentifier;
    }
    Map<String, String> targetGroup = this.targetInfo.getTargetGroup(appId);
    // When appId has its own group, the map is a merged copy, so this removal stays local. Without
    // one, it is TargetInfo's shared common map itself.
    targetGroup.remove(ConfigKey.appIdentifier.name());
    Map<String, String> appMap = new HashMap<>();
    appMap.put("appId", appId);
    // Echoes back the timestamp the server last returned; it is empty before the first successful
    // sync.
    appMap.put("timestamp", getPrefs().getString("coco_timestamp", ""));
    appMap.put("sdk_version", "1.0.0");
    appMap.put("appIdentifier", identifier);
    JSONObject params = new JSONObject(appMap);
    try {
      params.put("targetGroup", new JSONObject(targetGroup));
      params.put("device", new JSONObject(this.targetInfo.getDeviceInfo()));
    } catch (Exception ex) {
      Log.e(logTag, ex.getMessage());
    }
    Header[] headers = {new BasicHeader("Content-Encoding", "gzip")};
    ByteArrayEntity entity;
    try {
      // The body is gzip-compressed UTF-8 JSON, matching the Content-Encoding header. If
      // compression fails, nothing is sent and the sync time stays unchanged, so the next read
      // tries again.
      byte[] gzipData = ResponseReader.gzip(params.toString().getBytes("utf-8"));
      entity = new ByteArrayEntity(gzipData);
    } catch (Exception ex) {
      Log.e(logTag, ex.getMessage());
      return;
    }
    // Asynchronous: this returns before the response arrives, and the handler records the sync
    // time.
    StatsClient.post(this.context, "/target/query", headers, entity, new ConfigSyncHandler(this));
  }

  private boolean needsSync() {
    boolean sync = false;
    long currentTimestamp = System.currentTimeMillis();
    long lastTimestamp = getPrefs().getLong("coco_sync_time", 0);
    // No stored time means no sync has been recorded yet, so one is due at once.
    if (lastTimestamp == 0) {
      return true;
    }
    try {
      Date currentTime = new Date(currentTimestamp);
      Date lastTime = new Date(lastTimestamp);
      // Example: a last sync at 1,000 ms and now at 43,201,001 ms give a gap of 43,200,001, just
      // over the 43,200,000 interval, so a sync is due. A gap of exactly the interval is not.
      if (currentTime.getTime() - lastTime.getTime() > syncIntervalMillis) {
        sync = true;
      }
    } catch (NumberFormatException ex) {
      ex.printStackTrace();
    }
    Log.d(logTag, "sync=" + (sync ? "true" : "false"));
    return sync;
  }

  /** Makes the next read of a config sync it again. */
  protected void clear() {
    getEditor().remove("coco_sync_time").commit();
  }

  protected SharedPreferences.Editor getEditor() {
    return getPrefs().edit();
  }

  protected SharedPreferences getPrefs() {
    return this.context.getSharedPreferences("coco_data_config", Context.MODE_PRIVATE);
  }

  /**
   * One listener per appId; a second registration replaces the first.
   */
  protected void addListener(String appId, ConfigListener listener) {
    this.listeners.put(appId, listener);
  }
}
