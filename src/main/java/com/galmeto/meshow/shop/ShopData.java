/*
 * Holds a page index, a token and a car list; the copy constructor gives the copy its own list
 * holding the same elements.
 */
package com.galmeto.meshow.shop;

import java.util.ArrayList;

public final class ShopData {
	
	public int pageIndex;
	String token;
	public ArrayList cars = new ArrayList();
	
	public ShopData(){}
	
	public ShopData(ShopData data){
		this.pageIndex = data.pageIndex;
		this.token = data.token;
		this.cars = new ArrayList();
		cars.addAll(data.cars);
	}

}
