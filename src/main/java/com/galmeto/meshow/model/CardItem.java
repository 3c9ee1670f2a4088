package com.galmeto.meshow.model;

import java.io.Serializable;

/**
 * One card of the name-card props grid: a prop, a car, a lucky id or a ticket. Times are in ms;
 * leftTime -1 means no expiry and 0 expired. status 1 marks the car or lucky id in use.
 */
public final class CardItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int type;
	public int propId;
	public int carId;
	public int luckyId;
	public int ticketType;
	public int status;
	public int price;
	public long leftTime;
	public long startTime;
	public String iconUrl;
}
