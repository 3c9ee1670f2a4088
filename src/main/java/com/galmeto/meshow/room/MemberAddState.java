/*
 * Three states, NONE, HASADD and NOADD, with no fields or behaviour of their own.
 */
package com.galmeto.meshow.room;

enum MemberAddState{
	NONE, HASADD, NOADD
}
