package com.dorlerix.util;

import android.app.Activity;
import android.app.Application;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序类: 保存登录用户信息和Activity栈
 */
public class MyApp extends Application {

	private static MyApp instance;

	/** 是否离线 */
	public static boolean isOffLine = true;

	private Stack<Activity> activityStack = new Stack<Activity>();

	private String userNo = "";
	private String userTel = "";
	private String userName = "";
	private String money = "";
	private String uiaid = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApp getInstance() {
		return instance;
	}

	/** 添加Activity到栈顶 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 当前Activity(栈顶) */
	public Activity getCurrentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/** 回到前台的Activity移到栈顶 */
	public void updateActivity(Activity activity) {
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/** 结束指定的Activity */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 结束指定类名的Activity */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/** 结束所有Activity, 退出程序 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
		activityStack.clear();
	}

	/** 用户编号(uid), 未登录时为"" */
	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo == null ? "" : userNo;
	}

	public boolean isLogin() {
		return !userNo.isEmpty();
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getUiaid() {
		return uiaid;
	}

	public void setLUiaid(String uiaid) {
		this.uiaid = uiaid;
	}

	/** 四舍五入保留scale位小数 */
	public static double roundDouble(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
