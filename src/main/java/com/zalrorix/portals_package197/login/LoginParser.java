/*
 * Builds the XML request that signs in or registers a mobile number, and reads the server's reply
 * into a LoginResult. The mode, number, password and ids are placed into one dns document exactly
 * as the caller gave them. myParser walks the reply with a pull parser and keeps the text of any
 * result and msg tags, wherever they appear. Any exception while reading gives null, never a
 * partly filled result.
 */
package com.zalrorix.portals_package197.login;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sign-in (mode "login") and registration (mode "regist") of a mobile number.
 */
public class LoginParser extends AbstractBaseParser {
	private final String result = "result";
	private final String msg = "msg";
	private String mobile;
	private String password;
	private String infoId;
	private String appId;
	private String mode;

	public LoginParser(String mobile, String password, String infoId, String appId, String mode) {
		super();
		this.mobile = mobile;
		this.password = password;
		this.infoId = infoId;
		this.appId = appId;
		this.mode = mode;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		String mobileXml = "<mobile>" + mobile + "</mobile>";
		String passwordXml = "<password>" + password + "</password>";
		String infoXml = "<info_id>" + infoId + "</info_id>";
		String appXml = "<app_id>" + appId + "</app_id>";
		// The mode value picks the server action, the other fields follow it in a fixed order, and
		// from is always android.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>" + mode + "</mode>"
				+ mobileXml + passwordXml + infoXml + appXml + "<from>android</from></dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		LoginResult entity = new LoginResult();
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// nextTag moves to the root start tag, and the parser.next() below then steps
					// past it, so the root element itself is never matched.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (result.equals(start_tag)) {
						// nextText consumes everything up to the matching end tag, so a repeated
						// tag of the same name overwrites the earlier value.
						entity.setResult(parser.nextText());
					} else if (msg.equals(start_tag)) {
						entity.setMsg(parser.nextText());
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}
}
