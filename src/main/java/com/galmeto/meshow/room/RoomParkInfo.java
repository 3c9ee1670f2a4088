/*
 * Public-field holder for one parked car and its driver, compared by car id and image urls.
 */
package com.galmeto.meshow.room;

/**
 * Data structure for a parked car and its driver.
 * */
public final class RoomParkInfo {

    public String carName;
    public String avatarUrl;
    public int carId;
    public String userName;
    public String carThumbUrl;
    public int state;
    public int level;

    public int index;
    public long time;

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof RoomParkInfo) {
            RoomParkInfo rp = (RoomParkInfo) o;
            // Equal only when carId matches and the other object's carThumbUrl and avatarUrl are
            // non-null and equal to these. For example, carId 3 with matching thumb and avatar
            // urls is equal, but a null carThumbUrl on the argument makes the pair unequal.
            equals = rp.carId == carId
                    && rp.carThumbUrl != null
                    && rp.carThumbUrl.equals(carThumbUrl)
                    && rp.avatarUrl != null && rp.avatarUrl.equals(avatarUrl);
        }
        return equals;
    }

    @Override
    public String toString() {
        // Only carName, userName and carThumbUrl are printed, as
        // RoomPark:[carName=...,userName=...,carThumbUrl=...].
        StringBuilder builder = new StringBuilder();
        builder.append("RoomPark:");
        builder.append("[");
        builder.append("carName=");
        builder.append(carName);
        builder.append(",");
        builder.append("userName=");
        builder.append(userName);
        builder.append(",");
        builder.append("carThumbUrl=");
        builder.append(carThumbUrl);
        builder.append("]");
        return builder.toString();
    }
}
