/*
 * Holds one saved address: the province-city-district text, the street detail, the address id, and
 * latitude and longitude, each a String with a plain getter and setter.
 */
package com.dorlerix.entity;

/**
 * 用户地址
 */
public class AddressEntity {
	private String addressScq;// 省市区
	private String address;// 详细地址
	private String uiaid;// 地址id
	/**
	 * Coordinates stay as text; callers parse them if they need numbers.
	 */
	private String latitude;// 纬度
	private String longitude;// 经度

	public String getAddressScq() {
		return addressScq;
	}

	public void setAddressScq(String addressScq) {
		this.addressScq = addressScq;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUiaid() {
		return uiaid;
	}

	public void setUiaid(String uiaid) {
		this.uiaid = uiaid;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
