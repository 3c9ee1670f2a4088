/*
 * Callback that receives the file name of the emoticon the user picked.
 */
package com.galmeto.meshow.room;

public interface EmoSelectListener {
    public void onEmoSelected(String emo);
}
