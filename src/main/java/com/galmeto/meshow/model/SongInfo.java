/*
 * Plain song record. SongListParser keeps only instances with a non-empty songId.
 */
package com.galmeto.meshow.model;

public final class SongInfo {
	public String songId;
	public String singer;
	public String songName;
}
