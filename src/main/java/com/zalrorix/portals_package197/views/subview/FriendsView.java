/*
 * Lazily builds the page: loadView inflates R.layout.friend_list into the inherited mainView on
 * the first call only, then returns this, so later calls reuse that one view.
 */
package com.zalrorix.portals_package197.views.subview;

import com.zalrorix.portals_package197.PortalsActivity;
import com.zalrorix.portals_package197.R;

/**
 * 微友页面：代码中没有它的数据来源，只显示“暂无微友”
 */
public class FriendsView extends SubBaseView {
	private PortalsActivity activity = null;

	public FriendsView(PortalsActivity activity) {
		this.activity = activity;
	}

	@Override
	public SubBaseView loadView() {
		if (mainView == null) {
			mainView = activity.getLayoutInflater().inflate(
					R.layout.friend_list, null);
		}
		return this;
	}
}
