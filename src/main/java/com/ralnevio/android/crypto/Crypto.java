package com.ralnevio.android.crypto;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Native methods bind to the "ad" library loaded in the static block, so a missing library makes
 * this class fail to initialize.
 */
public class Crypto {
	public final static String LOG_TAG = "Crypto_Crypto";

	/**
	 * 生成广告请求签名
	 * 
	 * @param context
	 * @param params
	 *            广告请求参数集合
	 * @return 返回加密后的签名
	 */
	public native static String generateSign(Context context, Map<String,String> params);
	/**
	 * 生成安全校验密钥
	 * @param context
	 * @param packageName
	 * @return 返回安全密钥
	 */
	public native static byte[] generateKey(Context context, String packageName);
	
	static {
		Log.d(LOG_TAG, "load ad library");
		System.loadLibrary("ad");
	}
}
