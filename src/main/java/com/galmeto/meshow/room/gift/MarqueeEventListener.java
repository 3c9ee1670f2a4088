/*
 * Receives scroll events: the first start, each new round's number, and the final end.
 */
package com.galmeto.meshow.room.gift;

interface MarqueeEventListener {
    void onStart();
    void onRepeat(int count);
    void onEnd();
}
