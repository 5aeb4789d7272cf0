/*
 * Lazily builds the page: the first loadView inflates R.layout.personalblog_list into mainView,
 * and every call returns this with that same view.
 */
package com.zalrorix.portals_package197.views.subview;

import com.zalrorix.portals_package197.PortalsActivity;
import com.zalrorix.portals_package197.R;

/**
 * 微私信页面：只有视图，代码中没有它的数据来源
 */
public class PrivatesView extends SubBaseView {
	private PortalsActivity activity = null;

	public PrivatesView(PortalsActivity activity) {
		this.activity = activity;
	}

	@Override
	public SubBaseView loadView() {
		if (mainView == null) {
			mainView = activity.getLayoutInflater().inflate(
					R.layout.personalblog_list, null);
		}
		return this;
	}
}
