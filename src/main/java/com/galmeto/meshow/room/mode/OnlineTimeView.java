/*
 * Builds and fills the chat row for an OnlineTimeMsg. The constructor inflates the layout once,
 * caches its child views and shows the given bot bitmap as the avatar. bind then writes the
 * online-time label, the optional time tag and the last-viewed marker. bind sets visibility in
 * both branches, so a row bound to one message carries no visibility over to the next.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.room.EmoticonParser;

public class OnlineTimeView implements MessageView {

	private static final String TAG = OnlineTimeView.class.getSimpleName();

	private View rootView;
	private Context context;

	private TextView onlineText;
	private TextView timeTagText;
	private ImageView avatarImage;
	private TextView lastViewText;

	OnlineTimeView(Context context, Bitmap botBitmap, EmoticonParser parser) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_mode_msg_online_time, null);
		onlineText = (TextView) rootView.findViewById(R.id.online_txt);
		timeTagText = (TextView) rootView.findViewById(R.id.time_tag);
		avatarImage = (ImageView) rootView.findViewById(R.id.img);
		lastViewText = (TextView) rootView.findViewById(R.id.last_view);
		avatarImage.setImageBitmap(botBitmap);
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void bind(ChatMessage o, long lastViewTime) {
		// Messages of any other type leave the row as it was.
		if (!(o instanceof OnlineTimeMsg)) {
			return;
		}
		OnlineTimeMsg mes = (OnlineTimeMsg) o;

		onlineText.setText(mes.getOnlineTimeText());
		if (mes.isShowTime()) {
			timeTagText.setVisibility(View.VISIBLE);
			timeTagText.setText(RoomMessageUtils.formatMessageTime(context, mes.getTime()));
		} else {
			timeTagText.setVisibility(View.GONE);
		}
		// A negative lastViewTime hides the marker; otherwise the marker shows only on the message
		// whose time equals it exactly.
		if(lastViewTime >= 0 && lastViewTime == mes.getTime()){
			lastViewText.setVisibility(View.VISIBLE);
		}
		else{
			lastViewText.setVisibility(View.GONE);
		}
	}

	@Override
	public void setBitmap(Bitmap headBitmap) {
		// A null or recycled bitmap is skipped, keeping the current avatar.
		if (headBitmap != null && !headBitmap.isRecycled()) {
			avatarImage.setImageBitmap(headBitmap);
		}
	}

}
