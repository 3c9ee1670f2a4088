/*
 * Holds one gift's catalogue data: its id, name, price, time and three image URLs. Ordering and
 * equality use different keys. compareTo sorts by time and then by id, while equals compares
 * giftId alone.
 */
package com.galmeto.meshow.room.gift;

public final class Gift implements Comparable{
	
	private int giftId;
	private String name;
	private int price;
	private long time;
	private String chatThumbUrl;
	private String iconUrl;
	private String gifUrl;
	public final String getChatThumbUrl() {
		return chatThumbUrl;
	}

	public final void setChatThumbUrl(String chatThumbUrl) {
		this.chatThumbUrl = chatThumbUrl;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getGifUrl() {
		return gifUrl;
	}

	public final void setGifUrl(String gifUrl) {
		this.gifUrl = gifUrl;
	}

	@Override
	public final int compareTo(Object another) {
		// Ascending by time, then by giftId, so gifts with equal times are not treated as equal unless their ids match.
		Gift other = (Gift)another;
		if (other.time != this.time) {
			// Example: this.time 10 and other.time 20 give -1, so the earlier gift sorts first.
			return other.time > this.time ? -1 : 1;
		}
		return other.giftId > this.giftId ? -1 : (other.giftId == this.giftId ? 0 : 1);
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getGiftId() {
		return giftId;
	}

	public final void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	
	public final long getTime() {
		return time;
	}


	public final int getPrice() {
		return price;
	}

	public final void setPrice(int price) {
		this.price = price;
	}
	
	@Override
	public final boolean equals(Object o) {
		// Matching on giftId alone lets GiftManager.getCategoryId find a gift with a probe Gift
		// that has only its id set. Name, price, time and URLs are ignored, so two gifts with the
		// same id but different times are equal here even though compareTo orders them apart.
		return o != null && o instanceof Gift && ((Gift)o).giftId == this.giftId;
	}
	
	@Override
	public final String toString(){
		return "Gift[id=" + giftId + ",name=" + name + ",chatThumbUrl=" + chatThumbUrl + ",gifUrl=" + gifUrl + "]";
	}
}
