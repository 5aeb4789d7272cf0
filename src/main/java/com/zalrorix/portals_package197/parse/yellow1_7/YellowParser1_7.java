/*
 * Builds the portal1.7 request for one enterprise and reads the reply into an EnterpriseIntro.
 * getSendXML sends the portal and enterprise ids. myParser matches every start tag against seven
 * field names and copies the text. It keeps no item or list state, so a matching tag at any depth
 * is taken. Any exception gives null.
 */
package com.zalrorix.portals_package197.parse.yellow1_7;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * portal1.7: an enterprise's introduction. Its fields are direct children of the root.
 */
public class YellowParser1_7 extends AbstractBaseParser {
	private final String enterprise_id = "enterprise_id";
	private final String enterprise_name = "enterprise_name";
	private final String category = "category";
	private final String address = "address";
	private final String telephone = "telephone";
	private final String img_url = "img_url";
	private final String content = "content";
	/**
	 * Request values are copied into the XML as given; a null becomes the text "null".
	 */
	private String portalId;
	private String enterpriseId;

	public YellowParser1_7(String portalId, String enterpriseId) {
		super();
		this.portalId = portalId;
		this.enterpriseId = enterpriseId;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		String portalXml = "<portal_id>" + portalId + "</portal_id>";
		String enterpriseXml = "<enterprise_id>" + enterpriseId + "</enterprise_id>";
		// For example, portalId "p" and enterpriseId "e" give
		// <mode>portal1.7</mode><portal_id>p</portal_id><enterprise_id>e</enterprise_id><from>android</from>
		// inside dns.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal1.7</mode>"
				+ portalXml + enterpriseXml + "<from>android</from></dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		EnterpriseIntro entity = new EnterpriseIntro();
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Moves to the root start tag, and the loop's next() then steps past it, so
					// the root never reaches the START_TAG case.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (enterprise_id.equals(start_tag)) {
						// If a tag occurs twice, the later text replaces the earlier.
						entity.setEnterpriseId(parser.nextText());
					} else if (enterprise_name.equals(start_tag)) {
						entity.setEnterpriseName(parser.nextText());
					} else if (category.equals(start_tag)) {
						entity.setCategory(parser.nextText());
					} else if (address.equals(start_tag)) {
						entity.setAddress(parser.nextText());
					} else if (telephone.equals(start_tag)) {
						entity.setTelephone(parser.nextText());
					} else if (img_url.equals(start_tag)) {
						entity.setImgUrl(parser.nextText());
					} else if (content.equals(start_tag)) {
						entity.setContent(parser.nextText());
					}
					// End tags need no handling, because there is no item to close.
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
