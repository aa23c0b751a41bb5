package com.allaria.mpos.data.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One product of the M260 goods list (OwnInterface), cached to a file and shown by GoodsAdapter.
 */
public class GoodsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String goods_name;
	private String describe;
	private String price;
	private String old_price;
	private String xdescribe;
	private String goods_image;
	private ArrayList<String> imageUrl;

	/** OwnInterface calls this on each new entity before filling it; a new entity has nothing to reset. */
	public void equals() {
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOld_price() {
		return old_price;
	}

	public void setOld_price(String old_price) {
		this.old_price = old_price;
	}

	public String getXdescribe() {
		return xdescribe;
	}

	public void setXdescribe(String xdescribe) {
		this.xdescribe = xdescribe;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

	public ArrayList<String> getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(ArrayList<String> imageUrl) {
		this.imageUrl = imageUrl;
	}
}
