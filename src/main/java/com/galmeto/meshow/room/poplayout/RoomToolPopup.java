/*
 * Builds the room tool panel once. On each opening it redraws the follow label, sofa seats and
 * parking places, and registers with MessageDispatcher to catch follow results; onDismiss
 * unregisters, so the next getView registers again. Seat and park lists live in static fields
 * shared by all instances. updatePropList and updateMenuList replace them and redraw the instance
 * held in current. Seat and park taps go out through the socket manager as bids, and the other
 * taps go to the listeners set by the screen.
 */
package com.galmeto.meshow.room.poplayout;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.room.ChatRoom;
import com.galmeto.meshow.room.RoomParkInfo;
import com.galmeto.meshow.room.RoomSeatInfo;
import com.galmeto.meshow.shop.Car;
import com.galmeto.meshow.socket.RoomSocketManager;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.image.ImageBindings;
import com.galmeto.meshow.util.image.ImageCache;
import com.galmeto.meshow.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * The room's tool pop-up over the video: the anchor (name, level, next start; a tap opens the
 * card), follow, video on/off, the notice, the sofa seats and the parking. Seat and park lists
 * come from the socket at any time and are kept here for the next opening.
 */
public final class RoomToolPopup extends PopLayout implements View.OnClickListener, MessageListener {

	/**
	 * Replaced whole by the static update methods; the tag on each drawn cell is its position in
	 * these lists.
	 */
	private static ArrayList seats = new ArrayList();
	private static ArrayList parks = new ArrayList();
	/** the car the user entered the room with, null for none */
	private static Car myCar;
	/** the pop-up on screen */
	private static RoomToolPopup current;

	private ChatRoom room;
	private RoomSocketManager socketManager;
	private boolean videoOn;
	private String nick;
	private int actorLevel;
	private long nextStartTime;
	private String notice;
	private int roomId;

	/** the anchor was tapped */
	private PopLayoutActionListener actionListener;
	/** follow was tapped */
	private View.OnClickListener selectListener;
	/** video on/off */
	private CompoundButton.OnCheckedChangeListener checkListener;
	/** a park was picked without a car */
	private NoCarCallback itemListener;
	private PopDismissCallback stateListener;
	private PopEmptyListener resultListener;

	private View view;
	private String listenerKey;
	private ImageLoader carLoader;

	public RoomToolPopup(ChatRoom room, RoomSocketManager socketManager, boolean videoOn, String nick,
			int actorLevel, long nextStartTime, String notice, int roomId) {
		this.room = room;
		this.socketManager = socketManager;
		this.videoOn = videoOn;
		this.nick = nick;
		this.actorLevel = actorLevel;
		this.nextStartTime = nextStartTime;
		this.notice = notice;
		this.roomId = roomId;
	}

	/** the park list; null empties it */
	public static void updateMenuList(ArrayList list, boolean refreshShowing) {
		// A null list becomes an empty one, so showParks and onClick never see null. The redraw
		// goes only to current, which getView sets only after the view and carLoader exist, so it
		// never draws into a view that has not been built.
		parks = list == null ? new ArrayList() : list;
		if (refreshShowing && current != null)
			current.showParks();
	}

	/** the sofa seat list; null empties it */
	public static void updatePropList(ArrayList list, boolean refreshShowing) {
		// Same rule as the park list: null becomes empty, and only a registered pop-up redraws.
		seats = list == null ? new ArrayList() : list;
		if (refreshShowing && current != null)
			current.showSeats();
	}

	public static void setMyCar(Car car) {
		myCar = car;
	}

	public final void setActionListener(PopLayoutActionListener l) {
		actionListener = l;
	}

	public final void setSelectListener(View.OnClickListener l) {
		selectListener = l;
	}

	public final void setCheckListener(CompoundButton.OnCheckedChangeListener l) {
		checkListener = l;
		// Also applied to a checkbox that already exists, since getView sets the listener only
		// when it builds the view.
		if (view != null)
			((CheckBox) view.findViewById(R.id.tool_video)).setOnCheckedChangeListener(l);
	}

	public final void setItemListener(NoCarCallback l) {
		itemListener = l;
	}

	public final void setStateListener(PopDismissCallback l) {
		stateListener = l;
	}

	public final void setResultListener(PopEmptyListener l) {
		resultListener = l;
	}

	@Override
	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(room).inflate(R.layout.kk_room_tool_popup, null);
			((TextView) view.findViewById(R.id.tool_nick)).setText(nick);
			int levelRes = MeshowUtils.getActorLevelIconRes(actorLevel);
			// -1 means no icon for this level, and the image view is left untouched.
			if (levelRes != -1)
				((ImageView) view.findViewById(R.id.tool_actor_level)).setImageResource(levelRes);
			TextView next = (TextView) view.findViewById(R.id.tool_next_time);
			// Only a start time still in the future is shown, as relative text; otherwise the line
			// is hidden.
			if (nextStartTime > System.currentTimeMillis())
				next.setText(room.getString(R.string.kk_room_next_start, MeshowUtils.getTimeAgo(room, nextStartTime)));
			else
				next.setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tool_notice)).setText(notice);
			view.findViewById(R.id.tool_anchor).setOnClickListener(this);
			view.findViewById(R.id.tool_follow).setOnClickListener(this);
			CheckBox video = (CheckBox) view.findViewById(R.id.tool_video);
			// The checked state is set before the listener is attached, so building the view does
			// not report the initial state as a change.
			video.setChecked(videoOn);
			video.setOnCheckedChangeListener(checkListener);
			// showParks needs carLoader, so it must exist before the first redraw below.
			carLoader = new ImageLoader(room, (int) (40 * AppConfig.density));
			carLoader.setCache(ImageBindings.create(room, new ImageCache("picture")));
			carLoader.setLoadingImage(R.drawable.kk_car_default);
		}
		// A null listenerKey means this pop-up is not registered, which is true on the first
		// getView and after every onDismiss. The lists are redrawn then because they may have
		// changed while the pop-up was closed. PopLayoutManager.setPopup calls getView, so
		// registration starts when the pop-up is set, before show.
		if (listenerKey == null) {
			showFollow();
			showSeats();
			showParks();
			current = this;
			listenerKey = MessageDispatcher.getInstance().register(this);
		}
		return view;
	}

	@Override
	public int getGravity() {
		return Gravity.TOP;
	}

	@Override
	protected void onDismiss() {
		// Another instance may have taken current since, so only this instance's own claim is
		// cleared.
		if (current == this)
			current = null;
		MessageDispatcher.getInstance().unregister(listenerKey);
		listenerKey = null;
	}

	private void showFollow() {
		((TextView) view.findViewById(R.id.tool_follow)).setText(UserSession.getInstance().isFollowed(roomId)
				? R.string.kk_cancel_attention : R.string.kk_attention);
	}

	/**
	 * Rebuilds every seat cell from the static list; a cell shows the holder's avatar, the
	 * holder's name or the free label when seatId is not positive, and the sofa count held in
	 * index.
	 */
	final void showSeats() {
		LinearLayout box = (LinearLayout) view.findViewById(R.id.tool_seats);
		box.removeAllViews();
		for (int i = 0; i < seats.size(); i++) {
			RoomSeatInfo seat = (RoomSeatInfo) seats.get(i);
			View cell = LayoutInflater.from(room).inflate(R.layout.kk_room_seat_item, box, false);
			((RoomSeatAvatar) cell.findViewById(R.id.seat_avatar)).setAvatarPath(seat.avatarUrl, seat.gender, true);
			((TextView) cell.findViewById(R.id.seat_name)).setText(seat.seatId > 0 ? seat.name : room.getString(R.string.kk_room_seat_free));
			((TextView) cell.findViewById(R.id.seat_price)).setText(room.getString(R.string.kk_room_seat_count, seat.index));
			cell.setTag(i);
			cell.setOnClickListener(this);
			box.addView(cell);
		}
	}

	final void showParks() {
		LinearLayout box = (LinearLayout) view.findViewById(R.id.tool_parks);
		box.removeAllViews();
		// The shown price is level plus state, summed as a long: level 100 and state 20 show 120,
		// the same amount onClick bids.
		for (int i = 0; i < parks.size(); i++) {
			RoomParkInfo park = (RoomParkInfo) parks.get(i);
			// A positive index marks a taken place, shown with the holder's car thumbnail and
			// name; any other place is labelled free.
			View cell = LayoutInflater.from(room).inflate(R.layout.kk_room_park_item, box, false);
			// a free place (state 0) carries no car
			if (park.index > 0) {
				carLoader.loadImage(park.carThumbUrl, (ImageView) cell.findViewById(R.id.park_car));
				((TextView) cell.findViewById(R.id.park_name)).setText(park.userName);
			} else {
				((TextView) cell.findViewById(R.id.park_name)).setText(R.string.kk_room_park_free);
			}
			((TextView) cell.findViewById(R.id.park_price)).setText(room.getString(R.string.kk_gift_price, (long) park.level + park.state));
			cell.setTag(i);
			cell.setOnClickListener(this);
			box.addView(cell);
		}
	}

	@Override
	public final void onClick(View v) {
		// Anchor and follow taps only forward to their listeners; follow changes come back later
		// through onMessage.
		if (v.getId() == R.id.tool_anchor) {
			if (actionListener != null)
				actionListener.onPopLayoutAction();
		} else if (v.getId() == R.id.tool_follow) {
			if (selectListener != null)
				selectListener.onClick(v);
		} else if (v.getId() == R.id.seat_cell) {
			// a seat goes to whoever bids more sofas than its holder
			int i = (Integer) v.getTag();
			// Bids one sofa more than the seat's current count: a seat whose index is 3 sends 4.
			socketManager.sendMessage(ApiRequests.getSeatMessage(i, ((RoomSeatInfo) seats.get(i)).index + 1));
		} else if (v.getId() == R.id.park_cell) {
			// Without a car no bid is sent; the NoCarCallback shows the dialog, if one is set.
			if (myCar == null) {
				if (itemListener != null)
					itemListener.showNoCarDialog();
			} else {
				int i = (Integer) v.getTag();
				RoomParkInfo park = (RoomParkInfo) parks.get(i);
				// Bids the shown price, level plus state, for the place at position i, with the
				// user's car id.
				socketManager.sendMessage(ApiRequests.getPriceMessage(i, park.level + park.state, myCar.id));
			}
		}
	}

	@Override
	public final void onMessage(AppMessage msg) {
		// follow results, as the name card takes them
		if (msg.resultCode != 0 || (msg.messageType != 10003001 && msg.messageType != 10003002))
			return;
		// Only successful results of these two types get here. The first type adds the room to the
		// user's followed set and the second removes it, and the toast matches the change.
		if (msg.messageType == 10003001) {
			UserSession.getInstance().addFollowedId(roomId);
			MeshowUtils.showToast(room, R.string.kk_follow_success);
		} else {
			UserSession.getInstance().removeFollowedId(roomId);
			MeshowUtils.showToast(room, R.string.kk_cancel_attention);
		}
		// Redraws the label from UserSession, which was just updated above.
		showFollow();
	}
}
