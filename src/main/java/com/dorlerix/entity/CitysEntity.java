/*
 * Read-only city name and ID; with no setters, both fields stay null unless filled reflectively.
 */
package com.dorlerix.entity;

/**
 *城市
 */
public class CitysEntity {
	private String cname;//城市名
	private String cid;//城市ID
	public String getCid() {
		return cid;
	}
	public String getCname() {
		return cname;
	}
	
}
