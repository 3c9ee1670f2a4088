/*
 * Plain holder for a count and a minimum and maximum index.
 */
package com.galmeto.meshow.shop;

public final class IndexRange {
	
	public int count;
	public int minIndex;
	public int maxIndex;

}
