/*
 * Builds the request XML for the "portal1.9" mode from four constructor values and parses the XML
 * reply into a CommentListEntity holding a page number, a page flag and a list of Evaluation
 * records. myParser walks pull-parser events one by one. An <evaluation_list> start creates the
 * list, each <evaluation> start creates a record that its child tags fill, and each </evaluation>
 * adds that record to the list. Any failure during parsing yields null instead of a partial
 * entity.
 */
package com.zalrorix.portals_package197.parse.yellow1_9;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YellowParse1_9 extends AbstractBaseParser {
	/**
	 * Element names are compared with equals, so matching is case-sensitive and exact.
	 */
	private final String evaluation_list = "evaluation_list";
	private final String page_num = "page_num";
	private final String page_flag = "page_flag";

	private final String evaluation = "evaluation";
	private final String user_id = "user_id";
	private final String user_name = "user_name";
	private final String pub_date = "pub_date";
	private final String pub_content = "pub_content";
	/**
	 * These four values are placed in the request XML as given; a null one becomes the text "null"
	 * through string concatenation.
	 */
	private String portalId;
	private String enterpriseId;
	private String pageNum;
	private String count;
	
	public YellowParse1_9(String portalId, String enterpriseId, String pageNum, String count) {
		super();
		this.portalId = portalId;
		this.enterpriseId = enterpriseId;
		this.pageNum = pageNum;
		this.count = count;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		String portalXml = "<portal_id>" + portalId + "</portal_id>";
		String enterpriseXml = "<enterprise_id>" + enterpriseId+ "</enterprise_id>";
		String pageNumXml = "<page_num>" + pageNum+ "</page_num>";
		String countXml = "<count>" + count + "</count>";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal1.9</mode>"
				+ portalXml + enterpriseXml + "<from>android</from>" + pageNumXml + countXml +"</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		CommentListEntity entity = new CommentListEntity();
		Evaluation mEvaluation = null;
		List<Evaluation> evaList = null;
		try {
			// The loop follows the parser's current event and then advances with next() until
			// END_DOCUMENT; START_DOCUMENT is skipped with nextTag() to reach the first element.
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (evaluation_list.equals(start_tag)) {
						evaList = new ArrayList<Evaluation>();
					} else if (page_num.equals(start_tag)) {
						// nextText() reads the element's text and moves to its END_TAG, so the
						// END_TAG case never sees these leaf elements.
						entity.setPageNum(parser.nextText());
					} else if (page_flag.equals(start_tag)) {
						entity.setPageFlag(parser.nextText());
					} else if (evaluation.equals(start_tag)) {
						mEvaluation = new Evaluation();
					} else if (user_id.equals(start_tag)) {
						// These fields are filled only inside an <evaluation>; outside one,
						// mEvaluation is null and the resulting exception makes the method return
						// null.
						mEvaluation.setUserId(parser.nextText());
					} else if (user_name.equals(start_tag)) {
						mEvaluation.setUserName(parser.nextText());
					} else if (pub_date.equals(start_tag)) {
						mEvaluation.setPubDate(parser.nextText());
					} else if (pub_content.equals(start_tag)) {
						mEvaluation.setPubContent(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					// The list is attached to the entity only at </evaluation_list>, so a reply
					// that never closes it leaves the entity without a list.
					if (evaluation.equals(end_tag)) {
						evaList.add(mEvaluation);
						mEvaluation = null;
					} else if (evaluation_list.equals(end_tag)) {
						entity.setEvaList(evaList);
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
