/*
 * Builds a portal_news request for one page of a section's news and parses the reply into an
 * IndustryNews. The reply holds paging fields and three independent lists: categories, advisements
 * and info items. myParser keeps one open item and one Vector per list. A list start tag creates
 * the Vector, an item start tag creates the item, and field tags fill whichever item is current.
 * The item is appended at its end tag, and the Vector is handed to the entity only at its list end
 * tag. Any exception nulls the result.
 */
package com.zalrorix.portals_package197.parse.industrynews;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.entity.industrynews.AdvisementItem;
import com.zalrorix.portals_package197.entity.industrynews.CategoryItem;
import com.zalrorix.portals_package197.entity.industrynews.IndustryNews;
import com.zalrorix.portals_package197.entity.industrynews.InformationItem;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** portal_news: one page of news of a category, optionally by keyword and dates. */
public class IndustryNewsParse extends AbstractBaseParser {
	/**
	 * Paging fields read at any depth straight onto the entity.
	 */
	private final String page_num = "page_num";
	private final String page_flag = "page_flag";
	private final String default_index = "default_index";

	private final String category_list = "category_list";
	private final String category = "category";
	private final String category_id = "category_id";
	private final String category_name = "category_name";

	private final String advisement_list = "advisement_list";
	private final String advisement = "advisement";
	private final String advise_title = "advise_title";
	private final String advise_url = "advise_url";

	private final String info_list = "info_list";
	private final String info = "info";
	/**
	 * Shared by info and advisement items; the parser routes it by which item is open.
	 */
	private final String id = "id";
	private final String title = "title";
	private final String content = "content";
	private final String img_url = "img_url";
	private final String content_url = "content_url";
	private final String comment_url = "comment_url";

	private String portalId;
	private String sectionId;
	private String count;
	private String categoryId;
	private String pageNum;
	private String keyWord;
	private String beginTime;
	private String endTime;

	/**
	 * Short form for a first load: category, page, keyword and dates all go out as empty elements.
	 */
	public IndustryNewsParse(String portalId, String sectionId, String count) {
		this(portalId, sectionId, count, "", "", "", "", "");
	}

	/**
	 * Paging within a category without a search: keyword and dates go out as empty elements.
	 */
	public IndustryNewsParse(String portalId, String sectionId, String count, String categoryId,
			String pageNum) {
		this(portalId, sectionId, count, categoryId, pageNum, "", "", "");
	}

	public IndustryNewsParse(String portalId, String sectionId, String count, String categoryId,
			String pageNum, String keyWord, String beginTime, String endTime) {
		super();
		this.portalId = portalId;
		this.sectionId = sectionId;
		this.count = count;
		this.categoryId = categoryId;
		this.pageNum = pageNum;
		this.keyWord = keyWord;
		this.beginTime = beginTime;
		this.endTime = endTime;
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
		String beginTimeXml = "<begin_time>" + beginTime + "</begin_time>";
		String endTimeXml = "<end_time>" + endTime + "</end_time>";
		// Every filter element is always sent, empty ones included. The order is mode, portal,
		// section, from, count, category, page, keyword, begin and end time.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal_news</mode>"
				+ portalXml + sectionXml + "<from>android</from>" + countXml + categoryXml
				+ pageNumXml + keyWordXml + beginTimeXml + endTimeXml + "</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		IndustryNews entity = new IndustryNews();
		CategoryItem mCategory = null;
		// mAdvise and mInfo go back to null at their end tags, which the id branch relies on to
		// tell which item is open.
		AdvisementItem mAdvise = null;
		InformationItem mInfo = null;
		Vector<CategoryItem> categoryVec = null;
		Vector<AdvisementItem> adviseVec = null;
		Vector<InformationItem> infoVec = null;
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
					} else if (category_list.equals(start_tag)) {
						categoryVec = new Vector<CategoryItem>();
					} else if (category.equals(start_tag)) {
						mCategory = new CategoryItem();
					} else if (category_id.equals(start_tag)) {
						mCategory.setCategory_id(parser.nextText());
					} else if (category_name.equals(start_tag)) {
						mCategory.setCategory_name(parser.nextText());
					} else if (advisement_list.equals(start_tag)) {
						adviseVec = new Vector<AdvisementItem>();
					} else if (advisement.equals(start_tag)) {
						mAdvise = new AdvisementItem();
					} else if (advise_title.equals(start_tag)) {
						mAdvise.setAdviseTitle(parser.nextText());
					} else if (advise_url.equals(start_tag)) {
						mAdvise.setAdviseUrl(parser.nextText());
					} else if (info_list.equals(start_tag)) {
						infoVec = new Vector<InformationItem>();
					} else if (info.equals(start_tag)) {
						mInfo = new InformationItem();
					} else if (id.equals(start_tag)) {
						// Both item kinds carry an id: it belongs to whichever item is open.
						if (mInfo != null) {
							mInfo.setId(parser.nextText());
						} else {
							// Also reached when neither item is open. mAdvise is then null, and
							// the exception is caught below and nulls the whole result.
							mAdvise.setId(parser.nextText());
						}
					} else if (title.equals(start_tag)) {
						// title, content and the url fields are read only onto an info item;
						// outside one, mInfo is null and the parse fails as a whole.
						mInfo.setTitle(parser.nextText());
					} else if (content.equals(start_tag)) {
						mInfo.setContent(parser.nextText());
					} else if (img_url.equals(start_tag)) {
						mInfo.setImg_url(parser.nextText());
					} else if (content_url.equals(start_tag)) {
						mInfo.setContent_url(parser.nextText());
					} else if (comment_url.equals(start_tag)) {
						mInfo.setComment_url(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (category.equals(end_tag)) {
						categoryVec.add(mCategory);
						mCategory = null;
					} else if (category_list.equals(end_tag)) {
						// A list whose end tag never arrives is never set on the entity, even if
						// its items were read.
						entity.setCategoryList(categoryVec);
					} else if (advisement.equals(end_tag)) {
						adviseVec.add(mAdvise);
						mAdvise = null;
					} else if (advisement_list.equals(end_tag)) {
						entity.setAdvisementList(adviseVec);
					} else if (info.equals(end_tag)) {
						// With info_list missing, infoVec is still null here and the add throws,
						// so the result becomes null.
						infoVec.add(mInfo);
						mInfo = null;
					} else if (info_list.equals(end_tag)) {
						entity.setInfo_list(infoVec);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null, not a partial IndustryNews, for any failure in the loop.
			entity = null;
		}
		return entity;
	}
}
