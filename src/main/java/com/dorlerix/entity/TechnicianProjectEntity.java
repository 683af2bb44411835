/*
 * Serializable project with a name, an image, the lowest price as a double and its list of
 * ProjectItem price options. ProjectItem is itself Serializable, which the list needs for this
 * object to serialize. getItem returns the stored list itself, so changes made through it change
 * this object.
 */
package com.dorlerix.entity;

import java.io.Serializable;
import java.util.List;

public class TechnicianProjectEntity implements Serializable {
    //订单id
    private String pdid;

    // 名字
    private String pdname;

    // 图片
    private String titleImage;

    // 最低的价格
    private double pimoney;

    //项目及价格列表
    private List<ProjectItem> projectItem;

    public String getName() {
        return pdname;
    }

    public double getMoney() {
        return pimoney;
    }

    public String getImage() {
        return titleImage;
    }

    public String getPdid() {
        return pdid;
    }

    public List<ProjectItem> getItem() {
        return projectItem;
    }

}
