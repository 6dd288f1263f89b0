/*
 * Produces a device id that stays stable across runs by keeping a JSON record of device
 * identifiers, the id and a timestamp in two stores. One store is a SharedPreferences entry; the
 * other is a file written into each of two app directories. getUniqueId reads both stores and the
 * current Android id, IMEI and MAC, then follows one of four paths: both stores empty, only prefs
 * empty, only files empty, or both present. A stored id is reused only when at least one of its
 * recorded identifiers matches the current device; otherwise generateUuid makes a new one and both
 * stores are rewritten. The result is cached in a static field, so later calls in the same process
 * skip all I/O.
 */
package com.ralnevio.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUuidCache {

	private static final String LOG_TAG = DeviceUuidCache.class.getName();
	/**
	 * Static, so it is shared by every instance; once non-empty, getUniqueId returns it
	 * immediately.
	 */
	private static String uniqueId = null;
	private SharedPreferences prefs = null;
	
	/**
	 * These three statics hold the current device's identifiers. buildCacheJson serializes them
	 * and the match checks compare against them, so they must be set before either runs.
	 */
	private static String androidId = null;
	private static String imei = null;
	private static String macAddress = null;
	
	/**
	 * Directory names passed to context.getDir; the same list drives both reads and writes, so the
	 * two stay aligned.
	 */
	private String[] cacheDirNames = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MUSIC};
	
	public String getUniqueId(Context context) {
		if (!TextUtils.isEmpty(uniqueId)) return uniqueId;
		
		String prefsUids = readPrefsUid(context);
		String cacheUids = readCacheFiles(context);
		// Read before branching, because every path below either compares stored records against
		// these values or writes them out.
		androidId = readAndroidId(context);
		imei = readImei(context);
		macAddress = readMacAddress(context);
		
		if (TextUtils.isEmpty(prefsUids) && TextUtils.isEmpty(cacheUids)) {  //第一次安装
			uniqueId = generateUuid(androidId, imei);	
			
			// buildCacheJson returns "" if serialization fails, in which case nothing is persisted
			// and the id lives only in memory for this process.
			String str = buildCacheJson();
			if (!TextUtils.isEmpty(str)) {
				savePrefsUid(context, str);
				writeCacheFiles(context, str);
			}
			
		} else if (TextUtils.isEmpty(prefsUids)) {  //prefs文件被清除
			String uidStr = parseCachedUid(cacheUids);
			if (!TextUtils.isEmpty(uidStr)) {
				uniqueId = uidStr;
				// The prefs copy is rewritten with the restored id and a fresh timestamp; the
				// files already hold a valid record and are left untouched.
				savePrefsUid(context, buildCacheJson());	
				
			} else {  //无相同设备信息
				uniqueId = generateUuid(androidId, imei);		
				String str = buildCacheJson();
				savePrefsUid(context, str);
				writeCacheFiles(context, str);
			}
		
		} else if (TextUtils.isEmpty(cacheUids)) {
			// Mirror of the previous branch: prefs supply the id and only the files are rewritten.
			String uidStr = parseCachedUid(prefsUids);
			if (!TextUtils.isEmpty(uidStr)) {
				uniqueId = uidStr;
				writeCacheFiles(context, buildCacheJson());
				
			} else {
				uniqueId = generateUuid(androidId, imei);
				String str = buildCacheJson();
				savePrefsUid(context, str);
				writeCacheFiles(context, str);
			}
		
		} else {  //两者都存在，需要检查其中的设备信息
			resolveCacheConflict(context, cacheUids, prefsUids);
			
		}
		
		return uniqueId;
	}
	
	/**
	 * Serializes the current static identifiers, the chosen id and the current time in
	 * milliseconds. Each write therefore carries a new timestamp, which resolveCacheConflict uses
	 * to prefer the older record.
	 */
	private String buildCacheJson() {
		String json = "";
		
		Long time = System.currentTimeMillis();
		try {
			JSONObject obj = new JSONObject();
			obj.put("anid", androidId);
			obj.put("imei", imei);
			obj.put("uniqid", uniqueId);
			obj.put("mac", macAddress);
			obj.put("time", time);	
			json = obj.toString();	
		} catch (JSONException e) {
			Log.d(LOG_TAG, "compose json string error:" + ((e.getMessage() != null) ? e.getMessage() : ""));
		}
		
		return json;	
	}
	
	
	/**
	 * Returns the stored id when any one of the recorded identifiers equals the current value; a
	 * mismatch on all three, an empty stored id, or malformed JSON gives "". The comparison is
	 * plain string equality, so an identifier that is "" both when recorded and now still counts
	 * as a match.
	 */
	private String parseCachedUid(String cacheStr) {  //解析缓存的uid信息，设备信息有一项相同时返回其中的uid
		String uuid = "";
		
		try {
			JSONObject obj = new JSONObject(cacheStr);
			String anid = obj.optString("anid", "");
			String i_imei = obj.optString("imei", "");
			String mac = obj.optString("mac", "");
			String uniqid = obj.optString("uniqid", "");
			
			if (anid.equals(androidId) || i_imei.equals(imei) || mac.equals(macAddress)) {
				if (!TextUtils.isEmpty(uniqid)) uuid = uniqid;
			}
			
		} catch (JSONException e) {
			Log.d(LOG_TAG, "cache data can not be changed to invalid json, error:" + ((e.getMessage() != null) ? e.getMessage() : ""));
		}
		
		return uuid;
	}
	
	/**
	 * When both stores hold the same id, it is used with no writes. Otherwise: if both records
	 * match the device, the older timestamp wins and its record is copied over the other (cache
	 * time 1000 and prefs time 2000 pick the cache id and overwrite prefs; equal times pick
	 * prefs). If only one record matches, that one wins. If neither matches, a new id is
	 * generated. A missing time reads as 0, so that record counts as oldest.
	 */
	private void resolveCacheConflict(Context context, String cacheStr, String prefsStr) {
		try {
			JSONObject cacheJson = new JSONObject(cacheStr);
			JSONObject prefsJson = new JSONObject(prefsStr);
			
			String cache_uid = cacheJson.optString("uniqid", "");
			String prefs_uid = prefsJson.optString("uniqid", "");
			if (cache_uid.equals(prefs_uid)) {  //两个文件的cocouid相同
				uniqueId = cache_uid;
				
			} else {  //cocouid不同，用prefs或cache file中设备信息无变化，时间较小的作为最终id
				String cache_anid = cacheJson.optString("anid", "");
				String cache_imei = cacheJson.optString("imei", "");
				String cache_mac = cacheJson.optString("mac", "");
				Long cache_time = cacheJson.optLong("time");
				
				String prefs_anid = prefsJson.optString("anid", "");
				String prefs_imei = prefsJson.optString("imei", "");
				String prefs_mac = prefsJson.optString("mac", "");
				long prefs_time = prefsJson.optLong("time");
				
				if ((cache_anid.equals(androidId) || cache_imei.equals(imei) || cache_mac.equals(macAddress))
						&& (prefs_anid.equals(androidId) || prefs_imei.equals(imei)
						|| prefs_mac.equals(macAddress))) {
					if (cache_time < prefs_time) {
						uniqueId = cacheJson.optString("uniqid", "");
						savePrefsUid(context, cacheStr);
					} else {
						uniqueId = prefsJson.optString("uniqid", "");
						writeCacheFiles(context, prefsStr);
					}	
				
				} else if (cache_anid.equals(androidId) || cache_imei.equals(imei) || cache_mac.equals(macAddress)){
					uniqueId = cacheJson.optString("uniqid", "");
					savePrefsUid(context, cacheStr);
					
				} else if (prefs_anid.equals(androidId) || prefs_imei.equals(imei) || prefs_mac.equals(macAddress)) {
					uniqueId = prefsJson.optString("uniqid", "");
					writeCacheFiles(context, prefsStr);
					
				} else {  //全部改变
					uniqueId = generateUuid(androidId, imei);
					String str = buildCacheJson();
					savePrefsUid(context, str);
					writeCacheFiles(context, str);
				}	
			}	
		} catch (JSONException e) {
			// Invalid JSON in either store lands here. The id is recovered from prefs first, then
			// from the files, and generated only if neither matches; both stores are then
			// rewritten so they agree again.
			Log.d(LOG_TAG, "compare both cache data error:" + ((e.getMessage() == null) ? "" : e.getMessage()));
			uniqueId = parseCachedUid(prefsStr);
			if (TextUtils.isEmpty(uniqueId)) uniqueId = parseCachedUid(cacheStr);
			if (TextUtils.isEmpty(uniqueId)) uniqueId = generateUuid(androidId, imei);
			String str = buildCacheJson();
			savePrefsUid(context, str);
			writeCacheFiles(context, str);
		}
	}
	
	/**
	 * Opens the preferences lazily and reuses the handle; returns "" when no record has been
	 * saved.
	 */
	private String readPrefsUid(Context context) {
		if (prefs == null) prefs = context.getSharedPreferences("coco_pref", Context.MODE_PRIVATE);
		return prefs.getString("cocouid", "");
	}
	
	/**
	 * Empty input is ignored, so a failed buildCacheJson never erases a stored record. commit
	 * writes synchronously.
	 */
	private void savePrefsUid(Context context, String uids) {
		if (!TextUtils.isEmpty(uids)) {
			if (prefs == null) prefs = context.getSharedPreferences("coco_pref", Context.MODE_PRIVATE);
			Editor editor;
			editor = prefs.edit();
			editor.putString("cocouid", uids);
			editor.commit();
		}
	}
	
	/**
	 * The external-storage mount state only selects which location set is used, and
	 * writeCacheFiles makes the same check so reads and writes match. When mounted, the
	 * directories are tried in order and the first non-empty file wins; otherwise only the app
	 * cache directory is checked.
	 */
	private String readCacheFiles(Context context) {
		String uids = "";
		String cacheFileName = "clog";
		File file = null;
		String path = null;
		
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			for (String string: cacheDirNames) {
				path = context.getDir(string, Context.MODE_PRIVATE).getAbsolutePath();
				file = new File(path + "/" + cacheFileName);
				if (file.exists()) {
					uids = readFileText(file);
					if (!TextUtils.isEmpty(uids)) break;
				}
			}
			
		}
		else {
			path = context.getCacheDir().getAbsolutePath();
			file = new File(path + "/" + cacheFileName);
			if (file.exists()) {
				uids = readFileText(file);
			}
		}
		
		return uids;
	}
	
	/**
	 * Reads one byte at a time and decodes with the platform default charset. Because text is
	 * assigned only after the loop completes, any error returns "" rather than a partial record.
	 */
	private String readFileText(File file) {
		FileInputStream fis = null;
		String text = "";
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int content = -1;
			while ((content = fis.read()) != -1) {
				baos.write(content);
			}
			text = new String(baos.toByteArray());
			
		} catch (FileNotFoundException e) {
			Log.d(LOG_TAG, "File:" + file.getName() + " not found");
			
		} catch (IOException e) {
			Log.d(LOG_TAG, "IOException:" + (TextUtils.isEmpty(e.getMessage()) ? "unknow exception" : e.getMessage()));
			
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Log.d(LOG_TAG, TextUtils.isEmpty(e.getMessage()) ? "unknow exception" : e.getMessage());
				}
			}
		}
		
		return text;
	}
	
	/**
	 * Writes the same record into every location of the selected set, so a later read finds it in
	 * whichever one survives.
	 */
	private void writeCacheFiles(Context context, String text) {
		String path = null;
		
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			for (String string : cacheDirNames) {
				path = context.getDir(string, Context.MODE_PRIVATE).getAbsolutePath();
				writeFileText(path, text);
			}
			
		} else {
			path = context.getCacheDir().getAbsolutePath();
			writeFileText(path, text);
			
		}
	}
	
	/**
	 * If the file cannot be created, the write is skipped and only logged. Opening
	 * FileOutputStream without append replaces any previous record entirely.
	 */
	private void writeFileText(String directory, String text) {
		String cacheFileName = "clog";
		File cacheFile = new File(directory + "/" + cacheFileName);
		if (!cacheFile.exists()) {
			try {
				cacheFile.createNewFile();
			} catch (IOException e) {
				Log.d(LOG_TAG, "create new file failed.");
				return;
			}
		}
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(cacheFile);
			fos.write(text.getBytes());
			
		} catch (Exception e) {
			Log.d(LOG_TAG, "write file failed.");
			
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					Log.d(LOG_TAG, "close FileOutPutStream failed.");
				}
			}
		}

	}
	
	
	private String readAndroidId(Context context) {
		String androidId = "";
		
		// Returns "" instead of null, so later equality checks and hashCode calls do not fail on a
		// missing value.
		androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		Log.d(LOG_TAG, "Settings.Secure.ANDROID_ID: " + androidId);

		return androidId == null ? "" : androidId;
	}
	
	private String readImei(Context context) {
		String imei = "";
		
		// Without READ_PHONE_STATE the IMEI is "", which weakens matching to the Android id and
		// MAC.
		int perm = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
		if (perm != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			Log.d(LOG_TAG, "get TELEPHONY_SERVICE failed.");
			return "";
		}
		
		imei = tm.getDeviceId();
		
		return imei == null ? "" : imei;
	}
	
	/**
	 * Colons are removed so the value has the same form as DeviceInfo's stored MAC:
	 * "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
	 */
	private String readMacAddress(Context context) {
		String macAddress = "";
		
		int perm = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
		if (perm == PackageManager.PERMISSION_GRANTED) {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			if (wifiInfo != null) macAddress = wifiInfo.getMacAddress();
		}
		
		return (macAddress == null ? "" : macAddress.replaceAll(":", ""));
	}
	
	/**
	 * The high 64 bits put the Android id hash in the upper half and the IMEI hash in the lower
	 * half; the low 64 bits are the current time, so two calls on one device still differ. The
	 * mask stops sign extension: an IMEI hash of -1 would otherwise become all ones and overwrite
	 * the Android id bits in the OR.
	 */
	private String generateUuid(String androidId, String imei) {
		String uuid = "";
		
		Long androidIdBits = 0L, imeiBits = 0L;
		androidIdBits = ((long)androidId.hashCode()) << 32;
		imeiBits = imei.hashCode() & 0xffffffffL;
		uuid = new UUID(androidIdBits | imeiBits, System.currentTimeMillis()).toString();
		
		return uuid;
	}
}
