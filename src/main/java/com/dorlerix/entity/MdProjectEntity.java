/*
 * Read-only shop project: ids, name, description, image URLs, recommended quantity, duration in
 * minutes and current price. ProjectEntity uses the same field names, but here every value is a
 * string, including price, quantity and time.
 */
package com.dorlerix.entity;

/**
 *项目
 */
public class MdProjectEntity {
	private String shopid;//门店编号
	private String pdimgurl;// 项目图片列表
	private String pdname;// 项目名称
	private String quantitative;//推荐数量
	private String projecttime;//项目时间,分钟
	private String mimoney;//项目现价钱
	private String scrollimageurl;//首页轮播图
	private String pid;//项目编号
	private String pddesc;//项目描述
	
	
	
	public String getPddesc() {
		return pddesc;
	}
	public String getShopid() {
		return shopid;
	}
	public String getPdimgurl() {
		return pdimgurl;
	}
	public String getPid() {
		return pid;
	}
	public String getPdname() {
		return pdname;
	}
	public String getQuantitative() {
		return quantitative;
	}
	public String getProjecttime() {
		return projecttime;
	}
	public String getScrollimageurl() {
		return scrollimageurl;
	}
	public String getMimoney() {
		return mimoney;
	}
	
}
