/*
 * Builds a portal_opportunity request for one page of business opportunities and parses the reply
 * into an Opportunity. Paging fields go straight onto the entity. Each opportunity element becomes
 * an OpportunityItem filled from its child tags and appended at its end tag. The collected Vector
 * is set on the entity when opportunity_list closes. A failure anywhere in the walk is printed and
 * the method returns null.
 */
package com.zalrorix.portals_package197.parse.opportunity;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.entity.opportunity.Opportunity;
import com.zalrorix.portals_package197.entity.opportunity.OpportunityItem;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** portal_opportunity: one page of business opportunities, optionally by keyword and VIP. */
public class OpportunityParse extends AbstractBaseParser {
	private final String page_num = "page_num";
	private final String page_flag = "page_flag";
	private final String default_index = "default_index";

	private final String opportunity_list = "opportunity_list";
	private final String opportunity = "opportunity";
	private final String id = "id";
	private final String belong_id = "belong_id";
	/**
	 * Read per item from the reply; distinct from the isVip filter sent in the request.
	 */
	private final String is_vip = "is_vip";
	private final String company = "company";
	private final String content = "content";
	private final String content_url = "content_url";
	private final String comment_url = "comment_url";

	private String portalId;
	private String sectionId;
	private String count;
	private String categoryId;
	private String pageNum;
	private String keyWord;
	private String isVip;

	/**
	 * Without a search: keyword and VIP filter go out as empty elements.
	 */
	public OpportunityParse(String portalId, String sectionId, String count, String categoryId,
			String pageNum) {
		this(portalId, sectionId, count, categoryId, pageNum, "", "");
	}

	public OpportunityParse(String portalId, String sectionId, String count, String categoryId,
			String pageNum, String keyWord, String isVip) {
		super();
		this.portalId = portalId;
		this.sectionId = sectionId;
		this.count = count;
		this.categoryId = categoryId;
		this.pageNum = pageNum;
		this.keyWord = keyWord;
		this.isVip = isVip;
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
		String categoryXml = "<category_id>" + categoryId + "</category_id>";
		String pageNumXml = "<page_num>" + pageNum + "</page_num>";
		String keyWordXml = "<keyword>" + keyWord + "</keyword>";
		String isVipXml = "<is_vip>" + isVip + "</is_vip>";
		// Order is mode, portal, section, from, count, category, page, keyword, is_vip; all
		// elements are always present.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal_opportunity</mode>"
				+ portalXml + sectionXml + "<from>android</from>" + countXml + categoryXml
				+ pageNumXml + keyWordXml + isVipXml + "</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		Opportunity entity = new Opportunity();
		// Current item, non-null only between an opportunity start tag and its end tag; item
		// fields outside that window throw and null the result.
		OpportunityItem mItem = null;
		Vector<OpportunityItem> itemVec = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (page_num.equals(start_tag)) {
						entity.setPage_num(parser.nextText());
					} else if (page_flag.equals(start_tag)) {
						entity.setPage_flag(parser.nextText());
					} else if (default_index.equals(start_tag)) {
						entity.setDefaultIndex(parser.nextText());
					} else if (opportunity_list.equals(start_tag)) {
						// A second opportunity_list would start a new Vector and drop items not
						// yet handed to the entity.
						itemVec = new Vector<OpportunityItem>();
					} else if (opportunity.equals(start_tag)) {
						mItem = new OpportunityItem();
					} else if (id.equals(start_tag)) {
						mItem.setId(parser.nextText());
					} else if (belong_id.equals(start_tag)) {
						mItem.setBelong_id(parser.nextText());
					} else if (is_vip.equals(start_tag)) {
						mItem.setIsVip(parser.nextText());
					} else if (company.equals(start_tag)) {
						mItem.setCompany(parser.nextText());
					} else if (content.equals(start_tag)) {
						// nextText leaves the parser on the field's end tag, which the next()
						// below skips, so only list and item end tags reach the END_TAG case.
						mItem.setContent(parser.nextText());
					} else if (content_url.equals(start_tag)) {
						mItem.setContent_url(parser.nextText());
					} else if (comment_url.equals(start_tag)) {
						mItem.setComment_url(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (opportunity.equals(end_tag)) {
						itemVec.add(mItem);
						mItem = null;
					} else if (opportunity_list.equals(end_tag)) {
						// Only here does the list reach the entity; a reply without this end tag
						// leaves it unset.
						entity.setmOpportunityList(itemVec);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returning null signals failure; no partly built Opportunity escapes.
			entity = null;
		}
		return entity;
	}
}
