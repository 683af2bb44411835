/*
 * Read-only shop record covering identity, contact details, rating, images, floor area and
 * technician count. All fourteen fields are strings with a getter each and no setter, so numeric
 * ones such as distance, countOrderNumber, countjs and acreage must be parsed before sorting or
 * arithmetic.
 */
package com.dorlerix.entity;

/**
 *门店
 */
public class MerchantEntity {
	private String shopid;//门店id
	private String shopname;//门店名称
	private String shopdesc;//门店描述
	private String tel;//电话
	private String starlevel;//星级
	private String shopheadimgurl;//门店图片
	private String distance;//门店与用户距离 12.5  公里
	private String address;//地址
	private String activitystr;//门店活动
	/**
	 * Kept as text, so it must be compared as a number after parsing; compared as strings, "10"
	 * sorts before "9".
	 */
	private String countOrderNumber;//门店热度
	private String shopimgurl;//门店
	private String shoptopurl;//门店top图片
	private String countjs;//技师人数
	private String acreage;//面积（平方）
	
	
	
	
	public String getAcreage() {
		return acreage;
	}
	public String getCountjs() {
		return countjs;
	}
	public String getShoptopurl() {
		return shoptopurl;
	}
	public String getActivitystr() {
		return activitystr;
	}
	public String getTel() {
		return tel;
	}
	public String getShopdesc() {
		return shopdesc;
	}
	
	public String getShopname() {
		return shopname;
	}
	public String getStarlevel() {
		return starlevel;
	}
	public String getShopheadimgurl() {
		return shopheadimgurl;
	}
	public String getShopid() {
		return shopid;
	}
	public String getDistance() {
		return distance;
	}
	public String getAddress() {
		return address;
	}
	public String getShopimgurl() {
		return shopimgurl;
	}
	public String getCountOrderNumber() {
		return countOrderNumber;
	}
	

}
