/*
 * Holds the logged-in user's profile as Strings. Only money, sex and sign have setters, so those
 * three can change in place while every other field keeps the value it was first given.
 */
package com.dorlerix.entity;

/**
 * 登录用户
 */
public class PersonEntity {
	private String uid;// 用户id
	private String tel;// 手机号
	private String name;// 用户名
	private String nickname;// 昵称
	private String uiaid;// 默认地址id
	private String money;// 余额
	private String sex;// 性别(0: 男)
	private String sign;// 签名
	private String headimgurl;// 头像

	public String getUid() {
		return uid;
	}

	public String getTel() {
		return tel;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickname;
	}

	public String getUiaid() {
		return uiaid;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
