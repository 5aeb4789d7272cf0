/*
 * Holds the circle profile in both directions. BlogSettingParse fills it from a fetch reply, and
 * the settings screen fills it for a save that BlogSettingParse turns into XML. Every text field
 * starts as "" and the category list starts empty, so a fetch reply missing a tag still leaves
 * values that the save can escape without a null check.
 */
package com.zalrorix.portals_package197.parse.blog.setting;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.portals_package197.parse.search2_2.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's circle settings: filled by the portal11.1 reply, or by the settings screen for a
 * portal11.2 save. The chosen category comes back as selected, but is saved as id and name.
 */
public class BlogSettingEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** Never null: the settings screen makes a File of it. */
	private String headUrl = "";
	private String userName = "";
	private String nickName = "";
	private String sex = "";
	private String email = "";
	private String homeTel = "";
	/**
	 * Read from a fetch reply only; getSendXML never sends it.
	 */
	private String selected = "";
	private String categoryId = "";
	private String categoryName = "";
	/**
	 * The categories offered for choice, replaced as a whole when category_list closes, never
	 * merged.
	 */
	private List<Category> blogCateList = new ArrayList<Category>();

	public String getHeadUrl() {
		return headUrl;
	}

	/**
	 * Set from a fetch reply; a save does not send it.
	 */
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHomeTel() {
		return homeTel;
	}

	public void setHomeTel(String homeTel) {
		this.homeTel = homeTel;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public List<Category> getBlogCateList() {
		return blogCateList;
	}

	public void setBlogCateList(List<Category> blogCateList) {
		this.blogCateList = blogCateList;
	}
}
