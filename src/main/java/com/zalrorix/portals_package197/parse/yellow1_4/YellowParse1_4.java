/*
 * Builds the portal1.4 search request; the inherited myParser reads the reply into a
 * SubSectionListEntity. It keeps four more search values and replaces getSendXML, reusing the
 * protected section, category, page and count fields.
 */
package com.zalrorix.portals_package197.parse.yellow1_4;

import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.parse.yellow1_3.YellowParse1_3;

/**
 * portal1.4: a search in section "2" (enterprises), "4" (exhibitions, also by dates) or "2.1"
 * (products). The reply has the shape of portal1.3's and is read by its myParser into a
 * SubSectionListEntity.
 */
public class YellowParse1_4 extends YellowParse1_3 {
	private String keyWord;
	private String isVip;
	private String beginTime;
	private String endTime;

	public YellowParse1_4(String sectionId, String pageNum, String count, String keyWord, String categoryId, String isVip,
			String beginTime, String endTime) {
		// The portal is always Constants.companyId, because the parent keeps the portal in a
		// private field this class cannot read.
		super(Constants.companyId, sectionId, categoryId, pageNum, count);
		this.keyWord = keyWord;
		this.isVip = isVip;
		this.beginTime = beginTime;
		this.endTime = endTime;
	}

	@Override
	public String getSendXML() {
		// No argument carries the portal, so it is the app's own.
		String portalXml = "<portal_id>" + Constants.companyId + "</portal_id>";
		String sectionXml = "<section_id>" + sectionId + "</section_id>";
		String pageNumXml = "<page_num>" + pageNum + "</page_num>";
		String countXml = "<count>" + count + "</count>";
		String keyWordXml = "<keyword>" + keyWord + "</keyword>";
		String categoryXml = "<category_id>" + categoryId + "</category_id>";
		String isVipXml = "<is_vip>" + isVip + "</is_vip>";
		String beginTimeXml = "<begin_time>" + beginTime + "</begin_time>";
		String endTimeXml = "<end_time>" + endTime + "</end_time>";
		// Here the category comes after the keyword, whereas portal1.3 puts it after the section.
		// A null search value becomes the text "null", for example <keyword>null</keyword>.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal1.4</mode>"
				+ portalXml + sectionXml + "<from>android</from>" + pageNumXml + countXml + keyWordXml
				+ categoryXml + isVipXml + beginTimeXml + endTimeXml + "</dns>";
	}
}
