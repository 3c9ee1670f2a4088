/*
 * Groups gifts under one category id and name, in insertion order. GiftManager keeps one instance
 * per id and finds it through equals, which compares categoryId alone.
 */
package com.galmeto.meshow.room.gift;

import java.util.ArrayList;

public final class GiftCategory implements Comparable{
	private int categoryId;
	private String categoryName;
	private ArrayList gifts = new ArrayList(); 
	
	@Override
	public final int compareTo(Object o) {
		// Ascending by categoryId; equal ids compare equal.
		int otherId = ((GiftCategory)o).categoryId;
		return otherId > this.categoryId ? -1 : (otherId == this.categoryId ? 0 : 1);
	}
	
	public final int getCategoryId() {
		return categoryId;
	}
	public final void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public final String getCategoryName() {
		return categoryName;
	}
	public final void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public final ArrayList getGifts() {
		return gifts;
	}

	public final void addGift(Gift giftItem) {
		gifts.add(giftItem);
	}

	/**
	 * After this the list is null, so getGifts returns null and addGift would throw.
	 * GiftManager.clear drops every category right after calling this.
	 */
	public final void clear() {
		this.categoryName = null; 
		if(this.gifts != null) {
			this.gifts.clear();
		}
		this.gifts = null;
	}
	
	@Override
	public final boolean equals(Object o) {
		return o instanceof GiftCategory && ((GiftCategory)o).categoryId == this.categoryId;
	}
}
