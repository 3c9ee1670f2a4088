/*
 * Shows a horizontal row of photo thumbnails, each photoWidth wide, optionally followed by an add
 * button. Scrolling and list changes turn the scroll offset into an inclusive visible range,
 * firstVisible to lastVisible, and hand it to BitmapCache.prepareRange, which queues decodes for
 * items that come into view and releases items that leave. decodeBitmap reads a thumbnail from the
 * picture cache directory or starts its download, and showPhoto places a decoded bitmap only if
 * its item is still visible.
 */
package com.galmeto.meshow.main.mynamecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.model.PhotoInfo;
import com.galmeto.meshow.transfer.DownloadManager;
import com.galmeto.meshow.transfer.DownloadTask;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PhotoScroller extends HorizontalScrollView {

	/**
	 * Computed once when the class loads, so AppConfig.density must already be set; with density 2
	 * it is 186 px.
	 */
	private static int photoWidth = (int) (93 * AppConfig.density);

	Context context;
	private LinearLayout photoContainer;
	/**
	 * Visible span in pixels used to find the last visible item: view width minus 14 dp, taken
	 * from the first measured width or, if still 0 when a list is set, from the screen width.
	 */
	private int rightPadding;

	private View.OnClickListener photoClickListener;

	private View.OnLongClickListener photoLongClickListener;

	private BitmapCache cache;
	
	ArrayList photos;

	int firstVisible = -1, lastVisible = -1;


	/**
	 * The add button, when shown, is an extra last child of photoContainer with no entry in
	 * photos.
	 */
	boolean hasAddButton;

	public PhotoScroller(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public PhotoScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public PhotoScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		photoContainer = new LinearLayout(context);
		this.addView(photoContainer);
		photos = new ArrayList();
		cache = new BitmapCache(new PhotoScrollerBitmapAdapter(
				this));
		cache.listener = new PhotoScrollerPageListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (rightPadding == 0 && getWidth() != 0) {
			rightPadding = (int) (this.getWidth() - 14 * AppConfig.density);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int first = computeFirstIndex();
		int last = computeLastIndex();
		// computeLastIndex gives -1 for an empty list, and the old value is kept then;
		// prepareRange ignores a range whose start exceeds its end.
		if (first != -1) {
			firstVisible = first;
		}

		if (last != -1) {
			lastVisible = last;
		}
		// call cache prepare
		cache.prepareRange(firstVisible, lastVisible);
	}

	/**
	 * @return idx of last visible item,-1 if there are no photos
	 */
	private int computeLastIndex() {
		int lastIdx;
		// Right edge of the visible area in content pixels. With scrollX 0, rightPadding 692 and
		// photoWidth 186, 692/186 is 3 with a remainder, so the partly shown item 3 is last; at
		// exactly 744 the fourth item ends at the edge and lastIdx is 4-1=3.
		int childAreaWidth = getScrollX() + rightPadding;
		if (childAreaWidth % photoWidth == 0) {
			lastIdx = childAreaWidth / photoWidth - 1;
		} else {
			lastIdx = childAreaWidth / photoWidth;
		}
		if (lastIdx >= photos.size()) {
			lastIdx = photos.size() - 1;
		}

		return lastIdx;

	}

	/**
	 * @return idx of first visible item
	 */
	private int computeFirstIndex() {
		int firstIdx;
		// Integer division, so a partly scrolled-off item still counts: scrollX 400 gives 400/186
		// = 2.
		firstIdx = getScrollX() / photoWidth;
		if (firstIdx < 0) {
			firstIdx = 0;
		}
		return firstIdx;
	}

	/**
	 * decodeBitmapIfVisible
	 */
	private Bitmap decodeBitmap(int idx) {
		// idx of invisible item should not allow to set
		if (idx < firstVisible || idx > lastVisible) {
			return null;
		}

		Bitmap bmp = null;
		PhotoInfo pnode = null;
		if (idx < 0 || idx >= photos.size()) {
			return bmp;
		}

		pnode = (PhotoInfo) photos.get(idx);
		String url = pnode.getThumbUrl();
		// Only http thumbnails are handled, and only while external storage is mounted; anything
		// else returns null without starting a download.
		if (url != null && !url.equals("") && url.startsWith("http://")&& MeshowUtils.isSdCardMounted()) {
			// The file is named by the URL's hashCode, so a URL always maps to the same cache
			// file.
			String f = AppConfig.pictureCacheDir + url.hashCode();
			File cacheFile = new File(f);
			boolean exists = cacheFile.exists();
			if (exists) {
				boolean isDownloading = DownloadManager.getInstance()
						.hasTask(url);
				if (isDownloading) {
					return null;
				}
				try {
					bmp = BitmapFactory.decodeFile(f);
					if (bmp != null) {
						return bmp;
					}
				} catch (OutOfMemoryError e) {
					// The OutOfMemoryError only leads to a toast, posted to the view's thread, and
					// a null result.
					post(new OomToastRunnable(this));
					e.printStackTrace();
					return null;
				}
				// A file that exists but does not decode is deleted and downloaded again; null is
				// returned until a later request, such as from updatePhotoByUrl, finds a good
				// file.
				cacheFile.delete();
				DownloadTask newTask = new DownloadTask(url, f);
				DownloadManager.getInstance().addTask(newTask);
			} else {
				DownloadTask newTask = new DownloadTask(url, f);
				DownloadManager.getInstance().addTask(newTask);
			}
		}
		return bmp;
	}

	private void setDefaultPhoto(int idx) {
		View itemView = getPhotoView(idx);
		if (itemView != null) {
			ImageView iv = (ImageView) itemView.findViewById(R.id.photo_img);
			iv.setImageResource(R.drawable.kk_default_img);
		}
	}

	final View getPhotoView(int idx) {
		View tmp = null;
		if (photoContainer == null || idx < 0
				|| idx >= photoContainer.getChildCount()) {
			return tmp;
		}

		tmp = photoContainer.getChildAt(idx);

		return tmp;
	}

	// resets the item at idx to the default image
	static void showDefaultPhoto(PhotoScroller scroller, int idx) {
		scroller.setDefaultPhoto(idx);
	}

	// shows a decoded bitmap if its item is still visible
	static void showPhoto(PhotoScroller scroller, int idx, Bitmap bmp) {
		if (bmp == null || bmp.isRecycled()) {
			return;
		}
		if (idx < scroller.firstVisible || idx > scroller.lastVisible) {
			return;
		}
		View itemView = scroller.getPhotoView(idx);
		if (itemView != null) {
			ImageView iv = (ImageView) itemView.findViewById(R.id.photo_img);
			if (iv != null) {
				iv.setImageBitmap(bmp);
				iv.startAnimation(AnimationUtils.loadAnimation(scroller.context, R.anim.kk_fade_in));
			}
		}
	}

	static Bitmap loadBitmap(PhotoScroller scroller, int idx) {
		return scroller.decodeBitmap(idx);
	}

	/**
	 * Rebuilds every item view; each photoFrame gets its PhotoInfo tag and the listeners current
	 * at this moment, so listeners set later reach only views created later.
	 */
	public void setPhotoList(ArrayList photoList, boolean showAdd) {
		if (photos != null && photos.size() > 0) {
			photos.clear();
		}
		if (photoContainer != null && photoContainer.getChildCount() > 0) {
			photoContainer.removeAllViews();
		}
		LayoutInflater inflater = LayoutInflater.from(context);

		if (photoList != null) {
			photos.addAll(photoList);
		}
		View photoView = null;
		PhotoInfo pnode;
		Iterator iterator = photos.iterator();
		while (iterator.hasNext()) {
			pnode = (PhotoInfo) iterator.next();
			photoView = inflater.inflate(R.layout.kk_namecard_photo_item, null);
			View frame = photoView.findViewById(R.id.photoFrame);
			frame.setTag(pnode);
			frame.setOnClickListener(photoClickListener);
			frame.setOnLongClickListener(photoLongClickListener);
			photoContainer.addView(photoView);
		}

		if (showAdd) {
			hasAddButton = showAdd;
			photoView = inflater.inflate(R.layout.kk_namecard_photo_item, null);
			ImageView addView = (ImageView) photoView
					.findViewById(R.id.photo_img);
			addView.setImageResource(R.drawable.kk_add_photo_img_pressed);
			addView.setOnClickListener(photoClickListener);
			photoContainer.addView(photoView);
		}
		if (rightPadding == 0) {
			rightPadding = (int) (AppConfig.screenWidth - 14 * AppConfig.density);
		}
		firstVisible = computeFirstIndex();
		lastVisible = computeLastIndex();
		cache.prepareRange(firstVisible, lastVisible);
		if (lastVisible == -1 || firstVisible == -1) {
			return;
		}
		// prepareRange queues nothing when the range equals the cache's current window, for
		// example [0,3] again after a new list, so each visible index is requested directly.
		for (int i = firstVisible; i <= lastVisible; i++) {
			cache.requestDecode(i);
		}
	}

	public final void clear() {
		// With both at -1 first, releaseVisible's default-image loop only reaches index -1, which
		// getPhotoView rejects, so no item view is touched before removal.
		firstVisible = lastVisible = -1;
		releaseVisible();
		if (photos != null) {
			photos.clear();
		}
		photoContainer.removeAllViews();
	}

	public final void updatePhotoByUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			int idx = 0;
			// Searches only visible items; with lastVisible -1 the loop never runs, idx 0 exceeds
			// it, and the method returns.
			idx = Math.max(0,firstVisible);
			PhotoInfo photo = null;
			while (idx <=lastVisible) {
				photo = (PhotoInfo) photos.get(idx);
				if (photo != null && url.equals(photo.getThumbUrl())) {
					break;
				}
				idx++;
			}
			if (idx > lastVisible) {
				idx = -1;
			}
			// idx of invisible item should not allow to set
			if (idx == -1) {
				return;
			}
			cache.requestDecode(idx);
		}

	}

	public void setPhotoCilckListener(View.OnClickListener listener) {
		photoClickListener = listener;
	}

	public void setPhotoLongClickListener(OnLongClickListener listener) {
		this.photoLongClickListener = listener;
	}

	public final void addPhoto(PhotoInfo pnode) {
		int photoSize = photos.size();
		int viewCount = photoContainer.getChildCount();
		// The container has one more view than photos only when the add button is there, so only
		// then is the photo added, at index photoSize, just before the button.
		if (viewCount > photoSize) {
			photos.add(pnode);
			LayoutInflater inflater = LayoutInflater.from(context);
			View photoView = inflater.inflate(
					R.layout.kk_namecard_photo_item, null);
			View frame = photoView.findViewById(R.id.photoFrame);
			frame.setTag(pnode);
			frame.setOnClickListener(photoClickListener);
			frame.setOnLongClickListener(photoLongClickListener);
			photoContainer.addView(photoView, photoSize);
			if (lastVisible == -1 && firstVisible == -1) {
				lastVisible = firstVisible = 0;
			} else {
				lastVisible++;
			}

			cache.prepareRange(firstVisible, lastVisible);
		}
	}

	public final void deletePhoto(PhotoInfo photoNode) {
		if (photoNode == null) {
			throw new NullPointerException("PhotoNode null");
		}
		// search idx of the node
		int idx = photos.indexOf(photoNode);
		if (idx < 0) {
			return;
		}
		photos.remove(photoNode);
		photoContainer.removeViewAt(idx);
		if (firstVisible == 0) {
			// At the start, the range stays if an item still fills slot lastVisible. Example:
			// window [0,3], five photos, delete 1; the cache moves bitmaps 2 and 3 down to 1 and 2
			// and its end becomes 2, then prepareRange(0,3) queues index 3.
			if (lastVisible < photos.size() && photos.get(lastVisible) != null) {
				cache.removeCacheWhenDeleted(idx);
				cache.prepareRange(firstVisible, lastVisible);
			} else {
				// Fewer photos than slots remain, so the range shrinks and becomes -1,-1 once
				// empty.
				lastVisible--;
				if(lastVisible==-1){
					firstVisible=-1;
				}
				cache.removeCacheWhenDeleted(idx);
			}
		} else {
			// Whole item widths beyond the right edge; getWidth still reflects the last layout,
			// made before this removal.
			int rightChildCount = (photoContainer.getWidth() - rightPadding - this
					.getScrollX()) / photoWidth;
			if (rightChildCount > 0) {
				if (rightChildCount == 1 && hasAddButton) {
					lastVisible--;
					cache.removeCacheWhenDeleted(idx);
				} else {
					cache.removeCacheWhenDeleted(idx);
					cache.prepareRange(firstVisible, lastVisible);
				}

			} else {
				// rightPadding / photoWidth is integer division, so Math.ceil gets a truncated
				// value: 692/186 gives 3. With lastVisible 6, sr is 5 and sl is 4; if sl equals
				// firstVisible only the end moves, otherwise the window shifts and is prepared.
				int maxShowCount = (int) Math.ceil(rightPadding / photoWidth);
				int sl=0, sr=0;
				if (hasAddButton) {// move right
					cache.removeCacheWhenDeleted(idx);
					sr = lastVisible - 1;
					sl = lastVisible - maxShowCount + 1;
					if (sl == firstVisible) {
						lastVisible = sr;
					} else {
						firstVisible = sl;
						lastVisible = sr;
						cache.prepareRange(sl, sr);
					}
				}
			}
		}
	}

	public final void scrollToEnd() {
		// Scrolling to container width minus rightPadding brings the end of the last child to the
		// visible area's right edge.
		smoothScrollTo(photoContainer.getWidth() - rightPadding, 0);
	}

	/**
	 * Takes the visible range again from the scroll position, after photos were added, and decodes
	 * every item in it.
	 */
	public final void refresh() {
		firstVisible = computeFirstIndex();
		lastVisible = computeLastIndex();
		cache.prepareRange(firstVisible, lastVisible);
		refreshVisible();
	}

	public final void refreshVisible() {
		if (lastVisible == -1 || firstVisible == -1) {
			return;
		}
		for (int i = firstVisible; i <= lastVisible; i++) {
			cache.requestDecode(i);
		}
	}

	public final void recycleBitmaps() {
		releaseVisible();
	}

	private void releaseVisible() {
		BitmapCache cache = this.cache;
		for (Bitmap bmp : (Collection<Bitmap>) cache.bitmaps.values()) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		cache.bitmaps.clear();
		// drop pending "bitmap decoded" messages
		cache.handler.removeMessages(1);
		// Visible items fall back to the default image because their bitmaps were just recycled.
		for (int i = firstVisible; i <= lastVisible; i++) {
			setDefaultPhoto(i);
		}
	}

	public final void destroy() {
		// Bitmaps are released while the item views still exist to take default images; the views
		// go afterwards.
		releaseVisible();
		if (photoContainer != null) {
			photoContainer.removeAllViews();
		}
		this.photoClickListener = null;
		this.photoLongClickListener = null;
		if (photos != null) {
			photos.clear();
		}

	}

}
