/*
 * The two states a voice recording can be in. stopVoiceRecord acts only on RECORDING.
 */
package com.galmeto.meshow.room;

public enum RecordState {
    RECORDING, STOP;
    
    private RecordState(){}
}
