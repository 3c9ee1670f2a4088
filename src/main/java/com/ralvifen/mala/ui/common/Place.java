/*
 * Plain holder for a named place. longitude and latitude are doubles that stay 0.0 until set, and
 * nothing checks their range.
 */
package com.ralvifen.mala.ui.common;

/**
 * 地点(建群时可选的地址)
 */
public class Place {

	String name;
	double longitude, latitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

}
