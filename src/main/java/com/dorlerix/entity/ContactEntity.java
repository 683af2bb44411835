/*
 * Read-only contact: id, name, phone, sex and a default flag. isdefault is a string, so the
 * default check compares text such as "true" rather than a boolean.
 */
package com.dorlerix.entity;

/**
 *联系人
 */
public class ContactEntity {
	private String usercontactid;
	private String contactname;//联系人姓名
	private String phone;//电话
	private String sex;//对联系人性别
	private String isdefault;//是否默认 true: 默认
	
	public String getContactname() {
		return contactname;
	}
	public String getPhone() {
		return phone;
	}
	public String getUsercontactid() {
		return usercontactid;
	}
	public String getSex() {
		return sex;
	}
	public String getIsdefault() {
		return isdefault;
	}



	
}
