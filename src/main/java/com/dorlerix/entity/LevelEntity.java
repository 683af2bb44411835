/*
 * Read-only level row with an id, a level label and a price; pimoney is a string and must be
 * parsed before any arithmetic.
 */
package com.dorlerix.entity;

/**
 *等级
 */
public class LevelEntity {
	private String plid;
	private String pdlevel;//等级
	private String pimoney;//等级价格
	
	
	
	public String getPdlevel() {
		return pdlevel;
	}
	
	public String getPimoney() {
		return pimoney;
	}
	
	public String getPlid() {
		return plid;
	}
	
}
