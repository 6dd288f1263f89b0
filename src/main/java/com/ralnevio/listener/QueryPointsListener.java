package com.ralnevio.listener;

/**
 * Callback that delivers the queried points total as a double.
 */
public interface QueryPointsListener {

	/**
	 * 查询到积分时的回调事件,返回积分的数量
	 * 
	 * @param amount
	 *            积分的数量
	 */
	public void onGetPoints(double amount);
}
