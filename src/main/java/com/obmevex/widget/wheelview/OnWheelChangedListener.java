package com.obmevex.widget.wheelview;

/**
 * Receives the wheel together with its value before and after a change.
 */
public interface OnWheelChangedListener {
	/**
	 * 滑轮改变事件
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
