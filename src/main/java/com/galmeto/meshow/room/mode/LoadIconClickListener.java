/*
 * Handles taps on an audio message's load icon, holding the host's lock. A failed upload (state 2)
 * is resent and a failed download (state 12) is retried. An upload or download in progress only
 * shows a toast, and any other state does nothing.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

/**
 *	加载及取消控件重新发送监听类
 */
final class LoadIconClickListener implements View.OnClickListener{
	private AudioPlayerHost host;
	private Context context;

	LoadIconClickListener(AudioPlayerHost host, Context context){
		this.host = host;
		this.context = context;
	}
    @Override
    public final void onClick(View view) {
		synchronized (host.lock) {
			// Views whose tag is not an AudioMsg are ignored.
			if (view.getTag() != null && view.getTag() instanceof AudioMsg) {
				AudioMsg msg = (AudioMsg) view.getTag();

				int state = msg.getLoadState();
				// 2: upload failed, 12: download failed
				if (msg.getLoadState() == 2) {
					msg.resend();//resend
				} else if(msg.getLoadState() == 12) {
					msg.downloadIfNeeded();//load
				} else  {

					// 11: downloading, 1: uploading
					if (msg.getLoadState() == 11) {
						MeshowUtils.showToast(context, R.string.kk_loading);
					}else if(msg.getLoadState() == 1){
						MeshowUtils.showToast(context, R.string.kk_uploading);
					}
				}

			}
		}// synchronized
    	
    }

}
