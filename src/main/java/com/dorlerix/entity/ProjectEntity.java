/*
 * Serializable project record, so it can be put into an Intent extra or a Bundle. Price is a
 * double, and quantity and time are ints, unlike the all-string MdProjectEntity. Its getters use
 * short names such as getId, getName and getMoney over the longer field names.
 */
package com.dorlerix.entity;

import java.io.Serializable;

public class ProjectEntity implements Serializable{
    // 推荐图片（主要显示）
    private String pdimgurl;
    // 适宜
    private String pdsuitable;
    // id
    private String pid;
    // 名字
    private String pdname;
    // 价格
    private double mimoney;
    // 数量
    private int quantitative;
    // 时间
    private int projecttime;
    // 门店id
    private String shopid;
    // 轮播图,以";"分隔
    private String scrollimageurl;

    public String getPdimgurl() {
        return pdimgurl;
    }

    public String getPdsuitable() {
        return pdsuitable;
    }

    public String getId() {
        return pid;
    }

    public String getName() {
        return pdname;
    }

    public double getMoney() {
        return mimoney;
    }

    public int getQuantity() {
        return quantitative;
    }

    public int getTime() {
        return projecttime;
    }

    public String getShopid() {
        return shopid;
    }

    public String getScrollimageurl() {
        return scrollimageurl;
    }
}
