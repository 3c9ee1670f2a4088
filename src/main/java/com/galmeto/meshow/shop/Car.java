/*
 * Holds one car offer's fields. Two cars are equal when id, type, name and thumb match, and
 * equality is false whenever this car's name or thumb is null.
 */
package com.galmeto.meshow.shop;

public class Car {
	public int id;
	public int type;
	public long price;
	public String name;
	public String iconUrl;
	public String thumb;
	public long nowPrice;
	public long leftTime;
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof Car) {
			Car oCar = (Car)o;
			if(oCar.id == id && oCar.type == type
				&& name!= null && name.equals(oCar.name) 
				&& thumb!= null && thumb.equals(oCar.thumb)) {
				result = true;
			}
		}
		return result;
	}
	@Override
	public String toString() {
		return "Car:[id=" + id + ",name=" + name + ",thumb=" + thumb + "]";
	}

}
