package com.zalrorix.portals_package197.views.subview;

import com.zalrorix.portals_package197.views.BaseView;

/**
 * 圈子页面中的子页面（微博、微友、微私信）的基类
 */
public abstract class SubBaseView extends BaseView {

	/**
	 * 加载子页面，返回自身，mainView 为其视图
	 */
	public abstract SubBaseView loadView();
}
