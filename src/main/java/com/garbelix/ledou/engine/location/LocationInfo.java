/*
 * Plain mutable holder pairing a cell identifier with latitude and longitude values, with a
 * readable toString.
 */
package com.garbelix.ledou.engine.location;

public class LocationInfo {

	public String cellId;
	
	public double lat;

	public double lon;

	@Override
	public String toString() {
		return "LocationInfo [cellId=" + cellId + ", lat=" + lat + ", lon="
				+ lon + "]";
	}
	
}
