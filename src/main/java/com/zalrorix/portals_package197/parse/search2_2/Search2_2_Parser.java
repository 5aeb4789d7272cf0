/*
 * Builds the portal2.2 request for the app's own portal and parses the reply into a
 * Search_Section_Entity. The reply nests category_list inside each section, so myParser tracks an
 * open section and an open category at once. Categories are appended to the current list at their
 * end tag. The list is attached to the open section when category_list closes, and the section
 * joins sectionList at its own end tag. sectionList reaches the entity when section_list closes.
 * Any exception nulls the result.
 */
package com.zalrorix.portals_package197.parse.search2_2;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.constants.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** portal2.2: the searchable sections, each with its default category and its categories. */
public class Search2_2_Parser extends AbstractBaseParser {
	private final String section_list = "section_list";
	private final String section = "section";
	private final String section_id = "section_id";
	private final String default_index = "default_index";
	private final String category_list = "category_list";
	private final String category = "category";
	private final String category_id = "category_id";
	private final String category_name = "category_name";
	private String portalId;

	public Search2_2_Parser() {
		super();
		// The portal is fixed at construction from Constants.companyId; no caller chooses it.
		this.portalId = Constants.companyId;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		String portalXml = "<portal_id>" + portalId + "</portal_id>";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal2.2</mode>"
				+ portalXml + "<from>android</from>" + "</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		Search_Section_Entity entity = new Search_Section_Entity();
		Section mSection = null;
		Category mCategory = null;
		List<Section> sectionList = null;
		// Replaced at each category_list start, so each section gets its own list and none are
		// shared.
		List<Category> categoryList = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (section_list.equals(start_tag)) {
						sectionList = new ArrayList<Section>();
					} else if (section.equals(start_tag)) {
						mSection = new Section();
					} else if (section_id.equals(start_tag)) {
						// Field tags outside a section or category hit a null holder, and the
						// exception below nulls the result.
						mSection.setSectionId(parser.nextText());
					} else if (default_index.equals(start_tag)) {
						mSection.setDefaultIndex(parser.nextText());
					} else if (category_list.equals(start_tag)) {
						categoryList = new ArrayList<Category>();
					} else if (category.equals(start_tag)) {
						mCategory = new Category();
					} else if (category_id.equals(start_tag)) {
						mCategory.setCategoryId(parser.nextText());
					} else if (category_name.equals(start_tag)) {
						mCategory.setCategoryName(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (category.equals(end_tag)) {
						// A category_list outside any section still collects categories, but the
						// attach step at its end tag then finds no section and fails.
						categoryList.add(mCategory);
						mCategory = null;
					} else if (category_list.equals(end_tag)) {
						// The categories belong to the section that is open.
						mSection.setCategoryList(categoryList);
					} else if (section.equals(end_tag)) {
						sectionList.add(mSection);
						// Cleared so that the next section starts fresh and does not inherit this
						// one's fields.
						mSection = null;
					} else if (section_list.equals(end_tag)) {
						// Set only when section_list closes; a reply without it leaves the
						// entity's list null.
						entity.setSectionList(sectionList);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null rather than a partial entity on any failure.
			entity = null;
		}
		return entity;
	}
}
