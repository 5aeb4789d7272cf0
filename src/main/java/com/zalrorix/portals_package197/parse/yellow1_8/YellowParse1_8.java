/*
 * Builds the portal1.8 request for one page of an enterprise's products and parses the XML reply
 * into a ProductListEntity. The constructor stores the four request values and getSendXML wraps
 * them in the dns envelope. myParser walks the reply with a pull parser: it builds a Product at
 * each product tag, fills it from the field tags inside, adds it to a list when the product
 * closes, and attaches that list when product_list closes. getBackTestXML supplies no canned
 * reply.
 */
package com.zalrorix.portals_package197.parse.yellow1_8;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * portal1.8: one page of an enterprise's products.
 */
public class YellowParse1_8 extends AbstractBaseParser {
	private final String page_num = "page_num";
	private final String page_flag = "page_flag";

	private final String product_list = "product_list";
	private final String product = "product";
	private final String product_name = "product_name";
	private final String product_price = "product_price";
	private final String img_url = "img_url";
	private final String remark = "remark";
	/**
	 * Request values, copied into getSendXML's tags exactly as they were passed to the
	 * constructor.
	 */
	private String portalId;
	private String enterpriseId;
	private String pageNum;
	private String count;

	public YellowParse1_8(String portalId, String enterpriseId, String pageNum, String count) {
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
		String enterpriseXml = "<enterprise_id>" + enterpriseId + "</enterprise_id>";
		String pageNumXml = "<page_num>" + pageNum + "</page_num>";
		String countXml = "<count>" + count + "</count>";
		// For portalId "p", enterpriseId "e", pageNum "2" and count "10" the body is
		// <mode>portal1.8</mode><portal_id>p</portal_id><enterprise_id>e</enterprise_id><from>android</from><page_num>2</page_num><count>10</count>
		// inside the dns element.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal1.8</mode>"
				+ portalXml + enterpriseXml + "<from>android</from>" + pageNumXml + countXml + "</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		ProductListEntity entity = new ProductListEntity();
		// The product being filled: field tags write into it, and the closing product tag adds it
		// to productList and clears it for the next one.
		Product mProduct = null;
		List<Product> productList = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// nextTag moves onto the root's start tag, and the next() at the loop's end
					// steps past it, so the root element itself is never compared with the names.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (product_list.equals(start_tag)) {
						productList = new ArrayList<Product>();
					} else if (page_num.equals(start_tag)) {
						// nextText reads the element's text and stops on its end tag, and the
						// loop's next() moves past that, so these elements never reach the END_TAG
						// case.
						entity.setPageNum(parser.nextText());
					} else if (page_flag.equals(start_tag)) {
						entity.setPageFlag(parser.nextText());
					} else if (product.equals(start_tag)) {
						mProduct = new Product();
					} else if (product_name.equals(start_tag)) {
						mProduct.setProductName(parser.nextText());
					} else if (product_price.equals(start_tag)) {
						mProduct.setProductPrice(parser.nextText());
					} else if (img_url.equals(start_tag)) {
						mProduct.setImgUrl(parser.nextText());
					} else if (remark.equals(start_tag)) {
						mProduct.setRemark(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (product.equals(end_tag)) {
						productList.add(mProduct);
						mProduct = null;
					} else if (product_list.equals(end_tag)) {
						// The list is attached only here; a reply with no product_list element
						// leaves the entity's list untouched by this method.
						entity.setProductList(productList);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during the walk, including a field tag that arrives outside a product,
			// discards the partial entity, so the caller gets null.
			entity = null;
		}
		return entity;
	}
}
