package com.ralnevio.listener;

/**
 * java 定义积分变化的回调接口
 */
public interface PointsChangeListener {

	/**
	 * 虚拟币数量改变的回调事件,返回积分的数量
	 * 
	 * @param Points
	 *            积分的数量
	 */
	public void onPointsChanged(double Points);

}
