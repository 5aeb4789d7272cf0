/*
 * Stand-in for the ad service's SDK (com.mobisage.android): the listener its
 * banner reports to. The real SDK cannot be had here.
 */
package com.mobisage.android;

public interface IMobiSageAdViewListener {

	void onMobiSageAdViewHide(Object adView);

	void onMobiSageAdViewShow(Object adView);

	void onMobiSageAdViewUpdate(Object adView);
}
