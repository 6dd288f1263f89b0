/*
 * Defines a checked exception that carries an integer error code and a message string. It also
 * holds the shared code and message constants that other classes pass in when they build one.
 * Codes in the 1000s name cases where no ad, group, store, store URL or template applies, or where
 * the app or advertiser switch is off. Codes in the 2000s name network, server, readiness, scale
 * and context problems. The MSG_ texts are separate constants, and the constructor does not pair
 * them with codes, so callers must supply both.
 */
package com.ralnevio.exception;

/**
 * 常见exception
 */
public class PBException extends Exception {
	/**
	 * 广告商没有开广告
	 */
	public static final int AD_CLOSE = 1005;
	/**
	 * 请求不到广告组
	 */
	public static final int NO_SUITABLE_AD_GROUP = 1006;
	/**
	 * 无广告内容可下载
	 */
	public static final int NO_SUITABLE_AD_STORE = 1007;
	/**
	 * 无广告内容可下载URL
	 */
	public static final int NO_SUITABLE_AD_STORE_URL = 1008;
	/**
	 * 没有合适的广告模板
	 */
	public static final int NO_SUITABLE_AD_TEMPLATE = 1009;

	/**
	 * App没有开启广告
	 */
	public static final int APP_CLOSE = 1010;

	/**
	 * 网络未连接
	 */
	public static final int NO_NETWORK_CONNECT = 2000;
	/**
	 * 网络错误
	 */
	public static final int NETWORK_ERROR = 2001;
	/**
	 * 返回为空
	 */
	public static final int RETURN_NULL = 2002;
	/**
	 * 小于指定的SDK版本
	 */
	public static final int LESS_THAN_SDK_VERSION = 2003;
	/**
	 * 服务器错误
	 */
	public static final int REMOTE_ERROR = 2004;
	/**
	 * 广告为关闭或者没有加载广告
	 */
	public static final int AD_CLOSE_OR_NOT_LOAD_AD = 2005;
	/**
	 * 广告没有加载好
	 */
	public static final int AD_IS_NOT_READY = 2006;
	/**
	 * 广告大小越界
	 */
	public static final int AD_SCALE_IS_OUT_OF_BOUND = 2007;
	/**
	 * 传入的context不是activity类型
	 */
	public static final int CONTEXT_IS_NOT_TYPE_OF_ACTIVITY = 2008;
	/**
	 * 传入的context已经被销毁了
	 */
	public static final int CONTEXT_HAS_BEEN_DESTROY = 2009;
	/**
	 * 广告拉取图片超时。
	 */
	public static final int IMAGE_LOAD_TIMEOUT = 2010;
	/**
	 * context或者publisherid为空。
	 */
	public static final int CONTEXT_OR_PUBLISHERID_IS_NULL = 2011;

	/**
	 * Each MSG_ text is chosen by the caller, and nothing here links it to a code, so a code and a
	 * message can be mixed freely.
	 */
	public final static String MSG_AD_CLOSE = "Ad is closed or not loadAd";
	public final static String MSG_NO_SUITABLE_AD_GROUP = "No suitable ad group";
	public final static String MSG_NO_SUITABLE_AD_STORE = "No suitable ad store";
	public final static String MSG_NO_SUITABLE_AD_STORE_URL = "No suitable ad store url";
	public final static String MSG_NO_SUITABLE_AD_TEMPLATE = "No suitable ad template";
	public final static String MSG_APP_CLOSE = "App switch is closed";
	public final static String MSG_AD_IS_NOT_READY = "ad is not ready.";
	public final static String MSG_PARAMETER_SCALE_INVALID = "Parameter \"scale\" is out of bound ,must between 0.5 ~ 1.0";
	public final static String MSG_NO_NETWORK_CONNECT = "Network is not connected";
	public final static String MSG_NETWORK_ERROR = "Network error";
	public final static String MSG_IMAGE_LOAD_TIMEOUT = "Load image time out";
	public final static String MSG_CONTEXT_OR_PUBLISHERID_IS_NULL = "Context or publisherID is null.";

	public final static String MSG_RETURN_NULL = "Return null";

	private int errorCode;
	private String errorMsg;

	/**
	 * The message is not passed to super, so Throwable.getMessage() returns null; read getErrorMsg
	 * instead. A null msg is stored as an empty string, so getErrorMsg never returns null.
	 */
	public PBException(int code, String msg) {
		this.errorCode = code;
		if (msg != null) {
			this.errorMsg = msg;
		} else {
			this.errorMsg = "";
		}
	}

	/**
	 * 返回错误码
	 */

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 返回错误信息
	 */

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public String toString() {
		// Only the code is shown here; for example, code 2001 prints "[PBException]
		// errorCode:2001" with no message text.
		return "[PBException]  errorCode:" + errorCode;
	}

}
