/*
 * Read-only shop review that nests a CommUserEntity for the reviewer; the date and the star score
 * are plain strings.
 */
package com.dorlerix.entity;

/**
 *门店点评
 */
public class MdCommentEntity {
	private CommUserEntity user;// 评论者简介
	private String commentdateStr;
	private String comment;// 评论内容
	private String attitudescore;// 星级（态度，）

	public CommUserEntity getUser() {
		return user;
	}

	public String getAttitudescore() {
		return attitudescore;
	}

	public String getComment() {
		return comment;
	}

	public String getCommentdateStr() {
		return commentdateStr;
	}

}
