/*
 * Supplies rows for the room member list from a snapshot of members passed in through setMembers,
 * plus synthetic rows at the position just past the loaded members. That position is either a
 * load-more row, which requests the next page of at most 10 members through the layout's socket
 * messages, or a guest row showing a guest count. Every read and write of the counts, list and
 * selection runs under the layout's lock, which the click listeners also take. Member rows show
 * profile fields and expand their action bar when the member equals selectedMember, which the item
 * click listener toggles.
 */
package com.galmeto.meshow.room;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.image.ImageBindings;
import com.galmeto.meshow.util.image.ImageCache;
import com.galmeto.meshow.util.image.ImageLoader;

import java.util.ArrayList;

final class RoomMemAdapter extends BaseAdapter {

	/**
	 * Member whose action bar is expanded; null collapses every row. Both click listeners set or
	 * clear it under the lock.
	 */
	RoomMember selectedMember;
	
	/**
	 * Returned by getCount, so it decides how many positions getView is asked for, synthetic rows
	 * included.
	 */
	private int itemCount;// 当前可以显示的总的item个数
	/**
	 * Subtracted from totalCount to get the number of listable members, and shown as the number in
	 * the guest row.
	 */
	private int loadedCount;
	private int totalCount; // 总的MemberCount

	/**
	 * setMembers refills this list rather than adopting the caller's list.
	 */
	ArrayList members;

	private Context context;
	private ListView listView;
	
	private final int grayColor;
	private final int orangeColor;

	/**
	 * Supplies the lock, handler, image loader, socket manager and action listener that this
	 * adapter and its listeners share.
	 */
	final RoomMemLayout layout;
	
	@Override
	public final Object getItem(int position) {
		return getMember(position);
	}
	
	/**
	 * Installs the item click listener on the list and builds the layout's avatar loader, with a
	 * memory cache sized by ApiRequests.
	 */
	RoomMemAdapter(final RoomMemLayout layout, ListView memListView, Context context) {
		this.layout = layout;
		
		grayColor = Color.parseColor("#A4A4A4");
		orangeColor = Color.parseColor("#FF9001");
		Color.parseColor("#130f30");
		
		this.context = context;
		this.listView = memListView;
		members = new ArrayList();
		
		listView.setOnItemClickListener(new RoomMemItemClickListener(this, layout));
		
		layout.imageLoader = new ImageLoader(this.context, (int) (40.0F * AppConfig.density));// 头像宽度40dip
		layout.imageRequest = new ImageCache("picture");
		layout.imageRequest.memoryCacheSize = ApiRequests.getMemoryCacheSize(this.context);
		layout.imageLoader.setImageCache(ImageBindings.createCache(this.context, layout.imageRequest));
	}

	@Override
	public final int getCount() {
		int count = 0;
		// Read under the lock so it always pairs with a complete setMembers update.
		synchronized (layout.lock) {
			count = itemCount; 
		}
		return count;
	}

	public final RoomMember getMember(int position) {
		RoomMember member = null;
		synchronized (layout.lock) {
			// Positions outside the list, such as the synthetic rows, return null.
			if(position >= 0 && position < members.size()){
				member = (RoomMember) members.get(position);
			}
		}
		return member;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RoomMember member = null;
		View view = null;
		// The whole bind runs under the layout lock, so the counts and list cannot change between
		// choosing the row type and reading the member.
		synchronized (layout.lock) {
			String positionLog = "[memAdapter] getView->" + position;
			RoomMemViewHolder holder;
			// A new row inflates one layout that holds all three variants and wires the six action
			// buttons once; recycled rows only get their visibility and data rebound.
			if (convertView == null) {
				String convertViewLog = "[memAdapter] " + position + "->convertView null";
				holder = new RoomMemViewHolder(this);
				view = LayoutInflater.from(context).inflate(R.layout.kk_room_mem_item, null);
				holder.userView = view.findViewById(R.id.room_mem_userview);
				holder.loadMoreView = view.findViewById(R.id.room_mem_loadmoreview);
				holder.guestView = view.findViewById(R.id.room_mem_guestview);
				holder.guestNameView = (TextView) holder.guestView.findViewById(R.id.name);

				View.OnClickListener clickListener = new RoomMemActionClickListener(this);

				// user view
				holder.avatarIcon = (ImageView) holder.userView.findViewById(R.id.avatar);
				holder.actorLevelIcon = (ImageView) holder.userView.findViewById(R.id.a_lv); 
				holder.nameView = (TextView) holder.userView.findViewById(R.id.name);
				holder.richLevelIcon = (ImageView) holder.userView.findViewById(R.id.r_lv);
				holder.vipIcon = (ImageView) holder.userView.findViewById(R.id.vip_icon);

				// mem action
				holder.chatView = holder.userView.findViewById(R.id.chat_view);
				holder.giftView = holder.userView.findViewById(R.id.gift_view);
				holder.userInfoView = holder.userView.findViewById(R.id.user_info);
				holder.kickoutView = holder.userView.findViewById(R.id.kickout_view);
				holder.shutupView = holder.userView.findViewById(R.id.shutup_view);
				holder.reportView = holder.userView.findViewById(R.id.report_view);
				holder.actionLayout = holder.userView.findViewById(R.id.mem_action_layout);

				holder.platformIcon = (ImageView) holder.userView.findViewById(R.id.platform_icon);
				holder.identityIcon = (ImageView) holder.userView.findViewById(R.id.identity_icon);
				holder.userIdView = (TextView) holder.userView.findViewById(R.id.userid);
				holder.arrowIcon = (ImageView) holder.userView.findViewById(R.id.arrow_icon);

				// The plain tag is the action code passed to onMemberAction (1 chat, 2 gift, 3
				// kickout, 4 shutup, 5 report, 6 user info); the keyed tag set during binding
				// holds the row position.
				holder.chatView.setTag(1);
				holder.giftView.setTag(2);
				holder.userInfoView.setTag(6);
				holder.kickoutView.setTag(3);
				holder.shutupView.setTag(4);
				holder.reportView.setTag(5);

				holder.chatView.setOnClickListener(clickListener);
				holder.giftView.setOnClickListener(clickListener);
				holder.userInfoView.setOnClickListener(clickListener);
				holder.kickoutView.setOnClickListener(clickListener);
				holder.shutupView.setOnClickListener(clickListener);
				holder.reportView.setOnClickListener(clickListener);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (RoomMemViewHolder) convertView.getTag();
			}
			
			// With totalCount 55 and loadedCount 5 there are 50 listable members, so with 20 in
			// the list, position 20 is a load-more row.
			int totalMemberCount = totalCount - loadedCount;// 总的MemberCount数
			int gettedCount = members.size();
			String sizeLog = "[memAdapter] gettedMemberSize=" + gettedCount + " " + loadedCount + "/" + totalCount;
			if (totalMemberCount > gettedCount && position == gettedCount) {
				holder.userView.setVisibility(View.GONE);
				holder.loadMoreView.setVisibility(View.VISIBLE);
				holder.guestView.setVisibility(View.GONE);
				String loadingLog = "[adapter getview] LoadMoreView   loading?==>  " + layout.listLoaded;
				// listLoaded stops a second page request from being sent while one is outstanding;
				// this adapter only sets it and never clears it.
				if (!layout.listLoaded){
					layout.listLoaded = true;
					// Pages are capped at 10: with 50 listable and 20 loaded the request covers 20
					// to 30, and with 25 listable it covers 20 to 25.
					int loadCount = 0;
					if (totalMemberCount > gettedCount) {
						if(totalMemberCount - gettedCount > 10) {// 获取列表的位置在gettedCount -> gettedCount+loadCount
							loadCount = 10;
						} else {
							loadCount = totalMemberCount - gettedCount;
						}
					}
					if (loadCount > 0) {
						String msg = "[adapter getview] add loadMore task:" + gettedCount + "->" + (gettedCount + loadCount);
						String urlReq = ApiRequests.getRoomRangeMessage(gettedCount, gettedCount + loadCount);
						layout.socketMessageManager.sendMessage(urlReq);
					} else {
						String msg = "[adapter getview] TYPE_LOADMORE but totalMemberCount = " + totalMemberCount + ",gettedCount = " + gettedCount;
					}
				}
			} else if (position == gettedCount) {// GUEST部分
				holder.userView.setVisibility(View.GONE);
				holder.loadMoreView.setVisibility(View.GONE);
				holder.guestView.setVisibility(View.VISIBLE);
				holder.guestNameView.setText(context.getString(R.string.kk_guest, "" + loadedCount));
			} else {// NORMALUSER类型
				holder.userView.setVisibility(View.VISIBLE);
				holder.loadMoreView.setVisibility(View.GONE);
				holder.guestView.setVisibility(View.GONE);

				// Each action button keeps this row's position so the action click listener can
				// look up the member even after the view is recycled.
				holder.chatView.setTag(R.string.kk_room_men_pos_tag, position);
				holder.giftView.setTag(R.string.kk_room_men_pos_tag, position);
				holder.userInfoView.setTag(R.string.kk_room_men_pos_tag, position);
				holder.kickoutView.setTag(R.string.kk_room_men_pos_tag, position);
				holder.shutupView.setTag(R.string.kk_room_men_pos_tag, position);
				holder.reportView.setTag(R.string.kk_room_men_pos_tag, position);

				// A position beyond the list leaves member null, so none of the fields below are
				// rebound.
				if (position >= 0 && position < members.size()) {
					member = (RoomMember) members.get(position);
				}
				if (null != member) {
					String nodeLog = "node==>" + member;
					if (holder.arrowIcon != null) {
						holder.arrowIcon.setTag(position);
					}
					
					// Only the selected member's row shows the pressed arrow and the action bar;
					// every other row is reset here, so the bar does not carry over into a
					// recycled view.
					if (!member.equals(selectedMember)) {
						holder.arrowIcon.setImageResource(R.drawable.kk_room_mem_arrow_normal);
						holder.actionLayout.setVisibility(View.GONE);
					} else {
						holder.arrowIcon.setImageResource(R.drawable.kk_room_mem_arrow_pressed);
						holder.actionLayout.setVisibility(View.VISIBLE);
					}

					holder.nameView.setText(member.userName);

					String prettyLog = "prettyNum==>" + member.prettyNum;
					// A positive pretty number replaces the plain ID and is drawn in orange with a
					// leading icon; otherwise the icon is cleared so a recycled row does not keep
					// it.
					if (member.prettyNum > 0) {
						Drawable d = context.getResources().getDrawable(R.drawable.kk_icon_perrty);
						String drawableLog = "d = " + d;
						holder.userIdView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
						holder.userIdView.setText(" " + member.prettyNum);
						holder.userIdView.setTextColor(orangeColor);
					} else {
						holder.userIdView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						holder.userIdView.setText("ID:" + member.userId);
						holder.userIdView.setTextColor(grayColor);
					}

					// The viewer's own row hides its arrow, and the item click listener also
					// ignores taps on that row, so it never expands.
					if(member.userId == UserSession.getInstance().getUserId()) {
						holder.arrowIcon.setVisibility(View.GONE);
					} else {
						holder.arrowIcon.setVisibility(View.VISIBLE);
					}
					
					// 主播等级只在首位的房间主播上显示
					int iconRes = MeshowUtils.getActorLevelIconRes(member.actorLevel);
					// Needs a known icon, the first position, and a member whose id equals the
					// room id; when shown, the icon width is forced to 30 dp.
					if (iconRes != -1 && position == 0 && layout.roomId == member.userId) {
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.actorLevelIcon.getLayoutParams();
						lparam.width = (int) (30.0F * AppConfig.density);
						holder.actorLevelIcon.setLayoutParams(lparam);
						holder.actorLevelIcon.setVisibility(View.VISIBLE);
						holder.actorLevelIcon.setImageResource(iconRes);
					} else {
						holder.actorLevelIcon.setVisibility(View.GONE);
					}

					iconRes = MeshowUtils.getVipIconRes(member.richLevel);
					// INVISIBLE rather than GONE keeps the slot's space, so neighbouring views do
					// not shift.
					if (iconRes != -1) {
						holder.richLevelIcon.setVisibility(View.VISIBLE);
						holder.richLevelIcon.setImageResource(iconRes);
					} else {
						holder.richLevelIcon.setVisibility(View.INVISIBLE);
					}

					if(member.vipId > 0) {
						holder.vipIcon.setVisibility(View.VISIBLE);
						// Ids 100001 and 100002 select the senior and common VIP images.
						switch (member.vipId) {
							case 100001: {
								holder.vipIcon.setImageResource(R.drawable.kk_senior_vip_icon);
								break;
							}
							case 100002: {
								holder.vipIcon.setImageResource(R.drawable.kk_common_vip_icon);
								break;
							}
						}
					} else {
						holder.vipIcon.setVisibility(View.GONE);
					}

					// Platform codes 2, 3 and 4 select the Android, iPhone and iPad badges; any
					// other code hides the badge.
					switch (member.platform) {
						case 2: {
							holder.platformIcon.setVisibility(View.VISIBLE);
							holder.platformIcon.setImageResource(R.drawable.kk_client_icon_android);
							break;
						}
						case 3: {
							holder.platformIcon.setVisibility(View.VISIBLE);
							holder.platformIcon.setImageResource(R.drawable.kk_client_icon_iphone);
							break;
						}
						case 4: {
							holder.platformIcon.setVisibility(View.VISIBLE);
							holder.platformIcon.setImageResource(R.drawable.kk_client_icon_ipad);
							break;
						}
						default: {
							holder.platformIcon.setVisibility(View.GONE);
							break;
						}
					}
					// Identity codes 4, 5, 7, 8 and 9 each select one badge; any other code hides
					// it.
					switch (member.identity) {
						case 4: {
							holder.identityIcon.setVisibility(View.VISIBLE);
							holder.identityIcon.setImageResource(R.drawable.kk_identity_icon_offial);
							break;
						}
						case 5: {
							holder.identityIcon.setVisibility(View.VISIBLE);
							holder.identityIcon.setImageResource(R.drawable.kk_identity_icon_agency);
							break;
						}
						case 7: {
							holder.identityIcon.setVisibility(View.VISIBLE);
							holder.identityIcon.setImageResource(R.drawable.kk_identity_icon_inspector);
							break;
						}
						case 8: {
							holder.identityIcon.setVisibility(View.VISIBLE);
							holder.identityIcon.setImageResource(R.drawable.kk_identity_icon_training);
							break;
						}
						case 9: {
							holder.identityIcon.setVisibility(View.VISIBLE);
							holder.identityIcon.setImageResource(R.drawable.kk_identity_icon_operating);
							break;
						}
						default: {
							holder.identityIcon.setVisibility(View.GONE);
							break;
						}
					}

					int defaultDrawableId = 0;
					// Gender 1 selects the male placeholder, and every other value selects the
					// female one.
					if (member.gender == 1) {
						defaultDrawableId = R.drawable.kk_default_avatar_small_men;
					} else {
						defaultDrawableId = R.drawable.kk_default_avatar_small_women;
					}
					// Without a URL the placeholder is the image itself; with one, the placeholder
					// sits behind as the background while the loader fetches the avatar into the
					// same view.
					if (TextUtils.isEmpty(member.avatarUrl)) {
						holder.avatarIcon.setImageResource(defaultDrawableId);
					}else {
						holder.avatarIcon.setBackgroundResource(defaultDrawableId);
						layout.imageLoader.loadImage(member.avatarUrl, holder.avatarIcon);
					}
				}
			}
		}
		return view;
	}

	/**
	 * 重置数据
	 */
	public final void resetCounts() {
		// Zeroes the counts but keeps the list and selection, so getCount returns 0 until the next
		// setMembers.
		synchronized (layout.lock) {
			itemCount = 0;
			loadedCount = 0;
			totalCount = 0;
		}
	}

	public final void clearMembers() {
		// Full reset of the counts, the list and the selection.
		synchronized (layout.lock) {
			itemCount = 0;
			if (members != null) {
				members.clear();
			}
			loadedCount = 0;
			totalCount = 0;
			selectedMember = null;
		}
	}

	/**
	 * 
	 * @param totalCount
	 *            : 总的memberCount
	 * @param itemCount
	 *            : 当前显示的item总和
	 */
	public final void setMembers(int totalCount, int loadedCount, int itemCount, ArrayList memberList) {
		// The handler's message 1 calls this with the layout's counts and list; all values are
		// replaced under the lock before the change notification, so the list view re-reads a
		// consistent state.
		synchronized (layout.lock) {
			String msg = ">>>>>notifyDataSetChanged:" + loadedCount + "/" + totalCount + "  itemCount="
					+ itemCount + " memSize:" + memberList.size();
			this.totalCount = totalCount;
			this.loadedCount = loadedCount;
			this.itemCount = itemCount;
			members.clear();
			members.addAll(memberList);
			super.notifyDataSetChanged();
		}
	}

}
