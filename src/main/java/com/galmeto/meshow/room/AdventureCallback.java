package com.galmeto.meshow.room;

/**
 * A row of the song or adventure list was picked; the argument is its id.
 */
interface AdventureCallback {
	void onItemClick(String id);
}
