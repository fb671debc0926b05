/*
 * Pairs a Coordinates position with an integer level; the no-argument constructor creates a new
 * Coordinates instead of leaving it null.
 */
package com.sollemex.mapapi;

public class CoordinatePoint  {
	public Coordinates coordinates = null; 
	public int level = 0;
	
	public CoordinatePoint() {
		coordinates = new Coordinates();
	}
	
	public CoordinatePoint(Coordinates point, int level) {
		this.coordinates = point;
		this.level = level;
	}
}
