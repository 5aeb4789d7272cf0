/*
 * Builds the portal1.10 request for one page of a user's comments and reads the reply into a
 * MyCommentEntity. The constructor fixes the four request values and getSendXML writes them into
 * the request. myParser walks the pull events once, builds an Evaluation for each evaluation
 * element and collects them in a list. That list is attached to the entity when evaluation_list
 * closes. Any exception while reading gives null.
 */
package com.zalrorix.portals_package197.parse.yellow10_mycomment;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.parse.yellow1_9.Evaluation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** portal1.10: one page of the comments a user (by mobile number) has written, in any section. */
public class Yellow10_mycomment extends AbstractBaseParser {
	private final String page_num = "page_num";
	private final String page_flag = "page_flag";
	private final String evaluation_list = "evaluation_list";
	private final String evaluation = "evaluation";
	private final String section_id = "section_id";
	private final String id = "id";
	private final String com_title = "com_title";
	private final String pub_content = "pub_content";
	private final String content_url = "content_url";
	private final String comment_url = "comment_url";
	/**
	 * Request values are copied into the XML as given; a null one appears as the text "null"
	 * through string concatenation.
	 */
	private String portalId;
	private String mobileNumber;
	private String pageNum;
	private String count;

	public Yellow10_mycomment(String portalId, String mobileNumber, String pageNum, String count) {
		super();
		this.portalId = portalId;
		this.mobileNumber = mobileNumber;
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
		String userNameXml = "<user_name>" + mobileNumber + "</user_name>";
		String pageNumXml = "<page_num>" + pageNum + "</page_num>";
		String countXml = "<count>" + count + "</count>";
		// The elements go in a fixed order. For example, portalId "p", mobileNumber "m", pageNum
		// "2" and count "10" give
		// <mode>portal1.10</mode><portal_id>p</portal_id><user_name>m</user_name><from>android</from><page_num>2</page_num><count>10</count>
		// inside dns.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal1.10</mode>"
				+ portalXml + userNameXml + "<from>android</from>" + pageNumXml + countXml + "</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		MyCommentEntity entity = new MyCommentEntity();
		Evaluation mEvaluation = null;
		List<Evaluation> evaList = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Moves to the root start tag, and the next() at the end of the loop then
					// steps past it, so the root element itself never reaches the START_TAG case.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (evaluation_list.equals(start_tag)) {
						evaList = new ArrayList<Evaluation>();
					} else if (page_num.equals(start_tag)) {
						// nextText leaves the parser on this element's end tag, which the loop's
						// next() then steps past, so field end tags never reach the END_TAG case.
						entity.setPageNum(parser.nextText());
					} else if (page_flag.equals(start_tag)) {
						entity.setPageFlag(parser.nextText());
					} else if (evaluation.equals(start_tag)) {
						mEvaluation = new Evaluation();
					} else if (section_id.equals(start_tag)) {
						// Field tags are written to the evaluation opened last. One that comes
						// outside an evaluation element finds mEvaluation null, and the caught
						// exception then makes the whole result null.
						mEvaluation.setSectionID(parser.nextText());
					} else if (id.equals(start_tag)) {
						mEvaluation.setId(parser.nextText());
					} else if (com_title.equals(start_tag)) {
						mEvaluation.setComTitle(parser.nextText());
					} else if (pub_content.equals(start_tag)) {
						mEvaluation.setPubContent(parser.nextText());
					} else if (content_url.equals(start_tag)) {
						mEvaluation.setContent_url(parser.nextText());
					} else if (comment_url.equals(start_tag)) {
						mEvaluation.setComment_url(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (evaluation.equals(end_tag)) {
						// Clearing the slot keeps a stray field tag from changing an evaluation
						// that is already in the list.
						evaList.add(mEvaluation);
						mEvaluation = null;
					} else if (evaluation_list.equals(end_tag)) {
						entity.setEvaluationList(evaList);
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
