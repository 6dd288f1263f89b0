package com.ralnevio.listener;

import com.ralnevio.exception.PBException;

/**
 * java 定义广告的回调接口，如加载成功,加载失败,开始全屏，全屏关闭，请将监听器set给广告 view
 */
public interface AdListener {

	/**
	 * 广告加载成功时回调
	 */
	public void onReceiveAd();

	/**
	 * 在请求广告失败的时候调用，返回失败信息 广告加载出错时，返回错误信息
	 * 
	 * @param pe
	 *            错误信息
	 */
	public void onFailedToReceiveAd(PBException pe);

	/**
	 * 在Advertisement全屏时调用（用于开发者暂停当前的任务)
	 */
	public void onPresentScreen();

	/**
	 * 在Advertisement全屏播放结束时调用(用于开发者继续执行消息)
	 */
	public void onDismissScreen();

}
