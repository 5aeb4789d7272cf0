/*
 * Fetches image bytes on the AsyncTask background thread, decodes them into a Bitmap, and reports
 * to a DownLoadImage on the main thread. setDownloadInterface must be called before execute,
 * because onPostExecute always calls the interface.
 */
package com.zalrorix.portals_package197.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zalrorix.framework.log.Debug;
import com.zalrorix.framework.net.ImageNetConnection;
import com.zalrorix.portals_package197.net.interfaces.DownLoadImage;

/**
 * Downloads the picture at the URL given to execute, hands it to onUpload when it decodes and
 * then calls onEnd.
 */
public class DownloadTask extends AsyncTask<String, Integer, Bitmap> {
	private DownLoadImage downLoadImage;

	/** The context is not used; callers pass their screen. */
	public void setDownloadInterface(DownLoadImage downLoadImage, Context context) {
		this.downLoadImage = downLoadImage;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			byte[] data = ImageNetConnection.download(urls[0]);
			// decodeByteArray returns null for bytes that are not an image, and that null takes
			// the same path as a failed download.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			// Any exception, from the download or the decode, is logged with the URL and turned
			// into null.
			Debug.out("DownloadTask " + urls[0] + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Callers show the picture as soon as they get one, so only a decoded picture is handed on.
		if (bitmap != null) {
			downLoadImage.onUpload(100, null, bitmap);
		}
		// onEnd is called whether or not a picture was handed on.
		downLoadImage.onEnd();
	}
}
