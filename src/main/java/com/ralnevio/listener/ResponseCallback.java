package com.ralnevio.listener;

import com.ralnevio.exception.PBException;
import com.ralnevio.response.AdResponse;

/**
 * java 从服务器获取到返回内容
 */
public interface ResponseCallback {

	/**
	 * 广告返回成功时回调
	 * 
	 * @param videoRule
	 *            返回内容
	 */
	public void onResponse(AdResponse videoRule);

	/**
	 * 广告返回失败时候的回调
	 */
	public void onFailure(PBException pe);
}
