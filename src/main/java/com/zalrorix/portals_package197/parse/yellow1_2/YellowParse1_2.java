/*
 * Builds the portal1.2 request for a section's opening page and reads the reply into a
 * YellowPageListEntity. The constructor fixes portal, section and count, and getSendXML sends them
 * without a page number. myParser walks the pull events once. It keeps one open item and one list
 * for each kind (category, enterprise, exhibition), so all three can appear in one reply without
 * mixing. Any exception while reading gives null.
 */
package com.zalrorix.portals_package197.parse.yellow1_2;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * portal1.2: the categories of a section and the first page of its default category, enterprises
 * for section "2" and exhibitions for section "4".
 */
public class YellowParse1_2 extends AbstractBaseParser {
	/**
	 * Tag names matched against the reply; any tag not listed here, including the root, is passed
	 * over.
	 */
	private final String default_index = "default_index";
	private final String page_num = "page_num";
	private final String page_flag = "page_flag";

	private final String category_list = "category_list";
	private final String category = "category";
	private final String category_id = "category_id";
	private final String category_name = "category_name";

	private final String enterprise_list = "enterprise_list";
	private final String enterprise = "enterprise";
	private final String enterprise_id = "enterprise_id";
	private final String enterprise_name = "enterprise_name";
	private final String is_vip = "is_vip";
	private final String intro = "intro";

	private final String exhibition_list = "exhibition_list";
	private final String exhibition = "exhibition";
	private final String exhibition_id = "exhibition_id";
	private final String title = "title";
	private final String date = "date";
	private final String content_url = "content_url";
	private final String comment_url = "comment_url";
	/**
	 * Request values are copied into the XML as given; a null becomes the text "null".
	 */
	private String portalId;
	private String sectionId;
	private String count;

	public YellowParse1_2(String portalId, String sectionId, String count) {
		super();
		this.portalId = portalId;
		this.sectionId = sectionId;
		this.count = count;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		String portalXml = "<portal_id>" + portalId + "</portal_id>";
		String sectionXml = "<section_id>" + sectionId + "</section_id>";
		String countXml = "<count>" + count + "</count>";
		// For example, portalId "p", sectionId "2" and count "10" give
		// <mode>portal1.2</mode><portal_id>p</portal_id><section_id>2</section_id><from>android</from><count>10</count>
		// inside dns.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal1.2</mode>"
				+ portalXml + sectionXml + "<from>android</from>" + countXml + "</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Field tags go to the item that is open; an item is added at its end tag and a list is
		// attached when its _list element closes.
		YellowPageListEntity entity = new YellowPageListEntity();
		YellowCategory mCategory = null;
		List<YellowCategory> ycList = null;
		Enterprise mEnterprise = null;
		List<Enterprise> enterpriseList = null;
		Exhibition mExhibition = null;
		List<Exhibition> exhibitionList = null;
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
					if (default_index.equals(start_tag)) {
						// nextText leaves the parser on this element's end tag, which the loop's
						// next() skips, so field end tags never reach the END_TAG case.
						entity.setDefaultIndex(parser.nextText());
					} else if (page_num.equals(start_tag)) {
						entity.setPageNum(parser.nextText());
					} else if (page_flag.equals(start_tag)) {
						entity.setPageFlag(parser.nextText());
					} else if (category_list.equals(start_tag)) {
						ycList = new ArrayList<YellowCategory>();
					} else if (category.equals(start_tag)) {
						mCategory = new YellowCategory();
					} else if (category_id.equals(start_tag)) {
						// A category_id outside a category element finds mCategory null, and the
						// caught exception then makes the whole result null.
						mCategory.setCategoryId(parser.nextText());
					} else if (category_name.equals(start_tag)) {
						mCategory.setCategoryName(parser.nextText());
					} else if (enterprise_list.equals(start_tag)) {
						enterpriseList = new ArrayList<Enterprise>();
					} else if (enterprise.equals(start_tag)) {
						mEnterprise = new Enterprise();
					} else if (enterprise_id.equals(start_tag)) {
						mEnterprise.setId(parser.nextText());
					} else if (enterprise_name.equals(start_tag)) {
						mEnterprise.setName(parser.nextText());
					} else if (is_vip.equals(start_tag)) {
						// Replaces the "no" default with the reply's text; when there is no is_vip
						// element, the value stays "no".
						mEnterprise.setIsVip(parser.nextText());
					} else if (intro.equals(start_tag)) {
						mEnterprise.setIntro(parser.nextText());
					} else if (exhibition_list.equals(start_tag)) {
						exhibitionList = new ArrayList<Exhibition>();
					} else if (exhibition.equals(start_tag)) {
						mExhibition = new Exhibition();
					} else if (exhibition_id.equals(start_tag)) {
						mExhibition.setId(parser.nextText());
					} else if (title.equals(start_tag)) {
						mExhibition.setTitle(parser.nextText());
					} else if (date.equals(start_tag)) {
						mExhibition.setDate(parser.nextText());
					} else if (content_url.equals(start_tag)) {
						// An empty content_url element gives "" from nextText, so the field stays
						// non-null.
						mExhibition.setContentUrl(parser.nextText());
					} else if (comment_url.equals(start_tag)) {
						mExhibition.setCommentUrl(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (category.equals(end_tag)) {
						// Adding at the end tag keeps reply order, and clearing the slot stops a
						// stray field tag from editing an item that is already listed.
						ycList.add(mCategory);
						mCategory = null;
					} else if (category_list.equals(end_tag)) {
						// A list whose _list element never closes stays null on the entity, even
						// if some of its items were read.
						entity.setYcList(ycList);
					} else if (enterprise.equals(end_tag)) {
						enterpriseList.add(mEnterprise);
						mEnterprise = null;
					} else if (enterprise_list.equals(end_tag)) {
						entity.setEnterpriseList(enterpriseList);
					} else if (exhibition.equals(end_tag)) {
						exhibitionList.add(mExhibition);
						mExhibition = null;
					} else if (exhibition_list.equals(end_tag)) {
						entity.setExhibitionList(exhibitionList);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null rather than a partial entity.
			entity = null;
		}
		return entity;
	}
}
