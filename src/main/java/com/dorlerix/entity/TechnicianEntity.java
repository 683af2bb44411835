/*
 * Read-only technician profile: id, name, sex, avatar, completed-order count, specialty text,
 * distance and level. All eight values are strings, so count and distance need parsing before
 * sorting, and level is free text rather than a ServerLevel.
 */
package com.dorlerix.entity;

/**
 * 技师
 */
public class TechnicianEntity {
    private String sex;

    // 姓名
    private String spname;

    // 图片
    private String headimgurl;

    // 成功接单数
    private String orderCount;
    
    private String goodat;//擅长、简介
    
    private String distance;//距离

    private String spid;//技师id

    private String level;//级别:一般、高级、特级

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getSex() {
        return sex;
    }

    public String getSpname() {
        return spname;
    }

    public String getOrderCount() {
        return orderCount;
    }
    
	public String getGoodat() {
		return goodat;
	}
	
	public String getDistance() {
		return distance;
	}

	public String getSpid() {
		return spid;
	}

	public String getLevel() {
		return level;
	}

}
