/*
 * Holds one recharge offer: the amount paid, the bonus amount, its discount id and the campaign
 * name, all kept as Strings.
 */
package com.dorlerix.entity;

/**
 * 充值优惠
 */
public class BalanceEntity {
	private String recharge;// 充值金额
	private String give;// 赠送金额
	private String id;// 充值折扣id
	private String name;// 活动名称

	public String getRecharge() {
		return recharge;
	}

	public void setRecharge(String recharge) {
		this.recharge = recharge;
	}

	public String getGive() {
		return give;
	}

	public void setGive(String give) {
		this.give = give;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
