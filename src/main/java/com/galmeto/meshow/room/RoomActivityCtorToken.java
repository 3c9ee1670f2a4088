/*
 * Has no state. The package constructor ignores both of its arguments and delegates to the private
 * one.
 */
package com.galmeto.meshow.room;

final class RoomActivityCtorToken {
    private RoomActivityCtorToken(RoomActivities roomActivities) {
    }

    RoomActivityCtorToken(RoomActivities roomActivities, byte unused) {
        this(roomActivities);
    }
}
