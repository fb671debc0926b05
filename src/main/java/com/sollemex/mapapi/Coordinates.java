/*
 * Plain holder for a longitude and latitude pair in degrees; both are zero unless the constructor
 * sets them.
 */
package com.sollemex.mapapi;

/**
 * 经纬度（度）
 */
public class Coordinates {
	public double longitude = 0;
	public double latitude = 0;

	public Coordinates() {
	}

	public Coordinates(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
