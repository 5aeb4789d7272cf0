/*
 * Requests the about page for the portal in Constants.companyId and reads the reply into an
 * AboutParseEntity. The portal id is captured once, when the parser is made, so it does not follow
 * later changes to the constant. myParser keeps the logo URL and builds one row per name_value.
 * The row list is stored in the entity only when name_value_list closes.
 */
package com.zalrorix.portals_package197.parse.about;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.constants.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** portal_about: the portal's logo and its label/value rows. */
public class AboutParse extends AbstractBaseParser {
	private final String logo_url = "logo_url";
	private final String name_value_list = "name_value_list";
	private final String name_value = "name_value";
	private final String name = "name";
	private final String value = "value";
	private String portalId;

	public AboutParse() {
		super();
		// getSendXML uses this copy, not the current value of Constants.companyId.
		this.portalId = Constants.companyId;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		String portalXml = "<portal_id>" + portalId + "</portal_id>";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal_about</mode>"
				+ portalXml + "<from>android</from>" + "</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		AboutParseEntity entity = new AboutParseEntity();
		AboutNameValue mNameValue = null;
		List<AboutNameValue> nameValueList = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (logo_url.equals(start_tag)) {
						entity.setLogoUrl(parser.nextText());
					} else if (name_value_list.equals(start_tag)) {
						// A fresh list for each name_value_list; a second such list replaces the
						// first in the entity at its end tag.
						nameValueList = new ArrayList<AboutNameValue>();
					} else if (name_value.equals(start_tag)) {
						mNameValue = new AboutNameValue();
					} else if (name.equals(start_tag)) {
						// name and value write into the current row, so outside a name_value they
						// throw and the whole result becomes null.
						mNameValue.setName(parser.nextText());
					} else if (value.equals(start_tag)) {
						mNameValue.setValue(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (name_value.equals(end_tag)) {
						// Rows are added at their end tags in reply order, and the reference is
						// cleared so each row gets its own object.
						nameValueList.add(mNameValue);
						mNameValue = null;
					} else if (name_value_list.equals(end_tag)) {
						entity.setNameValueList(nameValueList);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any error drops the partial result, and callers get null.
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}
}
