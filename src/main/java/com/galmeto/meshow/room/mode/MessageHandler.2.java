package com.galmeto.meshow.room.mode;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Applies refreshes posted by AudioPlayerHost. Keeps a strong reference to its host while messages
 * are queued.
 */
final class MessageHandler extends Handler {

    private AudioPlayerHost host;

    MessageHandler(AudioPlayerHost host) {
        this.host = host;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case AudioPlayerHost.MSG_REFRESH:
                // With no bound message, the refresh is dropped.
                if (host.sendingIcon.getTag() != null
                        && host.sendingIcon.getTag() instanceof AudioMessage2) {
                    if (msg.obj != null && msg.obj instanceof String) {
                        String validateSrc = (String) msg.obj;
                        AudioMessage2 data = (AudioMessage2) host.sendingIcon.getTag();
                        Log.d(AudioPlayerHost.TAG, "MSG_REFRESH this data:" + data);
                        Log.d(AudioPlayerHost.TAG, "MSG_REFRESH msg.obj Path :" + validateSrc);

                        // Events arrive for any message the player or loaders handle. Only a
                        // source equal to the bound message's local path or URL redraws this row.
                        if (validateSrc.equals(data.getLocalFilePath())
                                || validateSrc.equals(data.getUrl())) {
                            // Unlike bind, only a player URL equal to the local file path counts
                            // as playing here.
                            boolean isPlaying = false;

                            if (host.player != null) {
                                String uri = host.player.getPlayUrl();
                                if (uri != null && uri.equals(data.getLocalFilePath())) {
                                    isPlaying = true;
                                }
                            }

                            host.refreshUI(data, isPlaying);
                        } else {
                            Log.e(AudioPlayerHost.TAG, "not this audio play,validateSrc = "
                                    + validateSrc + " - " + data.getLocalFilePath());
                        }
                    } else {
                        Log.e(AudioPlayerHost.TAG, "msg.obj  = " + msg.obj);
                    }
                }

                break;
        }
    }

}
