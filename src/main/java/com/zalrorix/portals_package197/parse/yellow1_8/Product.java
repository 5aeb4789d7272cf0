/*
 * Holds one product row read by YellowParse1_3's myParser and carries it between screens, either
 * in a Parcel through writeToParcel and CREATOR or by Java serialization. Both parcel methods must
 * list the six fields in the same order.
 */
package com.zalrorix.portals_package197.parse.yellow1_8;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One product. Parcelable because the product screen receives the list as a parcelable array list
 * extra; Serializable because search results carry it inside a serialized entity.
 */
public class Product implements Parcelable, Serializable {
	/**
	 * Set explicitly so that serialized entities holding products still read back after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String productName;
	private String productPrice;
	private String enterpriseName;
	/** Anything but "no" shows the VIP badge; callers call equals on it. */
	private String isVip = "no";
	/** Picture and remark for the product screen. */
	private String imgUrl = "";
	private String remark;

	public Product() {
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int describeContents() {
		// Zero because only strings are written, with no file descriptors.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR reads the fields back in this order.
		dest.writeString(productName);
		dest.writeString(productPrice);
		dest.writeString(enterpriseName);
		// writeString accepts null, so a null field is sent and comes back as null.
		dest.writeString(isVip);
		dest.writeString(imgUrl);
		dest.writeString(remark);
	}

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		public Product createFromParcel(Parcel source) {
			// Built with the no-argument constructor; the isVip and imgUrl defaults are then
			// overwritten by whatever was written, including null.
			Product product = new Product();
			product.productName = source.readString();
			product.productPrice = source.readString();
			product.enterpriseName = source.readString();
			product.isVip = source.readString();
			product.imgUrl = source.readString();
			product.remark = source.readString();
			return product;
		}

		public Product[] newArray(int size) {
			// Returns an array of the requested length with every slot null.
			return new Product[size];
		}
	};
}
