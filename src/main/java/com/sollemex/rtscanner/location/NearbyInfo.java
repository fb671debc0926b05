/*
 * Mutable record for one nearby place, filled field by field by the activity's JSON parser.
 */
package com.sollemex.rtscanner.location;

public class NearbyInfo {
	
	public int id;
	public String name;
	public String cityName;
	public String district;
	public String address ;
	public String distance;

}
