/*
 * Downloads a batch of pictures on an AsyncTask, one request at a time in row order. Each picture
 * is published as soon as it arrives, so onProgressUpdate delivers it on the main thread. Failures
 * are gathered into messages and reported once at the end. The static download method is also used
 * on its own by NewsImageBack.
 */
package com.zalrorix.framework.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Fetches pictures given as rows of {id, url} in the background and hands over their bytes. */
public class ImageNetConnection extends AsyncTask<Void, Object, String[]> {
	private final String[][] idUrl;
	private final ImageNetResultInterface back;

	/** The last argument is passed as false by the only caller; its meaning is not known and it is not used. */
	public ImageNetConnection(String[][] idUrl, ImageNetResultInterface back, Context context, boolean unused) {
		this.idUrl = idUrl;
		this.back = back;
	}

	@Override
	protected String[] doInBackground(Void... unused) {
		List<String> errors = new ArrayList<String>();
		for (String[] row : idUrl) {
			try {
				// publishProgress carries the id and the bytes; a failed row only adds a message,
				// and the loop goes on to the next row.
				publishProgress(row[0], download(row[1]));
			} catch (Exception e) {
				// Each message is the row id and the exception text, e.g. "7: java.io.IOException:
				// HTTP 404".
				errors.add(row[0] + ": " + e);
			}
		}
		// null means every row succeeded, so onPostExecute makes no fail call.
		return errors.isEmpty() ? null : errors.toArray(new String[errors.size()]);
	}

	@Override
	protected void onProgressUpdate(Object... idData) {
		back.imageNetResultSuccessInterface((String) idData[0], (byte[]) idData[1]);
	}

	@Override
	protected void onPostExecute(String[] errors) {
		if (errors != null) {
			back.imageNetResultFailInterface(errors);
		}
	}

	/** A plain GET: the body, or an IOException for anything but 200. */
	public static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 30 s between reads; a timeout surfaces as an IOException to the
		// caller.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				// Reads in 8 KB chunks until end of stream, holding the whole body in memory.
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				return bytes.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs even when the status check or the reading throws.
			conn.disconnect();
		}
	}
}
