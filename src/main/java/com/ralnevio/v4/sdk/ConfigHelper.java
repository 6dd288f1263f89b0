/*
 * Static facade over the single ConfigManager that CocoSdk.initWithChannel assigns to manager.
 * Each method checks that manager is set, and otherwise logs a warning and falls back. Reads first
 * call refresh, which may start an asynchronous sync. They then return the value already cached in
 * shared preferences under an appId-prefixed key, so a read does not wait for that sync.
 */
package com.ralnevio.v4.sdk;

import android.util.Log;

public class ConfigHelper {
  protected static ConfigManager manager = null;
  protected static final String logTag = "CocoData_" + ConfigHelper.class.getSimpleName();

  protected static void putConfig(String appId, String key, String value) {
    if (null == manager) {
      Log.w(logTag, "CocoConfigManager not init.");
    } else {
      manager.setTargetInfo(appId, key, value);
    }
  }

  protected static void refresh(String appId) {
    if (null == manager) {
      Log.w(logTag, "CocoConfigManager not init.");
    } else {
      manager.syncIfDue(appId);
    }
  }

  protected static String getString(String appId, String key, String defaultValue) {
    if (null == manager) {
      Log.w(logTag, "CocoConfigManager not init.");
      return defaultValue;
    }
    refresh(appId);
    return manager.getPrefs().getString(buildKey(appId, key), defaultValue);
  }

  protected static boolean getBoolean(String appId, String key, boolean defaultValue) {
    if (null == manager) {
      Log.w(logTag, "CocoConfigManager not init.");
      return defaultValue;
    }
    refresh(appId);
    // Values are stored as strings. Only the exact trimmed text "true" or "false" counts, so
    // "TRUE", "1" or blank text return defaultValue.
    String value = manager.getPrefs().getString(buildKey(appId, key), null);
    if (null == value || value.trim().length() <= 0) {
      return defaultValue;
    }
    if (value.trim().equals("true")) {
      return true;
    }
    if (value.trim().equals("false")) {
      return false;
    }
    return defaultValue;
  }

  protected static void addListener(String appId, ConfigListener listener) {
    if (null == manager) {
      Log.w(logTag, "CocoConfigManager not init.");
    } else {
      manager.addListener(appId, listener);
    }
  }

  protected static void reset() {
    if (null == manager) {
      Log.w(logTag, "CocoConfigManager not init.");
    } else {
      manager.clear();
    }
  }

  /**
   * This key layout is shared with ConfigSyncHandler: appKey "a1" and key "ui.color" give
   * "a1_ui.color". A null appKey becomes the prefix "null_" through string concatenation.
   */
  protected static String buildKey(String appKey, String key) {
    return appKey + '_' + key;
  }
}
