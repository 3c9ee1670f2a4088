/*
 * Holds two static int values that setLayout sets as a pair and clear resets to zero.
 */
package com.ralvifen.manager;

public class AnimManager {

	public static int ANIM_IN=0,ANIM_OUT=0;

	
	public static void setLayout(int animIn,int animOut){
		ANIM_IN=animIn;
		ANIM_OUT=animOut;
	}
	
	public static void clear(){
		ANIM_IN=0;
		ANIM_OUT=0;
	}
}
