/*
 * Builds and drives the room's gift picker. getView inflates the layout only once. It fills the
 * count spinner from a string array and the target spinner from targets as they stand at that
 * moment, sets up the gift icon loader and calls refresh. refresh makes one tab per GiftManager
 * category and shows the remembered page. Taps are routed by view tag: tab indices switch the
 * category, gifts change the selection, and any other view, such as the send button, runs send,
 * which either reports to one of three listeners or writes the gift message to the room socket.
 */
package com.galmeto.meshow.room.poplayout;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.room.ChatRoom;
import com.galmeto.meshow.room.gift.Gift;
import com.galmeto.meshow.room.gift.GiftCategory;
import com.galmeto.meshow.room.gift.GiftManager;
import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.image.ImageBindings;
import com.galmeto.meshow.util.image.ImageCache;
import com.galmeto.meshow.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * The gift pop-up: a tab per gift category (the last one looked at is kept in GiftScroller), the
 * category's gifts, a count and a target (the room's gift targets, the first one preselected).
 * Sending checks the gift's belong kind and the balance before the gift message goes out.
 */
public final class GiftPopup extends PopLayout implements View.OnClickListener {

	private ChatRoom room;
	/**
	 * Index order here matches the target spinner's names, so a spinner position picks the member
	 * directly.
	 */
	private ArrayList targets = new ArrayList();
	/** not enough money */
	private PopLayoutActionListener actionListener;
	/** the gift is not for this user */
	private GiftDeniedListener selectListener;
	/** the gift went out */
	private PopLayoutActionListener stateListener;
	private View view;
	private LinearLayout tabs;
	private GridLayout grid;
	private Spinner countSpinner, targetSpinner;
	private Gift selected;
	private ImageLoader iconLoader;

	public GiftPopup(ChatRoom room, View parent, int roomId) {
		this.room = room;
	}

	/**
	 * Guests keep their order and the owner is put first only with an id above 0 and not already
	 * listed. The target names are read only when getView first builds the spinner, so later calls
	 * do not change what the spinner shows.
	 */
	public final void setMembers(RoomMember owner, ArrayList guestList) {
		targets.clear();
		if (guestList != null)
			targets.addAll(guestList);
		if (owner != null && owner.userId > 0 && !targets.contains(owner))
			targets.add(0, owner);
	}

	public final void setActionListener(PopLayoutActionListener l) {
		actionListener = l;
	}

	public final void setSelectListener(GiftDeniedListener l) {
		selectListener = l;
	}

	public final void setStateListener(PopLayoutActionListener l) {
		stateListener = l;
	}

	@Override
	public View getView() {
		// Built once; later calls return the same view and skip re-inflating.
		if (view == null) {
			view = LayoutInflater.from(room).inflate(R.layout.kk_gift_popup, null);
			tabs = (LinearLayout) view.findViewById(R.id.gift_tabs);
			grid = (GridLayout) view.findViewById(R.id.gift_grid);
			countSpinner = (Spinner) view.findViewById(R.id.gift_count);
			countSpinner.setAdapter(new ArrayAdapter<String>(room, android.R.layout.simple_spinner_item,
					room.getResources().getStringArray(R.array.kk_gift_counts)));
			String[] names = new String[targets.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = ((RoomMember) targets.get(i)).userName;
			targetSpinner = (Spinner) view.findViewById(R.id.gift_target);
			targetSpinner.setAdapter(new ArrayAdapter<String>(room, android.R.layout.simple_spinner_item, names));
			view.findViewById(R.id.gift_send).setOnClickListener(this);
			// Icon size is 40 dp in pixels, e.g. density 2 gives 80.
			iconLoader = new ImageLoader(room, (int) (40 * AppConfig.density));
			ImageCache cache = new ImageCache("gift");
			cache.memoryCacheSize = ApiRequests.getMemoryCacheSize(room);
			iconLoader.setCache(ImageBindings.create(room, cache));
			iconLoader.setLoadingImage(R.drawable.kk_gift_default);
			refresh();
		}
		return view;
	}

	/** the gift list arrived or changed */
	public final void refresh() {
		if (view == null)
			return;
		tabs.removeAllViews();
		int n = GiftManager.getInstance().getCategories().size();
		for (int i = 0; i < n; i++) {
			TextView tab = (TextView) LayoutInflater.from(room).inflate(R.layout.kk_gift_tab, tabs, false);
			tab.setText(GiftManager.getInstance().getCategory(i).getCategoryName());
			tab.setTag(i);
			tab.setOnClickListener(this);
			tabs.addView(tab);
		}
		// The kept page is reused only while it is in range: with lastPage 3 and two categories,
		// page 0 is shown.
		showCategory(GiftScroller.lastPage < n ? GiftScroller.lastPage : 0);
	}

	private void showCategory(int index) {
		// The page is stored in a static field, so the next pop-up opens on the same category; a
		// null category leaves the grid empty.
		GiftScroller.lastPage = index;
		for (int i = 0; i < tabs.getChildCount(); i++)
			tabs.getChildAt(i).setSelected(i == index);
		grid.removeAllViews();
		GiftCategory category = GiftManager.getInstance().getCategory(index);
		if (category == null)
			return;
		for (Object o : category.getGifts()) {
			Gift gift = (Gift) o;
			View cell = LayoutInflater.from(room).inflate(R.layout.kk_gift_item, grid, false);
			iconLoader.loadImage(gift.getIconUrl(), (ImageView) cell.findViewById(R.id.gift_icon));
			((TextView) cell.findViewById(R.id.gift_name)).setText(gift.getName());
			((TextView) cell.findViewById(R.id.gift_price)).setText(room.getString(R.string.kk_gift_price, gift.getTime()));
			cell.setTag(gift);
			// The selection survives tab switches because each rebuilt cell is compared with it by
			// equals.
			cell.setSelected(gift.equals(selected));
			cell.setOnClickListener(this);
			grid.addView(cell);
		}
	}

	@Override
	public final void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof Integer) {
			showCategory((Integer) tag);
		} else if (tag instanceof Gift) {
			selected = (Gift) tag;
			for (int i = 0; i < grid.getChildCount(); i++)
				grid.getChildAt(i).setSelected(grid.getChildAt(i) == v);
		} else {
			send();
		}
	}

	/**
	 * Checks run in order (choice, belong kind, target, self, balance), and any failure returns
	 * before a message is sent.
	 */
	private void send() {
		if (selected == null) {
			MeshowUtils.showToast(room, R.string.kk_gift_choose);
			return;
		}
		// Gift.getPrice holds the belong kind, Gift.getTime the send price
		if (ApiRequests.isAccessDenied(selected.getPrice())) {
			if (selectListener != null)
				selectListener.onGiftDenied(selected.getPrice());
			return;
		}
		// A negative position means there is no selectable target, e.g. an empty targets list.
		if (targetSpinner.getSelectedItemPosition() < 0)
			return;
		// Each count entry in kk_gift_counts must parse as an int, or parseInt throws.
		int count = Integer.parseInt((String) countSpinner.getSelectedItem());
		RoomMember target = (RoomMember) targets.get(targetSpinner.getSelectedItemPosition());
		if (target.userId == UserSession.getInstance().getUserId()) {
			MeshowUtils.showToast(room, R.string.kk_send_from_to_same);
			return;
		}
		// Example: price 100 times count 10 is 1000, which is above a balance of 800, so the
		// not-enough listener runs.
		if (selected.getTime() * count > UserSession.getInstance().getMoney()) {
			if (actionListener != null)
				actionListener.onPopLayoutAction();
			return;
		}
		room.getSocketManager().sendMessage(ApiRequests.getGiftSendMessage(selected.getGiftId(), target.userId, count));
		// The sent listener runs only after the message was handed to the socket manager.
		if (stateListener != null)
			stateListener.onPopLayoutAction();
	}
}
