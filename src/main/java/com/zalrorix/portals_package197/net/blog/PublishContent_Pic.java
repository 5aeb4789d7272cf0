/*
 * Uploads a circle post with a picture by writing a multipart/form-data body by hand over
 * HttpURLConnection in doInBackground. The body holds two parts, the UTF-8 text as content_body
 * and the file's raw bytes as pushmessage, followed by the closing boundary. The reply is read as
 * UTF-8 and passed to the interface in onPostExecute, so setBackInterface must be called before
 * execute.
 */
package com.zalrorix.portals_package197.net.blog;

import android.os.AsyncTask;

import com.zalrorix.framework.log.Debug;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Publishes a circle post with a picture: a multipart POST of the text and the picture file to
 * the URL given to execute. The reply text ("0" = published), or an error text, goes to the
 * interface on the main thread.
 */
public class PublishContent_Pic extends AsyncTask<String, Void, String> {
	private String content;
	private String filePath;
	private PublishContent_Pic_Interface backInterface = null;

	public PublishContent_Pic(String content, String filePath) {
		this.content = content;
		this.filePath = filePath;
	}

	public void setBackInterface(PublishContent_Pic_Interface backInterface) {
		this.backInterface = backInterface;
	}

	@Override
	protected String doInBackground(String... urls) {
		File uploadFile = new File(filePath);
		String strHeader = "--";
		// Each part starts with "--" and the boundary, and the body ends with "--", the boundary
		// and "--", matching the boundary named in the Content-Type header.
		String strBoundary = "*****pushmessage.vendor.example****";
		String strNewLine = "\r\n";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + strBoundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low byte of each char, so it is used for the ASCII
			// framing, while the user's text goes through getBytes("UTF-8").
			dos.writeBytes(strHeader + strBoundary + strNewLine);
			dos.writeBytes("Content-Disposition: form-data; name=\"content_body\"" + strNewLine);
			dos.writeBytes(strNewLine);
			dos.write(content.getBytes("UTF-8"));
			dos.writeBytes(strNewLine);

			dos.writeBytes(strHeader + strBoundary + strNewLine);
			dos.writeBytes("Content-Disposition: form-data; name=\"pushmessage\"; filename=\"" + uploadFile.getName() + "\"" + strNewLine);
			dos.writeBytes("Content-Type: application/octet-stream" + strNewLine);
			dos.writeBytes(strNewLine);
			FileInputStream fileIs = new FileInputStream(uploadFile);
			byte[] byteBuffer = new byte[4096];
			int bytesRead;
			// Copies the file in 4096-byte chunks until read returns -1 at the end of the file.
			while ((bytesRead = fileIs.read(byteBuffer)) > 0) {
				dos.write(byteBuffer, 0, bytesRead);
			}
			fileIs.close();
			dos.writeBytes(strNewLine);
			dos.writeBytes(strHeader + strBoundary + strHeader + strNewLine);
			dos.flush();
			// Closing the stream ends the request body before the response is read.
			dos.close();

			// Reply lines are joined without line breaks.
			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder strContent = new StringBuilder();
			String strRsp;
			while ((strRsp = reader.readLine()) != null) {
				strContent.append(strRsp);
			}
			reader.close();
			Debug.out(strContent.toString());
			return strContent.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, a missing file included, returns a fixed error text instead of a reply,
			// so the interface always receives a string.
			return "发送图片出错";
		} finally {
			// Runs on success and on failure alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		backInterface.uploadResult(result);
	}
}
