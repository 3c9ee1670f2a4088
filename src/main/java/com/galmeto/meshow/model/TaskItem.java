/*
 * Plain mutable holder of a name, url, width, height, type and state.
 */
package com.galmeto.meshow.model;

public final class TaskItem {
	public String name;
	public String url;
	public int width;
	public int height;
	
	public int type;
	public int state = 0;

}
