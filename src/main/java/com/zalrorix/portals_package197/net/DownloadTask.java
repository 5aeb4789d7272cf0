package com.zalrorix.portals_package197.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zalrorix.framework.log.Debug;
import com.zalrorix.portals_package197.net.interfaces.DownLoadImage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the picture at the URL given to execute, hands it to onUpload when it decodes and
 * then calls onEnd.
 */
public class DownloadTask extends AsyncTask<String, Integer, Bitmap> {
	private DownLoadImage downLoadImage;
	private Context context;

	public void setDownloadInterface(DownLoadImage downLoadImage, Context context) {
		this.downLoadImage = downLoadImage;
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Debug.out("DownloadTask " + urls[0] + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Callers show the picture as soon as they get one, so only a decoded picture is handed on.
		if (bitmap != null) {
			downLoadImage.onUpload(100, null, bitmap);
		}
		downLoadImage.onEnd();
	}
}
