/*
 * Stand-in for the Baidu location SDK (com.baidu.location.BDLocation), not the real SDK.
 * One fix from Android's LocationManager, with the address Android's Geocoder gave for it.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String address;

	BDLocation(double latitude, double longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	/**
	 * The street address of the fix, or null when none was asked for or found.
	 */
	public String s() {
		return address;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude + (address != null ? " " + address : "");
	}
}
