package com.bellerio.haoting.view;

/**
 *WheelView的侦听器接口
 */
public interface OnWheelScrollListener {
	
	/**
	 *滚动开始调用
	 */
    void onScrollingStarted(WheelView wheel);
    
    /**
     *滚动结束的时候调用
     * 
     */
    void onScrollingFinished(WheelView wheel);
}
