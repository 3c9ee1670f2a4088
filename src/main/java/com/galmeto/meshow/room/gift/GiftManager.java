/*
 * Process-wide catalogue of gift categories, each holding its gifts. It is filled one gift at a
 * time through addGift and searched by gift id or by category index. Every method except
 * getInstance takes the same lock, so additions, lookups and clear do not interleave.
 * getCategories, however, hands out the live list, which callers then read outside the lock.
 */
package com.galmeto.meshow.room.gift;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class GiftManager {
	private static GiftManager instance;
	
	/**
	 * Public and only ever reset here, to -1 by clear.
	 */
	public int selectedIndex = -1;
	
	private ArrayList categories = new ArrayList();
	private Object lock = new Object();
	
	private GiftManager() {
		
	}
	
	public static GiftManager getInstance() {
		if (null == instance) {
			instance = new GiftManager();
		}
		return instance;
	}
	
	public final GiftCategory getCategory(int index) {
		synchronized (lock) {
			String s1 = "getGiftCategory-" + index;
			// Indices that are negative or past the end return null. Otherwise the walk returns
			// the index-th category in insertion order.
			if (index >= 0 && index < categories.size()) {
				int i = 0;
				for (Iterator categoryIterator = categories.iterator(); categoryIterator.hasNext();) {
					GiftCategory gc = (GiftCategory) categoryIterator.next();
					if (i == index) {
						String s3 = "===gc=" + gc;
						return gc;
					}
					i++;
				}
				return null;
			}
			return null;
		}
	}

	public final int getCategoryId(int giftId) {
		synchronized (lock) {
			String s2 = "getCategoryByGiftId " + giftId;
			// The probe carries only the id because Gift.equals compares giftId alone. The first
			// category holding a matching gift wins, and -1 means that no category holds the id.
			Gift giftItem = new Gift();
			giftItem.setGiftId(giftId);
			for (Iterator categoryIterator = categories.iterator(); categoryIterator.hasNext();) {
				GiftCategory gc = (GiftCategory) categoryIterator.next();
				if (gc.getGifts().contains(giftItem)) {
					return gc.getCategoryId();
				}
			}
			return -1;
		}
	}

	public final String getGiftName(int giftId) {
		synchronized (lock) {
			String name = null;
			Gift gift;
			for (Iterator categoryIterator = categories.iterator(); categoryIterator.hasNext();) {
				GiftCategory gc = (GiftCategory) categoryIterator.next();
				Iterator giftIterator = gc.getGifts().iterator();
				while (giftIterator.hasNext()) {
					gift = (Gift) giftIterator.next();
					if (gift.getGiftId() == giftId) {
						name = gift.getChatThumbUrl();
						// The break leaves only the inner loop, so later categories are still
						// searched and the last match is the one returned. The result is null when
						// no gift has the id.
						break;
					}
				}
			}

			return name;
		}
	}

	public final String getGifUrl(int giftId) {
		synchronized (lock) {
			String name = null;
			Gift gift;
			for (Iterator categoryIterator = categories.iterator(); categoryIterator.hasNext();) {
				GiftCategory gc = (GiftCategory) categoryIterator.next();
				Iterator giftIterator = gc.getGifts().iterator();
				while (giftIterator.hasNext()) {
					gift = (Gift) giftIterator.next();
					if (gift.getGiftId() == giftId) {
						name = gift.getGifUrl();
						// As in getGiftName, the search continues into later categories and the
						// last match wins.
						break;
					}
				}
			}

			return name;
		}
	}
	
	public final void addGift(int categoryId, String catName, Gift giftItem) {
		synchronized (lock) {
			GiftCategory gc = new GiftCategory();
			gc.setCategoryId(categoryId);
			// Categories are equal by id, so each id has at most one category. When the category
			// already exists, catName is ignored and the gift is appended to it.
			if (!categories.contains(gc)) {
				gc.setCategoryName(catName);
				gc.addGift(giftItem);
				categories.add(gc);
			} else {
				for (Iterator categoryIterator = categories.iterator(); categoryIterator.hasNext();) {
					GiftCategory giftCategory = (GiftCategory) categoryIterator.next();
					if (giftCategory.getCategoryId() == categoryId) {
						giftCategory.addGift(giftItem);
					}
				}
			}
		}
	}

	public final Collection getCategories() {
		synchronized (lock) {
			// The lock covers only the return itself; the caller gets the live list, not a copy.
			return categories;
		}
	}

	public final void clear() {
		synchronized (lock) {
			selectedIndex = -1;
			for (Iterator categoryIterator = categories.iterator(); categoryIterator.hasNext();) {
				GiftCategory giftCategory = (GiftCategory) categoryIterator.next();
				if (giftCategory != null) {
					giftCategory.clear();
				}
			}
			categories.clear();
		}
	}
}
