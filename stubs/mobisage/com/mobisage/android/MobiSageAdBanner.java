/*
 * Stand-in for the ad service's SDK (com.mobisage.android): a banner that
 * fetches nothing, shows a plain placeholder and reports it shown to its
 * listener once it is attached to a window. The real SDK cannot be had here.
 */
package com.mobisage.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MobiSageAdBanner extends LinearLayout {

	private IMobiSageAdViewListener listener;
	private boolean shown = false;

	public MobiSageAdBanner(Context context, String publisherId, String keyword,
			String searchText) {
		super(context);
		TextView text = new TextView(context);
		text.setText("广告");
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
		text.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		addView(text, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setMobiSageAdViewListener(IMobiSageAdViewListener listener) {
		this.listener = listener;
	}

	public void setAdRefreshInterval(int interval) {
	}

	public void setAnimeType(int type) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				if (!shown && listener != null) {
					shown = true;
					listener.onMobiSageAdViewShow(MobiSageAdBanner.this);
				}
			}
		});
	}
}
