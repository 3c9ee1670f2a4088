/*
 * Public-field holder for a user in a room seat; equality follows the seat, not the user.
 */
package com.galmeto.meshow.room;

/***
 * Data structure for seating user info
 */
public final class RoomSeatInfo {

    public int index;
    public long timestamp;
    public String avatarUrl;
    public int gender;
    public String name;
    public int seatId;

    @Override
    public boolean equals(Object o) {
        // Two entries are equal whenever seatId matches, whatever the name, avatar or timestamp;
        // any object that is not a RoomSeatInfo is unequal.
        return o instanceof RoomSeatInfo ? ((RoomSeatInfo) o).seatId == seatId : false;
    }

    @Override
    public String toString() {
        // Prints only name, gender and avatarUrl.
        StringBuilder builder = new StringBuilder();
        builder.append("RoomSeat[");
        builder.append("name:");
        builder.append(name);
        builder.append(",");
        builder.append("gender:");
        builder.append(gender);
        builder.append(",");
        builder.append("seatAvatar=");
        builder.append(avatarUrl);
        builder.append("]");
        return builder.toString();
    }
}
