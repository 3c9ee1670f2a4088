/*
 * Renders one audio chat message in a room list and keeps its icons in step with a shared
 * MediaPlayerController and with the message's own upload and download. bind detaches the previous
 * AudioMsg, attaches this host as the new message's upload and download listener, and stores the
 * message in two view tags. Player, upload and download callbacks queue MSG_REFRESH messages on
 * handler. A finished download whose url matches both the player's pending source and the message
 * url starts playback of the local file instead. refreshUI derives the icons from the player state
 * and the message load state, and lock serializes rebinding with the download-success and failure
 * paths.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.response.BaseParser;

/**
 * 音频消息视图
 */
public class AudioPlayerHost implements PlayerCallback, DownloadListener, UploadListener, MessageView {

	final static String TAG = AudioPlayerHost.class.getSimpleName();

	/**
	 * The what of every message queued on handler; the failure callbacks also fill arg1 with a
	 * string resource id and arg2 with a code.
	 */
	static final int MSG_REFRESH = 1;

	/**
	 * Message currently shown; bind replaces it, and it is the only message whose listeners point
	 * at this host.
	 */
	private AudioMsg audioMessage;
	
	private Context context;

	private View view;
	private TextView timeTag;
	private AudioLengthView audioLength;
	ImageView sendingIcon;
	private TextView audioDuration;
	private ImageView image;
	private ImageView audioIcon;
	private ProgressBar loadProgress;
	private TextView lastView;

	ModeAction modeAction;
	
	/**
	 * Shared with the click listener; the constructor adds this host as its listener, and nothing
	 * in this class removes it.
	 */
	MediaPlayerController player;
	/**
	 * Serializes bind with onSuccess(url) and onFailed(url), so the download path never reads a
	 * half-switched message.
	 */
	Object lock = new Object();
	private Handler handler = new MessageHandler(this);
	public void setModeAction(ModeAction o) {
		modeAction = o;
	}

	/**
	 * The layout is inflated with no parent, so its root layout params are ignored until the view
	 * is added somewhere; both click listeners are given this host.
	 */
	AudioPlayerHost(Context context, Bitmap bitmap, MediaPlayerController player) {
		this.context = context;
		this.player = player;
		this.player.addListener(this);
		view = LayoutInflater.from(context).inflate(
				R.layout.kk_room_mode_msgaudio, null);
		loadProgress = (ProgressBar) view
				.findViewById(R.id.play_load_progress);

		image = (ImageView) view.findViewById(R.id.img);
		image.setImageBitmap(bitmap);

		timeTag = (TextView) view.findViewById(R.id.time_tag);
		audioLength = (AudioLengthView) view.findViewById(R.id.audiolayout);
		audioDuration = (TextView) view.findViewById(R.id.audio_dura);
		sendingIcon = (ImageView) view.findViewById(R.id.sending_icon);
		audioIcon = (ImageView) view.findViewById(R.id.audio_icon);
		lastView = (TextView) view.findViewById(R.id.last_view);
		
		audioLength.setOnClickListener(new AudioPlayClickListener(this, player, context));
		sendingIcon.setOnClickListener(new LoadIconClickListener(this, context));

	}

	@Override
	public void bind(ChatMessage chatMessage, long lastTime) {

		// Anything other than an AudioMsg is logged and ignored, and the view keeps its
		// previous content.
		if (!(chatMessage instanceof AudioMsg)) {
			Log.e(TAG, "MsgAudioView can't setContent " + chatMessage);
			return;
		}

		synchronized (lock) {
			AudioMsg audioMessage = ((AudioMsg) chatMessage);
			Log.d(TAG, "audioData = " + audioMessage);

			// Detach the previous message first, so its later upload or download events no longer
			// refresh this view now showing another message.
			if (this.audioMessage != null) {
				this.audioMessage.setUploadListener(null);
				this.audioMessage.setDownloadListener(null);
			}

			audioMessage.setUploadListener(this);
			audioMessage.setDownloadListener(this);

			this.audioMessage = audioMessage;
			long audioLen = audioMessage.getDuration();
			audioLength.setAudioDuration(audioLen);
			// audioLength and sendingIcon both carry the bound message as tag; onSuccess(url)
			// reads it back from sendingIcon.
			audioLength.setTag(audioMessage);

			String durationStr = RoomMessageUtils.formatDuration(audioLen);
			audioDuration.setText(durationStr);

			// 与正在播放的设置同步UI
			sendingIcon.setTag(audioMessage);
			String playPath = player.getPlayUrl();

			// 正在播放的可能是本地路径，也可能是服务器地址
			boolean isPlaying = false;
			// A null play url leaves isPlaying false, and refreshUI then treats the player as
			// READY for this row.
			if(playPath != null && ( playPath.equals(audioMessage.getLocalFilePath()) || playPath.equals(audioMessage.getUrl()))){
				isPlaying = true;
			}

			refreshUI(audioMessage, isPlaying);

			if (audioMessage.isShowTime()) {
				timeTag.setVisibility(View.VISIBLE);
				timeTag.setText(RoomMessageUtils.formatMessageTime(context,audioMessage.getTime()));
			} else {
				timeTag.setVisibility(View.GONE);
			}

			// lastView shows only when lastTime is non-negative and equals this message's time, so
			// a negative lastTime hides it on every row.
			if (lastTime >= 0 && lastTime == audioMessage.getTime()) {
				lastView.setVisibility(View.VISIBLE);
			} else {
				lastView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public View getView() {
		return this.view;
	}

	@Override
	public void onStart(String source) {
		// Queues a refresh rather than changing views here; arg1 and arg2 stay 0, unlike the
		// failure callbacks below that fill them.
		Message handlerMsg = handler.obtainMessage(MSG_REFRESH);
		handlerMsg.obj = source;
		handler.sendMessage(handlerMsg);
	}

	@Override
	public void onProgress(String source, int progress) {
		// Progress is only logged; no refresh is queued per step.
		Log.d(TAG, ">>onUpLoadProgress:" + progress);
	}

	@Override
	public void onSuccess(String source, BaseParser res) {
		Message handlerMsg = handler.obtainMessage(MSG_REFRESH);
		handlerMsg.obj = source;
		handler.sendMessage(handlerMsg);
	}

	@Override
	public void onFailed(String source, int statusCode) {
		Log.d(TAG, ">>onUpLoadError:" + statusCode);

		Message handlerMsg = handler.obtainMessage(MSG_REFRESH);
		// For example, status 500 queues arg1 = kk_upload_failed and arg2 = 500.
		handlerMsg.arg1 = R.string.kk_upload_failed;
		handlerMsg.arg2 = statusCode;
		handlerMsg.obj = source;
		handler.sendMessage(handlerMsg);
	}

	@Override
	public void onPreparing(String source) {
		// No refresh is queued here, so the PREPARING spinner only appears on a later bind or
		// refresh.
		Log.d(TAG, "onReadyToPlay>>" + source);
	}

	@Override
	public void onStarted(String source) {
		Log.d(TAG, "onPlay>>" + source);

		Message handlerMsg = handler.obtainMessage(MSG_REFRESH);
		handlerMsg.obj = source;
		handler.sendMessage(handlerMsg);
	}

	@Override
	public void onCompleted(String source) {
		Log.d(TAG, "onComplete>>" + source);

		Message handlerMsg = handler.obtainMessage(MSG_REFRESH);
		handlerMsg.obj = source;
		handler.sendMessage(handlerMsg);
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		// A null or recycled bitmap is ignored and the previous image stays, since drawing a
		// recycled bitmap throws.
		if (bitmap != null && !bitmap.isRecycled()) {
			image.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onDownloadStart(String url) {
		Log.d(TAG, "onDownLoadStart " + url);
		
		Message handlerMsg = handler.obtainMessage(MSG_REFRESH);
		handlerMsg.obj = url;
		handler.sendMessage(handlerMsg);
	}

	@Override
	public void onSuccess(String url) {
		Log.d(TAG, "onDownLoadComplete " + url);
		synchronized (lock) {

			// The message comes from sendingIcon's tag, which bind sets under the same lock, so it
			// is the currently bound one.
			if (sendingIcon.getTag() != null
					&& sendingIcon.getTag() instanceof AudioMsg) {
				AudioMsg data = (AudioMsg) sendingIcon.getTag();
				Log.d(TAG, "now data:" + data);

				String waitForPlaySource = player.getSource();
				String audioUrl = data.getUrl();

				Log.d(TAG, "waitForPlaySouece = " + waitForPlaySource);
				// Playback starts only when the downloaded url is both the player's pending source
				// and this message's url; if the player's source has moved to another url, the row
				// is only refreshed.
				if (url.equals(waitForPlaySource) && url.equals(audioUrl)) {
					String localPath = data.getLocalFilePath();
					if (!TextUtils.isEmpty(localPath)) {
						if (player != null) {
							player.play(localPath);
						}
					} else {
						Log.e(TAG, "onDownLoadComplete ,  play but localFilePath = "+ localPath);
					}
				} else {
					Log.e(TAG,
							"onDownLoadComplete , ready to play but player.getWaitForPlaySouece() = "
									+ player.getSource());
					Message handlerMsg = handler.obtainMessage(MSG_REFRESH);
					handlerMsg.obj = url;
					handler.sendMessage(handlerMsg);
				}
			}
		}
	}

	@Override
	public void onStatus(String url, int errorCode) {
		Log.d(TAG, "onDownLoadError " + errorCode);

		Message handlerMsg = handler.obtainMessage(MSG_REFRESH);
		// Download errors use the same layout as upload failures, with kk_load_failed as arg1 and
		// the error code as arg2.
		handlerMsg.arg1 = R.string.kk_load_failed;
		handlerMsg.arg2 = errorCode;
		handlerMsg.obj = url;
		handler.sendMessage(handlerMsg);
	}

	@Override
	public void onFailed(String url) {
		synchronized (lock) {
            Log.d(TAG, "onError:" + url);
            Message handlerMsg = handler.obtainMessage(MSG_REFRESH);
            // Playback failure sets only arg1; arg2 stays 0.
            handlerMsg.arg1 = R.string.kk_room_audio_play_failed;
            handlerMsg.obj = url;
            handler.sendMessage(handlerMsg);
        }
	}

	void refreshUI(AudioMsg audioData, boolean isPlaying) {

		Log.d(TAG, "--------refreshUI " + isPlaying);

		// Returns before touching any view when there is no player.
		if (player == null) {
			return;
		}

		Log.d(TAG, "refreshUI audioData:" + audioData.toString());
		int loadState = audioData.getLoadState();
		Log.d(TAG, "refreshUI loadState = " + loadState);

		PlaybackState playState = player.getState();
		Log.d(TAG, "refreshUI playState = " + playState);

		// When this row is not the one playing, the shared player's state belongs to another
		// message, so it is forced to READY and only loadState picks the icon.
		if (!isPlaying) {
			playState = PlaybackState.READY;
		}

		// 播放icon图标
		switch (playState) {
		case PREPARING:
			audioIcon.setVisibility(View.GONE);
			loadProgress.setVisibility(View.VISIBLE);
			break;

		case PLAYING:
			loadProgress.setVisibility(View.GONE);
			audioIcon.setVisibility(View.VISIBLE);
			audioIcon.setImageResource(R.anim.kk_room_chat_audio_play);
			// The cast requires kk_room_chat_audio_play to inflate to an AnimationDrawable, and
			// start() is needed because a frame animation does not run by itself.
			AnimationDrawable frameAnimCur = (AnimationDrawable) audioIcon
					.getDrawable();
			frameAnimCur.start();
			break;

		case READY:
		case COMPLETE:
		case ERROR:
			loadProgress.setVisibility(View.GONE);
			// Idle icon by loadState: 0 and 12 show kk_room_chat_audio_play_3, 1, 2 and 10 show
			// kk_room_chat_audio_normal, 11 hides it, and any other value leaves it unchanged.
			switch (loadState) {
			case 0:
				audioIcon.setVisibility(View.VISIBLE);
				audioIcon
						.setImageResource(R.drawable.kk_room_chat_audio_play_3);
				break;
			case 10:
			case 1:
			case 2:
				audioIcon.setVisibility(View.VISIBLE);
				audioIcon.setImageResource(R.drawable.kk_room_chat_audio_normal);
				break;
			case 12:
				audioIcon.setVisibility(View.VISIBLE);
				audioIcon
						.setImageResource(R.drawable.kk_room_chat_audio_play_3);
				break;

			case 11:
				audioIcon.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			break;
		default:

			break;
		}

		// Runs after the play switch and can override its spinner choice; e.g. PLAYING with
		// loadState 11 first hides loadProgress, then shows it here.
		switch (loadState) {
		case 11:
			sendingIcon.setVisibility(View.GONE);
			loadProgress.setVisibility(View.VISIBLE);
			sendingIcon.clearAnimation();
			break;
		case 1:
			sendingIcon.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.GONE);

			sendingIcon.setImageResource(R.drawable.kk_room_chat_sending_icon);

			Animation anim;
			// Reuses an animation already set on the icon so repeated refreshes in state 1 keep
			// one animation, and hasStarted prevents starting it twice.
			if (sendingIcon.getAnimation() == null) {
				anim = AnimationUtils.loadAnimation(context,
						R.anim.kk_room_sending);
				sendingIcon.setAnimation(anim);
			} else {
				anim = sendingIcon.getAnimation();
			}

			if (!anim.hasStarted()) {
				anim.start();
			}
			break;
		case 2:
			sendingIcon.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.GONE);
			sendingIcon.setImageResource(R.drawable.kk_room_chat_upload_failed_btn);
			sendingIcon.clearAnimation();
			break;
		case 12:
			sendingIcon.setVisibility(View.VISIBLE);
			sendingIcon
					.setImageResource(R.drawable.kk_room_chat_download_failed_icon);
			loadProgress.setVisibility(View.GONE);
			sendingIcon.clearAnimation();
			break;

		case 0:
		case 10:
			sendingIcon.setVisibility(View.GONE);
			loadProgress.setVisibility(View.GONE);
			sendingIcon.clearAnimation();
			break;
		default:
			// An unknown state only logs, leaving sendingIcon and the spinner as the play switch
			// left them.
			Log.e(TAG, "illegal state:" + loadState);
			break;
		}
	}

}
