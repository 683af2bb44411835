/*
 * Read-only shop promotion: discount amount, spending threshold, start and end times, and weekday
 * range. Every value, money included, is a string, so comparisons and sums need parsing first.
 */
package com.dorlerix.entity;

/**
 *门店活动
 */
public class MdActivitiesEntity {
	private String money;//活动优惠金额
	private String fmoney;//满减金额
	private String endtime;//活动结束时间
	private String startweekStr;//活动星期开始 
	private String starttime;//活动开始时间
	private String endweekStr;//活动星期结束
	
	
	
	public String getMoney() {
		return money;
	}
	
	public String getFmoney() {
		return fmoney;
	}
	public String getEndtime() {
		return endtime;
	}
	public String getStartweekStr() {
		return startweekStr;
	}
	public String getStarttime() {
		return starttime;
	}
	public String getEndweekStr() {
		return endweekStr;
	}
	
}
