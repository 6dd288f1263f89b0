/*
 * Static helpers that read device, network and telephony details through Android system services
 * and return them as strings or maps. TargetInfo calls them once while filling its device and
 * locale data. Each call queries the platform afresh and keeps no state. Only getNetworkType
 * checks for a null Context, and only isRooted and getCellInfo catch exceptions.
 */
package com.ralnevio.v4.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DeviceUtils {
  public static final String logTag = "CocoData_" + DeviceUtils.class.getSimpleName();

  public static String getNetworkType(Context context) {
    ConnectivityManager manager;
    NetworkInfo info;
    String network = "none";
    // Returns "none" for a null Context, no active network or a network reported unavailable.
    // Mobile data of any generation is reported as "2G/3G", and other types as their numeric
    // constant, for example "9" for Ethernet.
    if (context != null && (info = (manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()) != null && info.isAvailable()) {
      if (info.getType() == ConnectivityManager.TYPE_WIFI) {
        network = "wifi";
      } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
        network = "2G/3G";
      } else {
        network = String.valueOf(info.getType());
      }
    }
    return network;
  }

  public static String getMacAddress(Context context) {
    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wifi.getConnectionInfo();
    String mac = info.getMacAddress();
    // Colons are removed from the MAC text, and a null value becomes an empty string.
    return mac == null ? "" : mac.replaceAll(":", "");
  }

  public static boolean isRooted() {
    boolean isRooted = false;
    try {
      // Root is reported when an su binary exists in either of the two system directories checked.
      // An exception leaves the result false.
      if (!new File("/system/bin/su").exists()) {
        if (new File("/system/xbin/su").exists()) {
          isRooted = true;
        } else {
          isRooted = false;
        }
      } else {
        isRooted = true;
      }
    } catch (Exception ex) {
      Log.d(logTag, "Get root status error:" + ex.getMessage());
    }
    return isRooted;
  }

  public static String getImei(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getDeviceId();
  }

  public static String getImsi(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getSubscriberId();
  }

  public static String getPhoneType(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    int phoneType = tm.getPhoneType();
    String phoneString = String.valueOf(phoneType);
    if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
      // GSM maps to the label "GMS" as written and CDMA to "CDMA". Any other type is returned as
      // its numeric code, for example "0" for no phone.
      phoneString = "GMS";
    } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
      phoneString = "CDMA";
    }
    return phoneString;
  }

  public static Map<String, String> getCellInfo(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    try {
      String networkOperator = tm.getNetworkOperator();
      Map<String, String> result = new HashMap<>();
      if (null != networkOperator && networkOperator.trim().length() > 0) {
        // The operator string is a three-digit MCC followed by the MNC. For example, "123045"
        // gives mcc 123 and mnc 45, with the leading zero dropped by parsing. A non-numeric
        // string, or one shorter than three characters, throws, and the method then returns null.
        int mcc = Integer.parseInt(networkOperator.substring(0, 3));
        int mnc = Integer.parseInt(networkOperator.substring(3));
        result.put("mcc", String.valueOf(mcc));
        result.put("mnc", String.valueOf(mnc));
      }
      CellLocation cell = tm.getCellLocation();
      // Location area and cell id are added only for GSM-type cells; other cells leave at most mcc
      // and mnc.
      if (cell instanceof GsmCellLocation) {
        GsmCellLocation location = (GsmCellLocation) cell;
        result.put("lac", String.valueOf(location.getLac()));
        result.put("cellid", String.valueOf(location.getCid()));
      }
      return result;
    } catch (Exception ex) {
      Log.e(logTag, "Get network status error: " + ex.getMessage());
      return null;
    }
  }

  public static String getUserAgent(Context context) {
    // Builds a temporary WebView just to read the default user agent. The caller must therefore be
    // on a thread where a WebView may be created, normally the main thread.
    WebView webview = new WebView(context);
    webview.layout(0, 0, 0, 0);
    WebSettings settings = webview.getSettings();
    return settings.getUserAgentString();
  }
}
