/*
 * Public entry point for remote configuration. init or initWithChannel must run first, because it
 * installs the shared ConfigManager into ConfigHelper; until then every other call only logs a
 * warning or returns the given default. Reads may start a background sync. sync forces the next
 * read to fetch again.
 */
package com.ralnevio.v4.sdk;

import android.content.Context;

public class CocoSdk {
  /**
   * StatsClient's static initialiser reads this once, so it must be set before StatsClient is
   * first loaded to affect which server is used.
   */
  public static boolean debugMode = false;
  protected static final String logTag = "CocoData_SDK_" + CocoSdk.class.getSimpleName();

  public static void init(Context context, String appId) {
    initWithChannel(context, appId, null);
  }

  public static void initWithChannel(Context context, String appId, String channel) {
    ConfigHelper.manager = ConfigManager.getInstance(context);
    // The channel is stored as a target-group entry named "channel" for this appId and is sent
    // with later sync requests.
    if (null != channel) {
      ConfigHelper.putConfig(appId, "channel", channel);
    }
  }

  public static void putConfig(String appId, ConfigKey configKey, String value) {
    if (null == appId || null == configKey || null == value) {
      return;
    }
    ConfigHelper.putConfig(appId, configKey.name(), value);
  }

  public static String getConfig(String appId, String key, String defaultValue) {
    return ConfigHelper.getString(appId, key, defaultValue);
  }

  public static boolean getBooleanConfig(String appId, String key, boolean defaultValue) {
    return ConfigHelper.getBoolean(appId, key, defaultValue);
  }

  public static void addListener(String appId, ConfigListener listener) {
    ConfigHelper.addListener(appId, listener);
  }

  /**
   * Does not contact the server itself. It clears the last sync time, so the next getConfig or
   * getBooleanConfig for any app triggers a sync.
   */
  public static void sync() {
    ConfigHelper.reset();
  }
}
