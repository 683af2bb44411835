/*
 * Mutable record of a package the user owns: its ownership id, the package name and the image,
 * each with a getter and a setter. Unlike PackageEntity, the image field here is named titleImage,
 * and the id field is usmid rather than smid.
 */
package com.dorlerix.entity;

/**
 * 查询用户的套餐使用情况
 */
public class UsePackageEntity {
	private String usmid;//用户拥有的套餐id
	private String setmealname;//套餐名称
    private String titleImage;// 图片
    
    
    public String getSetmealname() {
		return setmealname;
	}
	public void setSetmealname(String setmealname) {
		this.setmealname = setmealname;
	}
	public String getTitleImage() {
		return titleImage;
	}
	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}
	public String getUsmid() {
		return usmid;
	}
	public void setUsmid(String usmid) {
		this.usmid = usmid;
	}
    
}
