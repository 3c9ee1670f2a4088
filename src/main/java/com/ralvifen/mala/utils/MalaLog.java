/*
 * Offers static e logging calls whose empty bodies discard every message.
 */
package com.ralvifen.mala.utils;

public class MalaLog
{

	public MalaLog()
	{

	}

	public static void e(String so)
	{
	}
	public static void e(String sn,String so)
	{
	}

}
