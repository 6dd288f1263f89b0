/*
 * Gathers device, locale, network and telephony details into one process-wide instance and exposes
 * them through getters. init builds the instance, and getInstance returns null until init has
 * succeeded. init rebuilds the instance when none exists or when the given user agent differs from
 * the stored static one. The constructor runs the read helpers once and keeps their results, while
 * orientation, network type, cell info, Wi-Fi info and tablet status are read again from the
 * Context on each call. The unique id comes from DeviceUuidCache, and the MAC address is mirrored
 * in PreferenceStore so that a later null reading can fall back to it.
 */
package com.ralnevio.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.io.File;
import java.util.Locale;

public class DeviceInfo {

    /**
     * The single shared instance; it is replaced only inside init and read only through
     * getInstance, and both of those are synchronized on the class.
     */
    private static DeviceInfo sInstance;
    /**
     * Codes returned by getOrientation; any platform orientation other than landscape or portrait
     * maps to the unknown value 0.
     */
    private static int ORIENTATION_UNKNOWN = 0, ORIENTATION_PORTRAIT = 1, ORIENTATION_LANDSCAPE = 2;
    /**
     * Codes returned by getNetworkType; 5 covers both "no active network" and any network the
     * method cannot classify.
     */
    private static int NETWORK_WIFI = 1, NETWORK_2G = 2, NETWORK_3G = 3, NETWORK_PROXY = 4, NETWORK_NONE = 5;

    private Context context;

    private String uniqueId;
    private String[] screenSize;
    private String platform, osVersion, model, manufacturer, macAddress, languageCode, countryCode, networkOperator;
    /**
     * Static rather than per-instance, so the value outlives an instance and init can compare a
     * new argument against it.
     */
    private static String userAgent;
    /**
     * imsi has no reader of its own; it is set only as a side effect of readImei, so it stays null
     * when that method returns early.
     */
    private String androidId, imei, imsi;
    private int densityDpi;
    private boolean rooted;

    /**
     * Construction failures are caught and printed, which leaves the previous instance (or null)
     * in place. A null userAgent while an instance already exists throws inside the try and is
     * swallowed the same way.
     */
    public final static synchronized void init(final Context context, String userAgent) {
        try {
            if (sInstance == null || !userAgent.equals(DeviceInfo.userAgent)) {
                sInstance = new DeviceInfo(context, userAgent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final static synchronized DeviceInfo getInstance() {
        return sInstance;
    }

    private DeviceInfo(Context context, String userAgent) {

        // Must be assigned first, because readMacAddress, readNetworkOperator and getCellInfo use
        // this field rather than a parameter.
        this.context = context;

        // Resolved before the other reads; DeviceUuidCache keeps its own static copy, so repeated
        // init calls in one process get the same id without further I/O.
        uniqueId = new DeviceUuidCache().getUniqueId(context);

        screenSize = readScreenSize(this.context);
        platform = "Android";
        osVersion = Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        macAddress = readMacAddress();
        networkOperator = readNetworkOperator();
        countryCode = readCountryCode();
        languageCode = readLanguage();
        androidId = readAndroidId(this.context);
        // Besides returning the IMEI, this call fills the imsi field as a side effect.
        imei = readImei(this.context);
        densityDpi = readDensityDpi(this.context);
        rooted = AppUtils.isRooted(context);

        // When the caller passes null or "", the default browser user agent is taken from a
        // freshly created WebView. Any non-empty argument is stored as given.
        if (TextUtils.isEmpty(userAgent)) {
            WebView webView = new WebView(context);
            DeviceInfo.userAgent = webView.getSettings().getUserAgentString();
        } else {
            DeviceInfo.userAgent = userAgent;
        }

    }

    /**
     * Returns "" when ACCESS_WIFI_STATE is not granted. When a MAC is read, a colon-free copy is
     * saved under "mac"; when the platform returns null, the saved copy is used instead. For
     * example, "AA:BB:CC:DD:EE:FF" is stored and returned as "AABBCCDDEEFF".
     */
    private String readMacAddress() {
        String macAddress = "";
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
        if (perm == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
                if (macAddress != null) {
                    PreferenceStore preferences = new PreferenceStore(context);
                    preferences.putString("mac", macAddress.replaceAll(":", ""));
                } else {
                    PreferenceStore preferences = new PreferenceStore(context);
                    macAddress = preferences.getString("mac", "");
                }
            }
        }
        // Stripping colons again is harmless for the stored fallback, which already has none.
        return macAddress == null ? "" : macAddress.replaceAll(":", "");

    }

    /**
     * Puts the smaller-in-landscape dimension first, so the order does not depend on how the
     * device is held. A landscape screen reporting width 1920 and height 1080 yields
     * {"1080","1920"}, the same as portrait with width 1080 and height 1920. The result is
     * captured once in the constructor.
     */
    private static String[] readScreenSize(Context context) {
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String heightPixels = String.valueOf(dm.heightPixels);
        String widthPixels = String.valueOf(dm.widthPixels);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return new String[]{heightPixels, widthPixels};
        } else {
            return new String[]{widthPixels, heightPixels};
        }
    }

    private static int readDensityDpi(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    private static int readOrientation(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ORIENTATION_LANDSCAPE;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return ORIENTATION_PORTRAIT;
        } else {
            return ORIENTATION_UNKNOWN;
        }
    }

    /**
     * Returns the numeric operator code from TelephonyManager (the MCC followed by the MNC), or ""
     * when READ_PHONE_STATE is missing, no telephony service exists, or the platform returns null.
     */
    private String readNetworkOperator() {
        String networkOperator = "";
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
        if (perm == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            networkOperator = tm.getNetworkOperator();
        }
        return (networkOperator == null ? "" : networkOperator);
    }

    /**
     * Classifies the active connection at call time. No active network gives 5, Wi-Fi gives 1, and
     * mobile is split by subtype into 2 or 3, with LTE grouped under 3. Mobile subtypes not listed
     * fall through to 5. Any other connection type returns 4 only when the legacy default proxy
     * has a non-empty host and a non-zero port; otherwise it also returns 5.
     */
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return NETWORK_NONE;
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (activeNetInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_2G;

                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_3G;
                default:
                    break;
            }
        } else {
            String host = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            if (!TextUtils.isEmpty(host) && proxyPort != 0) {
                return NETWORK_PROXY;
            }
        }

        return NETWORK_NONE;
    }

    /**
     * Taken from the default locale, so it is "" when the locale carries no country and otherwise
     * is upper-cased, for example "us" becomes "US".
     */
    private String readCountryCode() {
        Locale locale = Locale.getDefault();
        return locale.getCountry().toUpperCase();
    }

    /**
     * The value is logged, and any exception from the settings lookup is treated like a missing
     * value, so callers always get a non-null string.
     */
    private String readAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
            PBLog.i("Environment", "Settings.Secure.ANDROID_ID: " + androidId);
        } catch (Exception e) {
            androidId = null;
        }
        return androidId == null ? "" : androidId;
    }

    /**
     * Returns "" without READ_PHONE_STATE or a telephony service. The subscriber id is read before
     * the device id, so if getDeviceId throws, imsi is already set while the returned IMEI is "".
     */
    private String readImei(Context context) {
        String imei = null;

        try {
            int perm = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (PackageManager.PERMISSION_GRANTED != perm) {
                return "";
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                PBLog.i("Environment", "get TELEPHONY_SERVICE failed.");
                return "";
            }

            imsi = tm.getSubscriberId();
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei == null ? "" : imei;
    }

    private String readLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String[] getScreenSize() {
        return screenSize;
    }

    /**
     * Read again on every call, unlike getScreenSize, which returns the dimensions captured at
     * construction.
     */
    public int getOrientation() {
        return readOrientation(context);
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLanguage() {
        return languageCode;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public boolean isRooted() {
        return rooted;
    }

    public boolean isTablet() {
        return AppUtils.isTablet(context);
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getImsi() {
        return imsi;
    }

    public String getImei() {
        return imei;
    }

    /**
     * Without ACCESS_COARSE_LOCATION, or when the permission check itself throws, the result is
     * the default {"0","","","0",""}. For a GSM location, the operator code is split into a
     * three-character country code and a two-character network code: "46000" gives "460" and "00".
     * For CDMA, the base station id becomes the cell id, the system id becomes the network code,
     * and the network id becomes the area code. A null or other location type also returns the
     * defaults.
     */
    public String[] getCellInfo() {
        CellInfo info = new CellInfo(this);
        try {
            int perm = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (perm != PackageManager.PERMISSION_GRANTED) return info.toStringArray();
        } catch (Exception e) {
            return info.toStringArray();
        }

        TelephonyManager pTelMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == pTelMan) return info.toStringArray();
        CellLocation cellLocation = pTelMan.getCellLocation();
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation location = (GsmCellLocation) cellLocation;
            String networkOperator = pTelMan.getNetworkOperator();
            // Also rejects the literal text "null", so in that case the GSM fields stay at their
            // defaults.
            if (null != networkOperator && networkOperator.length() != 0 && !"null".equals(networkOperator)) {
                String mcc = "";
                String mnc = "";
                if (TextUtils.isEmpty(networkOperator) && networkOperator.length() == 5) {
                    mnc = mcc = "";
                } else {
                    mcc = networkOperator.substring(0, 3);
                    mnc = networkOperator.substring(3, 5);
                }
                int lac = location.getLac();
                info.cellId = location.getCid();
                info.mobileCountryCode = mcc;
                info.mobileNetworkCode = mnc;
                info.locationAreaCode = lac;

                PBLog.i("TAG", "info.cellId : " + info.cellId + ", info.mobileCountryCode : " + info.mobileCountryCode + ", info.mobileNetworkCode : " + mnc
                        + ", info.locationAreaCode : " + info.locationAreaCode);

                info.radioType = "gsm";
            }
        } else if (cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation location = (CdmaCellLocation) cellLocation;
            if (null == pTelMan.getNetworkOperator() || pTelMan.getNetworkOperator().length() == 0) {
                return info.toStringArray();
            }

            info.cellId = location.getBaseStationId();

            // The country code is filled only when the operator string is longer than three
            // characters; otherwise it is set to "".
            if (pTelMan.getNetworkOperator().length() > 3) {
                info.mobileCountryCode = pTelMan.getNetworkOperator().substring(0, 3);
            } else {
                info.mobileCountryCode = "";
            }

            info.mobileNetworkCode = String.valueOf(location.getSystemId());
            info.locationAreaCode = location.getNetworkId();
            info.radioType = "cdma";
        }

        return info.toStringArray();
    }

    /**
     * Returns {BSSID, SSID} of the current Wi-Fi connection, or null when the manager reports no
     * connection info; callers must handle the null array.
     */
    public String[] getWifiInfo() {
        WifiManager pWifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo pWifiInfo = pWifiMan.getConnectionInfo();
        if (null != pWifiInfo) {
            return new String[]{pWifiInfo.getBSSID(), pWifiInfo.getSSID()};
        }

        return null;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Checks only that one fixed path and reports "1" or "0" as text; the rooted field comes
     * separately from AppUtils.isRooted.
     */
    public String checkSuBinary() {
        File file = new File("/system/bin/su");
        if (file.exists()) {
            return "1";
        } else {
            return "0";
        }
    }
}
