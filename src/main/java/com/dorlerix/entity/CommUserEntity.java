/*
 * Reviewer nickname and avatar URL with getters only; both stay null unless set reflectively.
 */
package com.dorlerix.entity;

/**
 *评论者简介
 */
public class CommUserEntity {
	private String nickname;
	private String headimgurl;
	
	public String getHeadimgurl() {
		return headimgurl;
	}
	public String getNickname() {
		return nickname;
	}
	
}
