package com.bellerio.haoting.view;

/**
 *当WheelView改变它的快速时侦听器接口类
 */
public interface OnWheelChangedListener {
	/**
	 *视图改变时调用
	 * @param wheel   滚轮的视图改变除去
	 * @param oldValue 最后使用的值
	 * @param newValue 目前值
	 */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
