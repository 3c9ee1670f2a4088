/*
 * Closes the room's video chat layout as soon as the phone starts ringing, so an incoming call
 * interrupts the chat. Idle and off-hook states only build log text. Every state is then passed on
 * to the base listener.
 */
package com.galmeto.meshow.room;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneCallListener extends PhoneStateListener {
    /**
     * Room whose videoChatLayout is closed on ringing; it must be non-null, since the ringing
     * branch dereferences it without a check.
     */
    private ChatRoom room;

    PhoneCallListener(ChatRoom room) {
        super();
        this.room = room;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        String stateLog = "[Listener] onCallStateChanged <==" + incomingNumber;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: {
                String logMsg = "[phone Listener]IDLE:" + incomingNumber;
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                String logMsg = "[phone Listener]OFFHOOK:" + incomingNumber;
                break;
            }
            case TelephonyManager.CALL_STATE_RINGING: {
                String logMsg = "[phone Listener]RINGING:" + incomingNumber;
                // Only the ringing state acts. Picking up or ending a call changes nothing here.
                room.videoChatLayout.onClose();
                break;
            }
            default:
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
