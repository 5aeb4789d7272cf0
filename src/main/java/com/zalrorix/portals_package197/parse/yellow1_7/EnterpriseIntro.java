/*
 * Holds one enterprise's introduction as YellowParser1_7 reads it from a portal1.7 reply. Each
 * field stays null when its tag is absent, except imgUrl, which stays empty.
 */
package com.zalrorix.portals_package197.parse.yellow1_7;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * An enterprise's introduction page. Serializable (through BaseEntity) because it goes to the
 * enterprise screen as an Intent extra and is kept among the favourites.
 */
public class EnterpriseIntro extends BaseEntity {
	/**
	 * Set explicitly so that introductions saved among the favourites still deserialize after
	 * compatible class changes; changing it makes saved copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String enterpriseId;
	private String enterpriseName;
	private String category;
	private String address;
	/**
	 * Kept as the text the reply sends; no number format is enforced here.
	 */
	private String telephone;
	/** The enterprise screen takes the file name out of it, so it is never null. */
	private String imgUrl = "";
	private String content;
	/** Time the enterprise was saved as a favourite; set on the client only. */
	private String collectionDate;

	/**
	 * The parser creates an empty instance through this constructor and then fills it through the
	 * setters.
	 */
	public EnterpriseIntro() {
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCollectionDate() {
		return collectionDate;
	}

	public void setCollectionDate(String collectionDate) {
		this.collectionDate = collectionDate;
	}
}
