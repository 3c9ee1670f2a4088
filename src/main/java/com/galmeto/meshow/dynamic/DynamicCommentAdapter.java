/*
 * Backs a comment list: row 0 shows the post itself from userInfo, rows 1 to n show the loaded
 * comments in dynamicList, and an optional last row is a footer that shows loading, failure or
 * no-network text. The number of rows is held in count, which addDynamics sets each time a page
 * arrives: it keeps a footer while fewer than maxItem comments are loaded. When the footer is
 * bound and no request is running, getView itself sends the next page request through
 * loadDynamicPage. A later addDynamics call clears loadingMore. The reply and load-more listeners
 * read and change the package-private fields directly.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.model.UpdateInfo;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.image.ImageBindings;
import com.galmeto.meshow.util.image.ImageCache;
import com.galmeto.meshow.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DynamicCommentAdapter extends BaseAdapter {
	
	
	static final String TAG = DynamicCommentAdapter.class.getSimpleName();
	
	Context context;
	
	private UserInfo userInfo;
	
	List dynamicList = new ArrayList();
	
	/**
	 * Starts at 1, so only the header row shows, and no footer can start a load, until addDynamics
	 * first adds comments.
	 */
	private int count = 1;
	
	Button sendButton;
	
	EditText commentInput;
	
	/**
	 * Set when a page request goes out or the load-more row is clicked, and cleared by
	 * addDynamics; while it is set, the footer shows the spinner without sending another request.
	 */
	boolean loadingMore = false;
	
	/**
	 * Set when addDynamics receives a null or empty page; getView then shows a failure text or
	 * retries, instead of the normal loading path.
	 */
	private boolean noMoreData = false;

	private EmoticonParser emojiHelper;
	
	 private DynamicTextRenderer textRenderer;
	
	/**
	 * Total comment count given through setMaxItem; it is shown in the header and decides whether
	 * a footer row stays after a page is added.
	 */
	private int maxItem;

	private ImageLoader avatarLoader;

	private ImageLoader pictureLoader;

	private ImageCache pictureCache;
	
	public DynamicCommentAdapter(Context context, UserInfo info, EditText input, Button button) {
		this.context = context;
		commentInput = input;
		sendButton = button;
		userInfo = info;
		emojiHelper = new EmoticonParser(context);

		// Both loaders are bound to this one cache, whose memory size comes from ApiRequests.
		pictureCache = new ImageCache("picture");
		pictureCache.memoryCacheSize = ApiRequests.getMemoryCacheSize(this.context);
		
		// Avatar size is 32 scaled by density, so at density 2.0 images are sized for 64 pixels.
		avatarLoader = new ImageLoader(context, (int)(32 *  AppConfig.density));
		avatarLoader.setLoadingRes(R.drawable.kk_live_room_bg_3);
		avatarLoader.setBindings(ImageBindings.create(context, pictureCache));
		
		// Post pictures get the screen width times density and a height four thirds of that; with
		// width 360 and density 2 that is 720 by 960.
		pictureLoader = new ImageLoader(context, (int)(AppConfig.screenWidth * AppConfig.density), (int)(AppConfig.screenWidth * 4/3 * AppConfig.density));
		pictureLoader.setLoadingRes(R.drawable.kk_live_room_bg_3);
		pictureLoader.setBindings(ImageBindings.create(context, pictureCache));
		
		textRenderer = new DynamicTextRenderer(context, emojiHelper, userInfo);
		
		notifyDataSetChanged();
	}
	
	/**
	 * Asks for 20 comments starting at the number already loaded, so with 40 comments loaded the
	 * offset is 40.
	 */
	private void loadDynamicPage() {
		int startIndex = dynamicList.size();
		com.galmeto.meshow.task2.HttpService.getInstance().requestComments(userInfo.getNewsId(),
				startIndex,
				String.valueOf(20));
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows are bound straight from dynamicList and userInfo, so getItem is not used to look
		// them up.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Type 0 is the header layout; type 1 is shared by comment rows and the footer, which swap
		// contentView and loadingMoreLayout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		TopViewHolder holder = null;
		
		ReplyViewHolder replyHolder = null;

		if(convertView == null) {
			if (type == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_comment_top_item, null);
				holder = new TopViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.userphoto);
				holder.nameView = (TextView) convertView.findViewById(R.id.username);
				holder.qlGradeView = (ImageView) convertView.findViewById(R.id.qlgrade);
				holder.dwGradeView = (ImageView) convertView.findViewById(R.id.dwgrade);
				holder.photoView = (ImageView) convertView.findViewById(R.id.messagephoto);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				holder.dateView = (TextView) convertView.findViewById(R.id.date);
				holder.commentView = (TextView) convertView.findViewById(R.id.comment);
				convertView.setTag(holder);
			} else {
				replyHolder = new ReplyViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_messagedetailed_item, 
						null);
				replyHolder.avatarView = (ImageView) convertView.findViewById(R.id.guestphoto);
				replyHolder.nameView = (TextView) convertView.findViewById(R.id.guestname);
				replyHolder.gradeView = (ImageView) convertView.findViewById(R.id.qlgradeitem);
				replyHolder.replyView = (TextView) convertView.findViewById(R.id.replycontext);
				replyHolder.replyButton = (ImageView) convertView.findViewById(R.id.reply);
				replyHolder.contentView = convertView.findViewById(R.id.comment_content);
				replyHolder.loadingMoreLayout = convertView.findViewById(R.id.loading_more_layout);
				// The listener only refers to the adapter, so it is attached once when the row
				// view is inflated and stays valid when the view is reused.
				replyHolder.loadingMoreLayout.setOnClickListener(new CommentLoadMoreClickListener(this));
				replyHolder.loadingInfo = (TextView) convertView.findViewById(R.id.loading_more_info);
				replyHolder.loadingProgress = (ProgressBar) convertView.findViewById(R.id.loading_more_progress);
				convertView.setTag(replyHolder);
			}
		} else {
			if (type == 0) {
				holder = (TopViewHolder) convertView.getTag();
			} else {
				replyHolder = (ReplyViewHolder) convertView.getTag();
			}
		}
		
		// The header always shows the post owner from userInfo; an empty avatar or picture URL
		// hides that image.
		if (type == 0) {
			loadImage(avatarLoader, holder.avatarView, userInfo.getAvatarUrl());
			holder.nameView.setText(userInfo.getNickName());
			loadImage(pictureLoader, holder.photoView, userInfo.getRemark());
			holder.contentView.setText(userInfo.getSignature());
			textRenderer.setDynamicText(holder.contentView, userInfo.getSignature());
			holder.qlGradeView.setBackgroundResource(MeshowUtils.getActorLevelIconRes(userInfo.getActorLevel()));
			holder.dwGradeView.setBackgroundResource(MeshowUtils.getVipIconRes(userInfo.getRicheLv()));
			// The value from getCoins() is what formatDynamicTime turns into the date text.
			holder.dateView.setText(MeshowUtils.formatDynamicTime(context, userInfo.getCoins().longValue()));
			holder.commentView.setText(String.valueOf(maxItem));
		} else {
			// Positions 1 to size are comments at index position - 1, and position size + 1 is the
			// footer; with 3 comments and count 5, rows 1 to 3 are comments and row 4 is the
			// footer.
			if (position <= dynamicList.size()) {
				replyHolder.contentView.setVisibility(View.VISIBLE);
				replyHolder.loadingMoreLayout.setVisibility(View.GONE);
				UpdateInfo replyInfo = (UpdateInfo) dynamicList.get(position - 1);
				// With no avatar URL, the default picture follows the sex of the post owner in
				// userInfo, not of the commenter.
				if (TextUtils.isEmpty(replyInfo.changelog)) {
					replyHolder.avatarView.setImageResource(
							userInfo.getSex() == 1 ? R.drawable.kk_default_avatar_big_men : R.drawable.kk_default_avatar_big_women);
				} else {
					replyHolder.avatarView.setVisibility(View.VISIBLE);
					avatarLoader.display(replyInfo.changelog, replyHolder.avatarView);
				}
				// Reply text goes through the renderer, so level or nickname JSON is shown as an
				// icon or an attention phrase.
				textRenderer.setDynamicText(replyHolder.replyView, replyInfo.downloadUrl);
				replyHolder.nameView.setText(replyInfo.version);
				replyHolder.gradeView.setImageResource(
						MeshowUtils.getVipIconRes(replyInfo.forced));
				// A new listener is made on every bind so that it holds this row's current
				// position.
				replyHolder.replyButton.setOnClickListener(new ReplyClickListener(this, position));
			} else {
				replyHolder.contentView.setVisibility(View.GONE);
				replyHolder.loadingMoreLayout.setVisibility(View.VISIBLE);
				replyHolder.loadingInfo.setVisibility(View.VISIBLE);
				// If the spinner is still visible, the empty page came back for a running request,
				// so the footer shows a failure text. Otherwise, with a network, a new request is
				// started. After an empty page, the first redraw shows the failure text, and the
				// next redraw retries.
				if (noMoreData) {
					if (replyHolder.loadingProgress.getVisibility() == View.VISIBLE) {
						replyHolder.loadingProgress.setVisibility(View.GONE);
						replyHolder.loadingInfo.setText(R.string.kk_load_failed);
					} else if (MeshowUtils.getNetworkType(context) > 0) {
						noMoreData = false;
						loadingMore = true;
						replyHolder.loadingProgress.setVisibility(View.VISIBLE);
						replyHolder.loadingInfo.setText(R.string.kk_loading);
						loadDynamicPage();
					} else {
						replyHolder.loadingProgress.setVisibility(View.GONE);
						replyHolder.loadingInfo.setText(R.string.kk_error_no_network);
					}
				} else {
					// If a request is already running, the footer only shows the spinner;
					// otherwise a network check decides between sending the next page request and
					// showing the no-network text.
					if (loadingMore) {
						replyHolder.loadingProgress.setVisibility(View.VISIBLE);
						replyHolder.loadingInfo.setText(R.string.kk_loading);
					} else if (MeshowUtils.getNetworkType(context) > 0) {
						replyHolder.loadingProgress.setVisibility(View.VISIBLE);
						replyHolder.loadingInfo.setText(R.string.kk_loading);
						loadingMore = true;
						loadDynamicPage();
					} else {
						replyHolder.loadingProgress.setVisibility(View.GONE);
						replyHolder.loadingInfo.setText(R.string.kk_error_no_network);
					}
				}
			}
		}
		
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		// Only position 0 is the header; every other position is a comment or the footer.
		if (position == 0) {
			type =  0;
		} else {
			type = 1;
		}
		return type;
	}
	
	/**
	 * Empties both loaders' caches and drops the loaders and the context, so the adapter must not
	 * bind rows after this.
	 */
	public final void release() {
        avatarLoader.getImageCache().clear();
        pictureLoader.getImageCache().clear();
        avatarLoader = null;
        pictureLoader = null;
        context = null;
    }
	
	/**
	 * An empty or null URL hides the image view instead of loading anything.
	 */
	private static void loadImage(ImageLoader loader, ImageView view, String url) {
        if(TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
        } else {
        	view.setVisibility(View.VISIBLE);
        	loader.display(url, view);
        }
    }
	
	
	/**
	 * Appends a page and recomputes count. With maxItem 50 and 20 comments loaded, count is 22
	 * (header, 20 comments, footer); with 50 loaded, count is 51 and the footer is gone. An empty
	 * page leaves count unchanged and sets noMoreData. loadingMore is cleared in both cases.
	 */
	public final void addDynamics(List list) {
		
		if (list != null && list.size() != 0) {
			dynamicList.addAll(list);
			if (dynamicList.size() < maxItem) {
				count = dynamicList.size() + 2;
			} else {
				count = dynamicList.size() + 1;
			}
		} else {
			noMoreData = true;
		}
		loadingMore = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Resets the list to the header row alone; noMoreData and loadingMore keep their values.
	 */
	public final void clearData() {
		dynamicList.clear();
		count = 1;
		notifyDataSetChanged();
	}

	/**
	 * Does not redraw; the new total affects the header text and the footer on the next bind or
	 * addDynamics.
	 */
	public final void setMaxItem(int maxItem) {
		this.maxItem = maxItem;
	}
	
}
