/*
 * Read-only package: id, term type, price, days, usage count, name, image, description and status,
 * all as strings. The image is read through getTitleImage, which returns setmealimgurl.
 */
package com.dorlerix.entity;

public class PackageEntity {
    // id
    private String smid;

    // 套餐类型
    private String setmealterm;

    // 价格
    private String setmealprice;

    // 天数
    private String setmealonetime;

    // 次数
    private String setmealtimes;

    // 名字
    private String setmealname;
    
    //图片
    private String setmealimgurl;
    
    //门店描述
    private String setmealdesc;
    
    private String setmealstatus;
    
    public String getSetmealdesc() {
		return setmealdesc;
	}

	public String getSetmealname() {
		return setmealname;
	}

	public String getSetmealonetime() {
		return setmealonetime;
	}

	public String getSetmealprice() {
		return setmealprice;
	}

	public String getSetmealstatus() {
		return setmealstatus;
	}

	public String getSetmealterm() {
		return setmealterm;
	}

	public String getSetmealtimes() {
		return setmealtimes;
	}

	public String getSmid() {
		return smid;
	}

	/**
	 * Returns setmealimgurl; no getter named after that field exists.
	 */
	public String getTitleImage() {
		return setmealimgurl;
	}

}
