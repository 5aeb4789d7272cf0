/*
 * Builds the upgrade request from the four values given at construction and reads the reply into
 * an AutoUpdate. NetTask posts getSendXML and then hands the reply's pull parser to myParser.
 * myParser walks every event and copies the text of any update, describe or url element, at any
 * depth below the root. A tag that appears twice keeps the later text.
 */
package com.zalrorix.framework.autoupdate;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Asks the upgrade server whether a newer version of this app exists. */
public class AutoUpdateParse extends AbstractBaseParser {
	private String version;
	private String appId;
	private String portalId;
	private String pack;

	public AutoUpdateParse(String version, String appId, String portalId, String pack) {
		super();
		this.version = version;
		this.appId = appId;
		this.portalId = portalId;
		this.pack = pack;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		// The constructor's four values fill version, app_id, portal_id and pack in that order;
		// mode and from are fixed text.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>upgrade</mode>"
				+ "<version>" + version + "</version>" + "<app_id>" + appId + "</app_id>"
				+ "<portal_id>" + portalId + "</portal_id>" + "<pack>" + pack + "</pack>"
				+ "<from>android</from></dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		AutoUpdate entity = new AutoUpdate();
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					// This moves to the root start tag, and the next() below steps past it
					// untested, so only elements inside the root are ever matched.
					parser.nextTag();
				} else if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("update".equals(tag)) {
						// nextText leaves the parser on the element's end tag, so the next() at
						// the loop's foot moves past it cleanly.
						entity.setUpdate(parser.nextText());
					} else if ("describe".equals(tag)) {
						entity.setDescribe(parser.nextText());
					} else if ("url".equals(tag)) {
						entity.setUrl(parser.nextText());
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including malformed XML, yields null rather than a half-filled entity,
			// and NetTask passes that to the callback as a failed request.
			entity = null;
		}
		return entity;
	}
}
