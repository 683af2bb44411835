/*
 * Holds one coupon not yet claimed. With private fields, only getters and no constructor, its
 * values can only be filled by reflection-based parsing.
 */
package com.dorlerix.entity;

/**
 * 未领取的优惠券
 */
public class FailureEntity {
	private String couponid;// 优惠券编号
	private String name;// 优惠券名称
	private String money;// 金额
	private String usemode;// 使用方式(Composition: 可叠加)
	private String useendtime;// 截止日期

	public String getCouponid() {
		return couponid;
	}

	public String getName() {
		return name;
	}

	public String getMoney() {
		return money;
	}

	public String getUsemode() {
		return usemode;
	}

	public String getUseendtime() {
		return useendtime;
	}
}
