/*
 * Builds a portal_comment request that posts text against one item of a section, and reads the
 * reply's result and msg into a Comment2. The request carries the portal, the section, the item
 * id, the comment text and the mobile number in user_name. myParser picks up result and msg
 * wherever they occur, with no nesting to track. A parse exception is printed and returns null
 * instead of an entity.
 */
package com.zalrorix.portals_package197.parse.comment;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.entity.comment.Comment2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** portal_comment: posts a user's comment on a news, opportunity or exhibition item. */
public class CommentParse extends AbstractBaseParser {
	private final String result = "result";
	private final String msg = "msg";
	private String portalId;
	private String sectionId;
	private String id;
	private String content;
	/**
	 * Sent as the user_name element of the request.
	 */
	private String mobileNumber;

	public CommentParse(String portalId, String sectionId, String id, String content,
			String mobileNumber) {
		super();
		this.portalId = portalId;
		this.sectionId = sectionId;
		this.id = id;
		this.content = content;
		this.mobileNumber = mobileNumber;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		String portalXml = "<portal_id>" + portalId + "</portal_id>";
		String sectionXml = "<section_id>" + sectionId + "</section_id>";
		String idXml = "<id>" + id + "</id>";
		String contentXml = "<pub_content>" + content + "</pub_content>";
		String userNameXml = "<user_name>" + mobileNumber + "</user_name>";
		// Element order is fixed: mode, portal, section, from, id, pub_content, user_name.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal_comment</mode>"
				+ portalXml + sectionXml + "<from>android</from>" + idXml + contentXml
				+ userNameXml + "</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		Comment2 entity = new Comment2();
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					// If result or msg appears more than once, the later text overwrites the
					// earlier one.
					if (result.equals(start_tag)) {
						entity.setResult(parser.nextText());
					} else if (msg.equals(start_tag)) {
						entity.setMsg(parser.nextText());
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Callers see null rather than a partly filled Comment2 when reading fails.
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}
}
