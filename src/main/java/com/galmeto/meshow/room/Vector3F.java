package com.galmeto.meshow.room;

/**
 * A motion direction of the photo slideshow.
 */
final class Vector3F {
	float x;
	float y;
	float z;

	final void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
