/*
 * Holds one stored push message: its database row id, title, text and time, plus a selected flag
 * that starts false and changes only through setSelected.
 */
package com.dorlerix.entity;

/**
 * 推送消息
 */
public class MessageEntity {
	private int id;// 数据库id
	private String title;// 标题
	private String news;// 内容
	private String time;// 时间
	private boolean selected;// 是否选中

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
