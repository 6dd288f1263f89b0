package com.ralnevio.listener;

import com.ralnevio.ads.OfferWallAdInfo;
import com.ralnevio.exception.PBException;

import java.util.List;

/**
 * java 定义获取广告列表的回调接口，如获取成功,获取失败
 */
public interface GetAdListListener {

	/**
	 * 获取多条广告内容成功时，会回调此方法，返回广告内容。
	 * 
	 * @param infoList
	 *            包含多条广告信息的List
	 */
	public void getAdListSucceeded(List<OfferWallAdInfo> infoList);

	/**
	 * 在请求广告失败的时候调用，返回失败信息 广告加载出错时，返回错误信息
	 * 
	 * @param pe
	 *            错误信息
	 */
	public void getAdListFailed(PBException pe);

}
