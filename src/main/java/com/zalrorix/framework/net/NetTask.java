/*
 * Performs one XML request and reply over HTTP POST on an AsyncTask. The parser supplies both the
 * body and the reader for the reply. Anything other than HTTP 200, any exception and any
 * cancellation all end with the callback receiving null. AutoUpdateTask builds on it, and
 * MyProgressDialog cancels it when Back is pressed.
 */
package com.zalrorix.framework.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * Posts the parser's request to the URL given to execute, reads the reply with the parser and
 * hands the entity (null on any failure or when cancelled) to the callback on the main thread.
 */
public class NetTask extends AsyncTask<String, Void, BaseEntity> {
	private final NetTaskResultInterface ntri;
	private final AbstractBaseParser parser;

	/** The context is not used; callers pass their screen. */
	public NetTask(NetTaskResultInterface ntri, AbstractBaseParser parser, Context context) {
		this.ntri = ntri;
		this.parser = parser;
	}

	@Override
	protected BaseEntity doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Output and the POST method are set before getOutputStream, which begins the request.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// The body is encoded as UTF-8, matching the charset declared in the header above.
			out.write(parser.getSendXML().getBytes("UTF-8"));
			// Closing ends the body; getResponseCode then completes the exchange and waits for the
			// status.
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				XmlPullParser xpp = Xml.newPullParser();
				// The reply is read as UTF-8 whatever charset the server declares.
				xpp.setInput(in, "UTF-8");
				// myParser receives the parser at START_DOCUMENT; a null from it reaches the
				// callback as a failure.
				return parser.myParser(xpp);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Debug.out("NetTask " + urls[0] + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				// The connection is released whether the exchange succeeded, failed or returned
				// early.
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(BaseEntity result) {
		ntri.netTaskResultInterface(result);
	}

	@Override
	protected void onCancelled(BaseEntity result) {
		// After cancel, AsyncTask calls this instead of onPostExecute, so the callback still fires
		// once, with null.
		ntri.netTaskResultInterface(null);
	}
}
