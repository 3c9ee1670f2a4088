/*
 * Declares a refresh callback that takes a byte type code.
 */
package com.ralvifen.mala.ui;

public abstract interface GreatActivity
{
	public abstract void refresh(byte type);
}
