/*
 * Callback pair for a more-game list request: one method receives the MoreGameListInfo list, the
 * other receives the PBException on failure.
 */
package com.ralnevio.listener;

import com.ralnevio.ads.MoreGameListInfo;
import com.ralnevio.exception.PBException;

import java.util.List;

public interface GetMoreGameListListener {
	/**
	 * 应用墙的MoreGameList返回成功时回调
	 * 
	 * @param MoreGameList
	 *            游戏列表
	 */
	public void getMoreGameListSucceeded(List<MoreGameListInfo> MoreGameList);
	/**
	 * 应用墙的MoreGameList返回失败时候的回调
	 */
	public void getMoreGameListFailed(PBException pe);
}
