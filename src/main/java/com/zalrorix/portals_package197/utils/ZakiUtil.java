/*
 * Collects static helpers for the app: directory paths under external storage that are created on
 * demand, bitmap loading and thumbnail naming, a form POST client, logging, highlighting of links
 * and @mentions, preference storage, receipt-status text and cache pruning. Every path getter
 * follows one pattern: it appends a subfolder to the storage root, runs mkdirs, and returns "" if
 * the folder still does not exist. getBmpNail builds on the received or sent image folders.
 * filterLinkable runs highlightContent, which applies getWebPattern and then getAtPattern.
 * clearCachePath prunes the same folder that getCachePath returns.
 */
package com.zalrorix.portals_package197.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.zalrorix.framework.log.Debug;
import com.zalrorix.portals_package197.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ZakiUtil {

	public static String getBlogBmpSendPath() {
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The root may or may not end in a separator, so one is added only when missing, to avoid
		// a doubled separator.
		if (!strSDPath.endsWith(java.io.File.separator)) {
			strSDPath += java.io.File.separator;
		}
		strSDPath += "portals_package197" + java.io.File.separator + "blog" + java.io.File.separator;

		String result = "";
		try {
			File fileSDPah = new File(strSDPath);
			// mkdirs can fail quietly, so existence is checked a second time; an empty string
			// signals that the folder is unavailable.
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists()) {
				return "";
			}
			result = strSDPath;
		} catch (Exception e) {

		}
		return result;
	}

	public static String getBlogBmpSavePath() {
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!strSDPath.endsWith(java.io.File.separator)) {
			strSDPath += java.io.File.separator;
		}
		// Same create-then-verify pattern as getBlogBmpSendPath, but under the cloudmail/pictures
		// folder.
		strSDPath += "cloudmail" + java.io.File.separator + "pictures" + java.io.File.separator;

		String result = "";
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists()) {
				return "";
			}
			result = strSDPath;
		} catch (Exception e) {

		}
		return result;
	}

	public static String getPortraitBmpPath() {
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!strSDPath.endsWith(java.io.File.separator)) {
			strSDPath += java.io.File.separator;
		}
		// Same pattern, under cloudmail/portrait.
		strSDPath += "cloudmail" + java.io.File.separator + "portrait" + java.io.File.separator;

		String result = "";
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists()) {
				return "";
			}
			result = strSDPath;
		} catch (Exception e) {

		}
		return result;
	}

	public static String getRecvBmpPath() {
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!strSDPath.endsWith(java.io.File.separator)) {
			strSDPath += java.io.File.separator;
		}
		// Same pattern, under cloudmail/recvbmp; getBmpNail uses it for received images.
		strSDPath += "cloudmail" + java.io.File.separator + "recvbmp" + java.io.File.separator;

		String result = "";
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists()) {
				return "";
			}
			result = strSDPath;
		} catch (Exception e) {

		}
		return result;
	}

	public static String getSendBmpPath() {
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!strSDPath.endsWith(java.io.File.separator)) {
			strSDPath += java.io.File.separator;
		}
		// Same pattern, under cloudmail/sendbmp; getBmpNail uses it for sent images.
		strSDPath += "cloudmail" + java.io.File.separator + "sendbmp" + java.io.File.separator;

		String result = "";
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists()) {
				return "";
			}
			result = strSDPath;
		} catch (Exception e) {

		}
		return result;
	}

	public static String getAudioPath() {
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!strSDPath.endsWith(java.io.File.separator)) {
			strSDPath += java.io.File.separator;
		}
		// Same pattern, under cloudmail/audio.
		strSDPath += "cloudmail" + java.io.File.separator + "audio" + java.io.File.separator;

		String result = "";
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists()) {
				return "";
			}
			result = strSDPath;
		} catch (Exception e) {

		}
		return result;
	}

	public static String getNewVersionPath() {
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!strSDPath.endsWith(java.io.File.separator)) {
			strSDPath += java.io.File.separator;
		}
		strSDPath += "cloudmail" + java.io.File.separator + "version" + java.io.File.separator;

		String result = "";
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists()) {
				return "";
			}
			// Unlike the other getters, this returns a file path inside the folder, not the folder
			// itself.
			result = strSDPath + "zaki.apk";
		} catch (Exception e) {

		}
		return result;
	}

	public static Bitmap getLocalBitmap(String strUrl) {
		Bitmap bitmap = null;
		try {
			// Returns null for a null or empty path, a missing file, an I/O failure, or data
			// BitmapFactory cannot decode.
			if (strUrl == null || strUrl.equals("")) {
				return null;
			}

			File fileBmp = new File(strUrl);
			if (!fileBmp.exists()) {
				return null;
			}

			FileInputStream fis = new FileInputStream(strUrl);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static String getBmpNail(String strUrl, boolean bReceived) {
		if (null == strUrl || strUrl.equals("")) {
			return "";
		}
		int nPos = strUrl.lastIndexOf("/");
		// A slash at index 0 also returns "", because nPos must be greater than zero.
		if (nPos <= 0) {
			return "";
		}

		String strNailPath = "";
		if (bReceived) {
			strNailPath = ZakiUtil.getRecvBmpPath();
		} else {
			strNailPath = ZakiUtil.getSendBmpPath();
		}
		// An unavailable thumbnail folder gives "", the same signal the path getters use.
		if (strNailPath.equals("")) {
			return "";
		}

		String strNailFile = strUrl.substring(nPos + 1);
		if (null == strNailFile) {
			strNailFile = "";
		}
		if (strNailFile.equals("")) {
			return "";
		}
		strNailFile = strNailFile.replace("_s.jpg", ".jpg");
		strNailFile = strNailFile.replace(".jpg", "_n.jpg");

		strNailPath += strNailFile;
		return strNailPath;
	}

	public static String postHttpContent(String strUrl, ArrayList<String> arrParamName, ArrayList<String> arrParamValue) {
		// The names and values are paired by index, so both lists must be non-null and the same
		// size; otherwise "" is returned without sending anything.
		if (arrParamName == null || arrParamValue == null || arrParamValue.size() != arrParamName.size()) {
			return "";
		}

		String strResult = "";
		// 创建HttpPost对象。
		try {
			HttpPost httpRequest = new HttpPost(strUrl);

			List<NameValuePair> listParames = new ArrayList<NameValuePair>();
			for (int i = 0; i < arrParamName.size(); ++i) {
				listParames.add(new BasicNameValuePair(arrParamName.get(i), arrParamValue.get(i)));
			}
			// Three fixed parameters from Constants are added after the caller's pairs on every
			// request.
			listParames.add(new BasicNameValuePair("portal_id", Constants.companyId));
			listParames.add(new BasicNameValuePair("info_id", Constants.info_id));
			listParames.add(new BasicNameValuePair("app_id", Constants.app_id));
			// 添加请求参数到请求对象
			httpRequest.setEntity(new UrlEncodedFormEntity(listParames, "UTF-8"));

			// 发送请求并等待响应
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 读返回数据
				strResult = EntityUtils.toString(httpResponse.getEntity());
				// Only a 200 response returns its body; any other status or any exception gives
				// "", so an empty body and a failure look the same to callers.
				if (null == strResult) {
					return "";
				}
				Debug.out(strResult);
			} else {
				strResult = "";
			}
		} catch (Exception e) {
			strResult = "";
			e.printStackTrace();
		}

		return strResult;
	}

	public static void log(String strLog) {
		try {
			System.out.println(strLog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The trace is printed once directly and once more, captured into a string, through log with a
	 * "recvProcess:" prefix.
	 */
	public static void error(Exception e) {
		e.printStackTrace();

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);

		log("recvProcess:" + sw.toString());
	}

	private static String getPunctuation() {
		// These characters are the body of a regex character class that getAtPattern excludes from
		// mention names; backslashes escape the class metacharacters.
		return "`~!@#\\$%\\^&*()=+\\[\\]{}\\|/\\?<>,\\.:\\u00D7\\u00B7\\u2014-\\u2026\\u3001-\\u3011\\uFE30-\\uFFE5";
	}

	public static Pattern getAtPattern() {
		// Matches "@" followed by 1 to 20 characters that are not "@", whitespace or listed
		// punctuation, e.g. "hi @tom, ok" matches "@tom" because the comma ends it.
		String regex = String.format("@[[^@\\s%s]0-9]{1,20}", getPunctuation());
		return Pattern.compile(regex);
	}

	public static Pattern getWebPattern() {
		// regex是通过正则表达式获取其中的链接
		// 服务器的域名或IP地址：([[[^/:]&&[a-zA-Z_0-9]]\\.]+(:\\d+)?)
		// 路径：(/[a-zA-Z_0-9]+)*
		// 文件名和扩展名：(/[a-zA-Z_0-9]*([a-zA-Z_0-9]+\\.[a-zA-Z_0-9]+)*)?
		// 参数：(\\?(&?[a-zA-Z_0-9]+=[%[a-zA-Z_0-9]-]*)*)*
		// 锚点：(#[[a-zA-Z_0-9]|-]+)?
		String regex = "http[s]*://"
				+ "[[[^/:]&&[a-zA-Z_0-9]]\\.]+(:\\d+)?"
				+ "(/[a-zA-Z_0-9]+)*"
				+ "(/[a-zA-Z_0-9]*([a-zA-Z_0-9]+\\.[a-zA-Z_0-9]+)*)?"
				+ "(\\?(&?[a-zA-Z_0-9]+=[%[a-zA-Z_0-9]-]*)*)*(#[[a-zA-Z_0-9]|-]+)?";
		return Pattern.compile(regex);
	}

	public static void highlightContent(Spannable span) {
		// Links are colored first and mentions second, each with the same opaque color;
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge uncolored.
		Matcher matcherWet = getWebPattern().matcher(span);
		while (matcherWet.find()) {
			int start = matcherWet.start();
			int end = matcherWet.end();
			// url高亮
			ForegroundColorSpan fgSpan = new ForegroundColorSpan(Color.argb(255, 0, 0, 153));
			span.setSpan(fgSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		Matcher matcherAt = getAtPattern().matcher(span);
		while (matcherAt.find()) {
			int start = matcherAt.start();
			int end = matcherAt.end();
			// @用户高亮
			ForegroundColorSpan fgSpan = new ForegroundColorSpan(Color.argb(255, 0, 0, 153));
			span.setSpan(fgSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	public static Pattern getSmileyPattern() {
		// The lazy ".*?" makes "[smile][cry]" give two matches instead of one spanning both.
		return Pattern.compile("\\[.*?\\]");
	}

	public static SpannableString filterLinkable(String strContent) {
		SpannableString spBody = new SpannableString(strContent);
		highlightContent(spBody);
		return spBody;
	}

	public static String getConfigInfo(Context context, String strKey) {
		// Reads and writes share the private "SETTING_ZAKI" file; a missing key is returned as ""
		// rather than null.
		SharedPreferences sharedPreferences = context.getSharedPreferences("SETTING_ZAKI", Context.MODE_PRIVATE);
		String strValue = sharedPreferences.getString(strKey, null);
		if (strValue == null) {
			return "";
		} else {
			return strValue;
		}

	}

	public static void setConfigInfo(Context context, String strKey, String strValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("SETTING_ZAKI", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(strKey, strValue);
		// commit() writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	public static String parsePacketSendStatus(String receipt) {
		String strResult = "";
		// The receipt must be non-null because equals is called on it; the four known values each
		// map to a fixed string, and any other value falls to the last branch.
		if (receipt.equals("DOT")) {
			strResult = "\ufffd\ufffd";
		} else if (receipt.equals("SENT")) {
			strResult = "\ufffd\ufffd\ufffd\ufffd";
		} else if (receipt.equals("DELIVERED")) {
			strResult = "\ufffd\u0374\ufffd";
		} else if (receipt.equals("READ")) {
			strResult = "\ufffd\u0476\ufffd";
		} else {
			strResult = "\ufffd\ufffd\ufffd\ufffd";
		}
		return strResult;
	}

	public static String getBlogBmpNailPath() {
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!strSDPath.endsWith(java.io.File.separator)) {
			strSDPath += java.io.File.separator;
		}
		// Same create-then-verify pattern, under cloudmail/blogNail.
		strSDPath += "cloudmail" + java.io.File.separator + "blogNail" + java.io.File.separator;

		String result = "";
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists()) {
				return "";
			}
			result = strSDPath;
		} catch (Exception e) {

		}
		return result;
	}

	public static String getCachePath() {
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!strSDPath.endsWith(java.io.File.separator)) {
			strSDPath += java.io.File.separator;
		}
		// This folder, Portals/blogcache, is the same one clearCachePath prunes.
		strSDPath += "Portals" + java.io.File.separator + "blogcache" + java.io.File.separator;

		String result = "";
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists()) {
				return "";
			}
			result = strSDPath;
		} catch (Exception e) {

		}
		return result;
	}

	public static void clearCachePath() {

		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!strSDPath.endsWith(java.io.File.separator)) {
			strSDPath += java.io.File.separator;
		}
		// This path must stay identical to getCachePath's, or pruning will target a different
		// folder.
		strSDPath += "Portals" + java.io.File.separator + "blogcache" + java.io.File.separator;

		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists()) {
				return;
			}

			File fileRoot = new File(strSDPath);
			File[] filesDir = fileRoot.listFiles();
			for (int i = 0; i < filesDir.length; ++i) {
				File fileTemp = filesDir[i];
				// Subfolders are skipped, so only files directly in the cache folder are pruned.
				if (fileTemp.isDirectory()) {
					continue;
				}
				// 删除超过一天未修改的缓存文件
				int nDays = (int) ((System.currentTimeMillis() - fileTemp.lastModified()) / 1000L / 86400L);

				if (nDays > 0) {
					fileTemp.delete();
				}
			}
		} catch (Exception e) {

		}
	}
}
