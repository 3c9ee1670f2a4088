package com.galmeto.meshow.room;

/**
 * Interface to enter a room
 * */
public interface RoomEntry {

    /**
     * Starts entering the room; implementations may log in first.
     */
    void enter();
}
