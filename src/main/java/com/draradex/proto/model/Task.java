/*
 * Holds one row of the task table as DBHandler reads it. range is the total column, the amount to
 * cover in units of unit. The two dates compare in calendar order as plain ints, for example
 * 20261201 < 20261231.
 */
package com.draradex.proto.model;

/**
 * A stored task. startTime and endTime are dates as Allot.sdf writes them (yyyyMMdd).
 */
public class Task {
	private long id;
	private String title;
	private int range;
	private String unit;
	private int startTime, endTime;
	
	public Task(long id, String title, int range, String unit, int startTime, int endTime) {
		this.id = id;
		this.title = title;
		this.range = range;
		this.unit = unit;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	public long getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public int getRange() {
		return range;
	}
	public String getUnit() {
		return unit;
	}
	public int getStartTime() {
		return startTime;
	}
	public int getEndTime() {
		return endTime;
	}
}
