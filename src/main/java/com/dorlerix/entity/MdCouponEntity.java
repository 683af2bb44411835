/*
 * Read-only coupon id, name and amount, all kept as strings with getters only.
 */
package com.dorlerix.entity;

/**
 *优惠券
 */
public class MdCouponEntity {
	private String couponid;//优惠券编号
	private String name;//优惠券名称
	private String count;//优惠券金额

	
	
	
	public String getCouponid() {
		return couponid;
	}
	
	public String getCount() {
		return count;
	}
	
	public String getName() {
		return name;
	}
	
	
}
