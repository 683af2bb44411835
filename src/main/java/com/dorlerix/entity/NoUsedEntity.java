/*
 * Holds one usable coupon of the user; only selected can change after parsing, and it starts
 * false. The couponid field is read from the JSON key usercouponid, so a JSON key named couponid
 * is not read into it.
 */
package com.dorlerix.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 未使用的优惠券
 */
public class NoUsedEntity {
	// 用户所持这张券的编号: 下单的usercouponids和Constants.ids(BuyPackgeActivity也填它)都用它
	@SerializedName("usercouponid")
	private String couponid;
	private String name;// 优惠券名称
	private String money;// 金额
	private String usemode;// 使用方式(Composition: 可叠加)
	private String useendtime;// 截止日期
	private boolean selected;// 是否选中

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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
