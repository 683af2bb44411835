/*
 * Base for fragments: onCreateView stores the host activity in a static context, keeps the
 * inflater and runs the subclass hooks in a fixed order. It returns contentView, so loadViewLayout
 * must assign it. Unlike the activity bases, it catches no exceptions here.
 */
package com.dorlerix.activity;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlerix.utils.dialog.DialogHelper;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected LayoutInflater inflater;
	protected View contentView;
	protected Dialog loadingDialog;
	/**
	 * Static, so it is shared by all fragments and overwritten by each onCreateView.
	 */
	protected static Context context;
	/** 提示文本 */
	protected String toastStr;

	/** 抽象类 */
	protected abstract void loadViewLayout();

	protected abstract void initData();

	protected abstract void setListener();

	protected abstract void processLogic();

	protected abstract void findAllViewById();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		this.inflater = inflater;
		init();
		return contentView;
	}

	private void init() {
		loadViewLayout(); // 加载布局
		createLoadingDialog();// 创建加载对话框
		findAllViewById(); // 查找控件
		initData(); // 初始化数据
		setListener(); // 设置监听
		processLogic(); // 得到数据并处理相关业务
	}

	/** 创建加载对话框 */
	private void createLoadingDialog() {
		loadingDialog = DialogHelper.getLoadingDialog(context, toastStr);
	}
}
