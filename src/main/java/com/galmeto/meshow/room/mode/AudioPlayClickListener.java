/*
 * Handles taps on an audio message view whose tag is an AudioMsg, choosing an action from the
 * message's load state while holding the host's lock. States 0 and 12 point the controller at the
 * remote URL and start a download. States 1, 2 and 10 play the local file, or stop it when it is
 * already playing. State 11 only shows a loading toast.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

/**
 *	音频播放控件响应，自定义Viewd的响应事件类
 */
final class AudioPlayClickListener implements View.OnClickListener { 
	private AudioPlayerHost host;
	private MediaPlayerController controller;
	private Context context;

	AudioPlayClickListener(AudioPlayerHost host, MediaPlayerController controller, Context context){
		this.host = host;
		this.controller = controller;
		this.context = context;
	}
	 @Override
     public final void onClick(View view) {
		 synchronized (host.lock) {
			 if(view.getTag() != null && view.getTag() instanceof AudioMsg) {
				 AudioMsg msg = (AudioMsg)view.getTag();
				 int play_state = msg.getLoadState();

				 switch (play_state){
					 //播放状态切换
					 // not loaded yet, or download failed
					 case 0:
					 case 12:
						 // A true result from onCheck consumes the tap, so no source is set and no
						 // download starts.
						 if (host.modeAction != null && host.modeAction.onCheck(msg)) {
						 	break;
						 }
						 if(controller != null)
							controller.setSource(msg.getUrl());
						 msg.downloadIfNeeded();
						 break;

					 // a local file is available
					 case 1:
					 case 2:
					 case 10:
						 String audioFilePath = msg.getLocalFilePath();
						 if (TextUtils.isEmpty(audioFilePath)) {
							 return;
						 }
						 if(controller != null){
							 String curPlayUrl = controller.getPlayUrl();
							 if(curPlayUrl != null){
								 // If another file is playing, the tapped file is played; if the
								 // tapped file is playing, it is stopped. Either way the host's
								 // mode action is cancelled, which does not happen when nothing
								 // was playing.
								 if(!curPlayUrl.equals(audioFilePath)){
									 controller.play(audioFilePath);
								 }else{
									 //播放同一个语音时，重新播放还原时间
									 controller.stop();
								 }
								 if (host.modeAction != null) {
									 host.modeAction.onCancel();
								 }
							 }else{
								 controller.play(audioFilePath);
							 }

						 }
						 break;

					 // downloading
					 case 11:
						 MeshowUtils.showToast(context, R.string.kk_loading);
						 break;
				 }
			 }
		 }
     }
}
