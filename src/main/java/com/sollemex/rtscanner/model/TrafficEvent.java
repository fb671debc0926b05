package com.sollemex.rtscanner.model;

/**
 * 一条交通事件（周边路况要素）；type 为 "0"-"3"：0/3 管制，1 事故，2 施工
 */
public class TrafficEvent {

	/**
	 * Public fields with no checks; a type outside "0"-"3" is kept as given.
	 */
	public int id;
	public String type;
	public String title;
	public String description;
	public String startTime;
	public String endTime;

}
