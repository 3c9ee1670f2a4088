package com.galmeto.meshow.util.image;

/**
 * Settings of one picture cache, shared by name: its memory budget in bytes. Callers fill it under
 * one of three names; ImageBindings takes the largest.
 */
public final class ImageCache {
	final String name;
	public int memoryCacheSize;
	public int memCacheSize;
	public int cacheSize;

	public ImageCache(String name) {
		this.name = name;
	}
}
