package com.ralnevio.listener;

/**
 * java 字符串结果回调接口
 */
public interface StringCallback {

	/**
	 * 获取到结果时调用
	 */
	public void onResult(String response);
}
