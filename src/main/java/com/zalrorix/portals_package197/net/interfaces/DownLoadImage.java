package com.zalrorix.portals_package197.net.interfaces;

import android.graphics.Bitmap;

/**
 * What a DownloadTask reports: the picture, then the end of the task.
 */
public interface DownLoadImage {
	/** The downloaded picture, never null; process and tag carry nothing callers read. */
	void onUpload(int process, Object tag, Bitmap bitmap);

	/** After the picture, or after a failure. */
	void onEnd();
}
