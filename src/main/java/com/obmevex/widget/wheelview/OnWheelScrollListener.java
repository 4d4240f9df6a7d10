package com.obmevex.widget.wheelview;

/**
 * Callbacks that mark the start and the end of a wheel's scrolling.
 */
public interface OnWheelScrollListener {
	/**
	 * 滑轮开始滚动事件
	 * @param wheel
	 */
	void onScrollingStarted(WheelView wheel);
	/**
	 * 滑轮停止滚动事件
	 * @param wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
