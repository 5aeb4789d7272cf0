/*
 * Builds the portal1.3 request for one page of a category and reads the reply into a
 * SubSectionListEntity. The section, category, page and count fields are protected so
 * YellowParse1_4 can reuse them in its own request while inheriting myParser unchanged. myParser
 * keeps one open item and one list each for enterprises, exhibitions and products. enterprise_name
 * and is_vip occur in both enterprise and product rows, so whether a product is open decides where
 * their text goes. Any exception gives null.
 */
package com.zalrorix.portals_package197.parse.yellow1_3;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package197.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package197.parse.yellow1_8.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * portal1.3: one page of a category, enterprises for section "2", exhibitions for "4" and
 * products for "2.1". YellowParse1_4 reads its reply with the same myParser.
 */
public class YellowParse1_3 extends AbstractBaseParser {
	/**
	 * These tag names are also matched in portal1.4 replies, which YellowParse1_4 reads through
	 * this myParser.
	 */
	private final String page_num = "page_num";
	private final String page_flag = "page_flag";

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

	private final String product_list = "product_list";
	private final String product = "product";
	private final String product_name = "product_name";
	private final String product_price = "product_price";
	private final String img_url = "img_url";
	private final String remark = "remark";
	/**
	 * Private, so YellowParse1_4 cannot read it and writes its own portal value instead.
	 */
	private String portalId;
	protected String sectionId;
	protected String categoryId;
	protected String pageNum;
	protected String count;

	public YellowParse1_3(String portalId, String sectionId, String categoryId, String pageNum, String count) {
		super();
		this.portalId = portalId;
		this.sectionId = sectionId;
		this.categoryId = categoryId;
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
		String sectionXml = "<section_id>" + sectionId + "</section_id>";
		String categoryXml = "<category_id>" + categoryId + "</category_id>";
		String pageNumXml = "<page_num>" + pageNum + "</page_num>";
		String countXml = "<count>" + count + "</count>";
		// For example, portalId "p", sectionId "2", categoryId "7", pageNum "1" and count "10"
		// give
		// <mode>portal1.3</mode><portal_id>p</portal_id><section_id>2</section_id><category_id>7</category_id><from>android</from><page_num>1</page_num><count>10</count>
		// inside dns.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal1.3</mode>"
				+ portalXml + sectionXml + categoryXml + "<from>android</from>" + pageNumXml + countXml + "</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		// A list is attached only when its _list element closes, so the lists the reply does not
		// carry stay null.
		SubSectionListEntity entity = new SubSectionListEntity();
		Enterprise mEnterprise = null;
		List<Enterprise> enterpriseList = null;
		Exhibition mExhibition = null;
		List<Exhibition> exhibitionList = null;
		Product mProduct = null;
		List<Product> productList = null;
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
					if (page_num.equals(start_tag)) {
						// nextText leaves the parser on this element's end tag, which the loop's
						// next() skips, so field end tags never reach the END_TAG case.
						entity.setPageNum(parser.nextText());
					} else if (page_flag.equals(start_tag)) {
						entity.setPageFlag(parser.nextText());
					} else if (enterprise_list.equals(start_tag)) {
						enterpriseList = new ArrayList<Enterprise>();
					} else if (enterprise.equals(start_tag)) {
						mEnterprise = new Enterprise();
					} else if (enterprise_id.equals(start_tag)) {
						mEnterprise.setId(parser.nextText());
					} else if (enterprise_name.equals(start_tag)) {
						// Product rows name their enterprise too.
						if (mProduct != null) {
							mProduct.setEnterpriseName(parser.nextText());
						} else {
							mEnterprise.setName(parser.nextText());
						}
					} else if (is_vip.equals(start_tag)) {
						// Follows the same rule: an open product takes the VIP text, and otherwise
						// the open enterprise does.
						if (mProduct != null) {
							mProduct.setIsVip(parser.nextText());
						} else {
							mEnterprise.setIsVip(parser.nextText());
						}
					} else if (intro.equals(start_tag)) {
						// intro has no product branch, so an intro with no open enterprise finds
						// mEnterprise null; the caught exception then makes the result null.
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
						mExhibition.setContentUrl(parser.nextText());
					} else if (comment_url.equals(start_tag)) {
						mExhibition.setCommentUrl(parser.nextText());
					} else if (product_list.equals(start_tag)) {
						productList = new ArrayList<Product>();
					} else if (product.equals(start_tag)) {
						mProduct = new Product();
					} else if (product_name.equals(start_tag)) {
						mProduct.setProductName(parser.nextText());
					} else if (product_price.equals(start_tag)) {
						mProduct.setProductPrice(parser.nextText());
					} else if (img_url.equals(start_tag)) {
						// An empty img_url gives "" from nextText, so the product keeps a non-null
						// picture address.
						mProduct.setImgUrl(parser.nextText());
					} else if (remark.equals(start_tag)) {
						mProduct.setRemark(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (enterprise.equals(end_tag)) {
						enterpriseList.add(mEnterprise);
						mEnterprise = null;
					} else if (enterprise_list.equals(end_tag)) {
						entity.setEnterpriseList(enterpriseList);
					} else if (exhibition.equals(end_tag)) {
						exhibitionList.add(mExhibition);
						mExhibition = null;
					} else if (exhibition_list.equals(end_tag)) {
						entity.setExhibitionList(exhibitionList);
					} else if (product.equals(end_tag)) {
						productList.add(mProduct);
						// Clearing mProduct here sends later enterprise_name and is_vip text back
						// to enterprises; without it, that text would keep going to the last
						// product.
						mProduct = null;
					} else if (product_list.equals(end_tag)) {
						entity.setProductList(productList);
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
