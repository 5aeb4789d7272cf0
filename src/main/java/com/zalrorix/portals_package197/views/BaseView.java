package com.zalrorix.portals_package197.views;

import android.view.View;

/**
 * 所有View的基类
 * 
 */
public class BaseView {

	/**
	 * view
	 */
	public View mainView = null;

	/**
	 * 离开View时需要做的处理
	 */
	public void leaveView() {
		// do nothing in base view
	}
}
