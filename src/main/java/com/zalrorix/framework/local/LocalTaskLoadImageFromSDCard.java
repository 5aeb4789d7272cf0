/*
 * Decodes an image file into a Bitmap on a worker thread and passes it to the callback on the main
 * thread.
 */
package com.zalrorix.framework.local;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/** Decodes the picture file at the path given to execute in the background. */
public class LocalTaskLoadImageFromSDCard extends AsyncTask<String, Void, Bitmap> {
	private LocalTaskLoadImageFromSDCardInterface back;

	/**
	 * The callback must be set before execute, because onPostExecute calls it directly.
	 */
	public void setBackInterface(LocalTaskLoadImageFromSDCardInterface back) {
		this.back = back;
	}

	@Override
	protected Bitmap doInBackground(String... path) {
		// Only the first path is read.
		return BitmapFactory.decodeFile(path[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		back.localTaskLoadImageFromSDCardInterface(bitmap);
	}
}
