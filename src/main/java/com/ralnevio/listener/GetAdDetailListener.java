package com.ralnevio.listener;

import com.ralnevio.ads.OfferWallAdDetail;
import com.ralnevio.exception.PBException;

/**
 * java 定义获取广告详情的回调接口，如获取成功,获取失败
 */
public interface GetAdDetailListener {

	/**
	 * 获取广告详情成功时，会回调此方法，返回广告详情。
	 * 
	 * @param adDetail
	 *            广告详情
	 */
	public void getAdDetailSucceeded(OfferWallAdDetail adDetail);

	/**
	 * 在请求广告失败的时候调用，返回失败信息 广告加载出错时，返回错误信息
	 * 
	 * @param pe
	 *            错误信息
	 */
	public void getAdDetailFailed(PBException pe);

}
