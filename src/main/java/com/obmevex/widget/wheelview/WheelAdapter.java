package com.obmevex.widget.wheelview;

/**
 * Supplies a wheel's items by zero-based index, plus the item count and the longest item length in
 * chars.
 */
public interface WheelAdapter {
	/**
	 * 获取滑轮项的个数
	 * @return
	 */
	int getItemsCount();
	/**
	 * 获得指定位置的项
	 * @param index 滑轮基于0的索引
	 * @return
	 */
	String getItem(int index);
	/**
	 * 返回项字符串的最大长度。
	 * 
	 * @return Maximum length of string items (chars count)
	 */
	int getMaximumLength();
}
