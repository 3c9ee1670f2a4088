/*
 * Lets an item make its owner shift later items and grow the row.
 */
package com.galmeto.meshow.room.gift;

public interface MarqueeItemListener {
    void onItemUpdate(MarqueeItem item, float positionOffset);
}
