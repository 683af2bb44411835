/*
 * Read-only order summary. orderstatus is a string code, so callers compare it with text such as
 * "0" or "5". The total price is also text and must be parsed before any arithmetic.
 */
package com.dorlerix.entity;

/**
 * 订单
 */
public class ProjectOrderEntity {
	private String orderid;//订单编号
	private String ytotalprice;// 总金额
	private String orderstatus;// 当前状态(0:待付款 ，1:待接单，2:待服务，3:完成，4：取消，5：待评论  6：已点评)
	private String ordername;// 项目名称
	private String ordertime;// 订单添加时间
	private String ordernumber;// 订单详情列表
	private String attach;//description

	
	
	public String getAttach() {
		return attach;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public String getOrdernumber() {
		return ordernumber;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	
	public String getOrderid() {
		return orderid;
	}

	public String getYtotalprice() {
		return ytotalprice;
	}

	public String getOrdername() {
		return ordername;
	}


}
