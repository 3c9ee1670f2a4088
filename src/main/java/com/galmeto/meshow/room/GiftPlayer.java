package com.galmeto.meshow.room;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Plays gift animations over the video, one at a time, the others waiting in line. Play type 3
 * lays the gift's small icon out along a heart (the special counts); types 1, 2 and 5 play the
 * gift's animation file: a zip of frames in turn, any other file as one picture. Files are
 * downloaded once into the gift cache.
 */
final class GiftPlayer extends Handler implements Runnable {

	private static final int[] SPECIAL_COUNTS = { 50, 99, 188, 520, 1314 };
	private static final int SHOW_TIME = 3000;

	private ChatRoom room;
	private RelativeLayout layout;
	private LinkedList queue = new LinkedList();
	/** the play being loaded or shown: type, count, url */
	private Object[] current;
	private View shown;

	GiftPlayer(ChatRoom room, RelativeLayout layout) {
		this.room = room;
		this.layout = layout;
	}

	static boolean isSpecialGift(int count) {
		return Arrays.binarySearch(SPECIAL_COUNTS, count) >= 0;
	}

	final void playGift(int playType, int count, String url) {
		queue.add(new Object[] { playType, count, url });
		if (current == null)
			next();
	}

	private void next() {
		current = (Object[]) queue.poll();
		if (current != null)
			new Thread(this).start();
	}

	/** loads the frames of the current play off the main thread */
	@Override
	public final void run() {
		Object[] play = current;
		String url = (String) play[2];
		String path = AppConfig.giftCacheDir + url.hashCode();
		ArrayList frames = new ArrayList();
		if (MeshowUtils.downloadFile(url, path) == 0) {
			try {
				if (url.endsWith(".zip")) {
					ZipInputStream zip = new ZipInputStream(new FileInputStream(path));
					try {
						for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
							Bitmap frame = BitmapFactory.decodeStream(zip);
							if (frame != null)
								frames.add(frame);
						}
					} finally {
						zip.close();
					}
				} else {
					Bitmap bmp = BitmapFactory.decodeFile(path);
					if (bmp != null)
						frames.add(bmp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		obtainMessage(1, (Integer) play[0], 0, new Object[] { play, frames }).sendToTarget();
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 2) {
			// the play ended
			layout.removeView(shown);
			shown = null;
			current = null;
			next();
			return;
		}
		Object[] loaded = (Object[]) msg.obj;
		// released while loading
		if (loaded[0] != current)
			return;
		ArrayList frames = (ArrayList) loaded[1];
		if (frames.isEmpty()) {
			current = null;
			next();
			return;
		}
		shown = msg.arg1 == 3 ? heart((Bitmap) frames.get(0), (Integer) current[1]) : animation(frames);
		layout.addView(shown);
		sendEmptyMessageDelayed(2, SHOW_TIME);
	}

	private View animation(ArrayList frames) {
		AnimationDrawable anim = new AnimationDrawable();
		for (Object f : frames)
			anim.addFrame(new BitmapDrawable(room.getResources(), (Bitmap) f), 100);
		ImageView view = new ImageView(room);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(lp);
		view.setImageDrawable(anim);
		anim.start();
		return view;
	}

	/** the icon at count points (at most 40) of the heart curve, centred in the layout */
	private View heart(Bitmap icon, int count) {
		RelativeLayout box = new RelativeLayout(room);
		box.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		int n = Math.min(count, 40), size = (int) (20 * AppConfig.density);
		float scale = Math.min(layout.getWidth(), layout.getHeight()) / 40f;
		for (int i = 0; i < n; i++) {
			double t = 2 * Math.PI * i / n;
			double x = 16 * Math.pow(Math.sin(t), 3);
			double y = 13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t);
			ImageView view = new ImageView(room);
			view.setImageBitmap(icon);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
			lp.leftMargin = (int) (layout.getWidth() / 2 + x * scale - size / 2);
			lp.topMargin = (int) (layout.getHeight() / 2 - y * scale - size / 2);
			box.addView(view, lp);
		}
		return box;
	}

	final void release() {
		queue.clear();
		removeMessages(2);
		if (shown != null)
			layout.removeView(shown);
		shown = null;
		current = null;
	}
}
