/*
 * Gathers app, device and locale details into static maps once, when the singleton is first
 * created. It also stores per-app target-group entries supplied through CocoSdk. ConfigManager
 * reads appInfo for the package name, getDeviceInfo for the request's device object, and
 * getTargetGroup for targeting fields, where an app's own entries are layered over the shared
 * common fields. Because the maps are static, every caller sees the same data.
 */
package com.ralnevio.v4.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TargetInfo {
  private static String logTag = "CocoData_" + TargetInfo.class.getSimpleName();
  private static TargetInfo instance = null;
  private Context context;
  private static Map<String, String> appInfo = new HashMap();
  private static Map<String, String> deviceInfo = new HashMap();
  private static Map<String, String> localeInfo = new HashMap();
  private static Map<String, String> commonInfo = new HashMap();
  private static Map<String, Map<String, String>> targetGroups = new HashMap();

  /**
   * Not synchronized itself; ConfigManager calls it while creating its own instance inside a
   * synchronized block. The Context from the first call is kept.
   */
  public static TargetInfo getInstance(Context context) {
    if (null == instance) {
      instance = new TargetInfo(context);
    }
    return instance;
  }

  private TargetInfo(Context context) {
    this.context = context;
    collectInfo();
  }

  public Map<String, String> getAppInfo() {
    return appInfo;
  }

  public Map<String, String> getDeviceInfo() {
    return deviceInfo;
  }

  /**
   * Example: with commonInfo {platform=Android, language=en} and an app group {channel=c1,
   * language=fr}, the result is a new map {platform=Android, language=fr, channel=c1}. For an app
   * with no entries, the shared commonInfo map itself is returned, so changes to the result reach
   * it.
   */
  public Map<String, String> getTargetGroup(String appId) {
    Map<String, String> group = targetGroups.get(appId);
    if (null != group) {
      Map<String, String> mergedGroup = new HashMap<>(commonInfo);
      mergedGroup.putAll(group);
      return mergedGroup;
    }
    return commonInfo;
  }

  /**
   * A null appId, key or value is ignored; a repeated key overwrites that app's earlier value.
   */
  public void putTargetGroup(String appId, String key, String value) {
    if (null == appId || null == key || null == value) {
      return;
    }
    Map<String, String> group = targetGroups.get(appId);
    if (null == group) {
      group = new HashMap<>();
    }
    group.put(key, value);
    targetGroups.put(appId, group);
  }

  private void collectInfo() {
    Log.i(logTag, "Init target info");
    // An exception, such as a failed package lookup, stops collection at that point and leaves the
    // maps partly filled, while construction still succeeds.
    try {
      String deviceModel = Build.DEVICE;
      String osVersion = Build.VERSION.RELEASE;
      String deviceName = Build.MODEL;
      String brandName = Build.BRAND;
      Locale currentLocale = this.context.getResources().getConfiguration().locale;
      String currentLanguage = currentLocale.getLanguage();
      String currentCountry = currentLocale.getCountry();
      PackageManager pm = this.context.getPackageManager();
      PackageInfo packageInfo = pm.getPackageInfo(this.context.getPackageName(), 0);
      String identifier = packageInfo.packageName;
      String version = packageInfo.versionName;
      String name = packageInfo.applicationInfo.loadLabel(pm).toString();
      commonInfo.put("platform", "Android");
      // Common fields skip nulls, whereas appInfo and deviceInfo store values as returned, nulls
      // included.
      if (null != osVersion) {
        commonInfo.put("osVersion", osVersion);
      }
      if (null != currentLanguage) {
        commonInfo.put("language", currentLanguage);
      }
      if (null != currentCountry) {
        commonInfo.put("country", currentCountry);
      }
      if (null != deviceModel) {
        commonInfo.put("device", deviceModel);
      }
      if (null != version) {
        commonInfo.put("appVersion", version);
      }
      appInfo.put("name", name);
      appInfo.put("version", version);
      appInfo.put("identifier", identifier);
      deviceInfo.put("type", "AndroidPhone");
      deviceInfo.put("model", deviceName);
      deviceInfo.put("brand", brandName);
      deviceInfo.put("imei", DeviceUtils.getImei(this.context));
      deviceInfo.put("imsi", DeviceUtils.getImsi(this.context));
      deviceInfo.put("os", "Android");
      deviceInfo.put("os_version", osVersion);
      deviceInfo.put("jailbreak", DeviceUtils.isRooted() ? "true" : "false");
      deviceInfo.put("ua", DeviceUtils.getUserAgent(this.context));
      deviceInfo.put("mac", DeviceUtils.getMacAddress(this.context));
      localeInfo.put("lang", currentLanguage);
      localeInfo.put("cc", currentCountry);
      localeInfo.put("net", DeviceUtils.getNetworkType(this.context));
      localeInfo.put("machine", DeviceUtils.getPhoneType(this.context));
      // getCellInfo returns null on error, so only a successful read is merged.
      Map<String, String> cellInfoMap = DeviceUtils.getCellInfo(this.context);
      if (null != cellInfoMap) {
        localeInfo.putAll(cellInfoMap);
      }
    } catch (Exception ex) {
      Log.e(logTag, "Get target info error:" + ex.getMessage());
    }
  }
}
