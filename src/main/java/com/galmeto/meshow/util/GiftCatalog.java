package com.galmeto.meshow.util;

import com.galmeto.meshow.model.PhotoInfo;

/**
 * 主播礼物目录
 * 
 */
public final class GiftCatalog {
	/**
	 * 当前instance
	 */
	public static GiftCatalog instance;
	
	/**
	 * 礼物总页数
	 */
	public int pageCount;
	/**
	 * 礼物总数
	 */
	public int giftCount;
	/**
	 * 礼物目录
	 */
	public PhotoInfo[] gifts;
}
