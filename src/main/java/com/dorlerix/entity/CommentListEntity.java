/*
 * Mutable holder for one review: three scores, the reviewer name, the text and the date, all as
 * strings. attitudescore and speedscore have setters but no getters, so they can be written
 * through this class but not read back through it.
 */
package com.dorlerix.entity;

/**
 * 点评 - 评论信息
 */

public class CommentListEntity {
	/**
	 * Scores are stored as text; a caller that needs a number has to parse them.
	 */
	private String qualityscore;//质量评分
	private String speedscore;//时间速度评分
	private String commentname;//评论人名称
	private String comment;//评论正文
	private String commentdate;//评论时间
	private String attitudescore;//服务态度评分
	
	public void setAttitudescore(String attitudescore) {
		this.attitudescore = attitudescore;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getCommentdate() {
		return commentdate;
	}
	
	public void setCommentdate(String commentdate) {
		this.commentdate = commentdate;
	}
	
	public String getCommentname() {
		return commentname;
	}
	
	public void setCommentname(String commentname) {
		this.commentname = commentname;
	}
	
	public String getQualityscore() {
		return qualityscore;
	}
	
	public void setQualityscore(String qualityscore) {
		this.qualityscore = qualityscore;
	}
	
	public void setSpeedscore(String speedscore) {
		this.speedscore = speedscore;
	}
}
