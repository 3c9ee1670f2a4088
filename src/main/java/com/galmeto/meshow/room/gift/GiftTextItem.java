/*
 * Renders one gift announcement as a horizontal strip for the marquee, painted left to right into
 * one bitmap: an optional time, an optional VIP icon, the sender, recipient, gift name, count,
 * remark, comment and a thumbnail. buildBitmap measures and paints the strip. loadTexture turns it
 * into vertex, texture-coordinate and index buffers plus an OpenGL texture. draw runs on the GL
 * thread and uploads again whenever the texture was invalidated. BitmapLoadTask shares the
 * bitmaps, buffers and textureId to rebuild the strip once a missing thumbnail arrives, and lock
 * guards that exchange.
 */
package com.galmeto.meshow.room.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.galmeto.meshow.R;
import com.galmeto.meshow.AppConfig;

import java.io.File;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class GiftTextItem extends MarqueeItem {
	
	private long giftId;
	private int vipType;
	private String nickName;
	private String targetName;
	private String giftName;
	private int count;
	private String remark;
	private String comment;
	private String thumbUrl;
	/**
	 * Package-visible so BitmapLoadTask can store the downloaded thumbnail. buildBitmap reads it
	 * to size and place the last segment.
	 */
	Bitmap thumbBitmap;
	
	/**
	 * Total strip width in pixels: the sum of the widths of every segment that is present, as set
	 * by buildBitmap.
	 */
	private float width2;
	
	//gl
	int textureId;
	private int textureWidth;
	private int textureHeight;
	FloatBuffer vertexBuffer;
	
	FloatBuffer texCoordBuffer;
	ShortBuffer indexBuffer;
	Bitmap wrapBitmap;
		
	/**
	 * Once a failed loadTexture sets this, draw returns early on every later frame and the item
	 * draws nothing.
	 */
	private boolean loadFailed;
	/**
	 * invalidateTexture clears this when the surface changes or pauses. draw then deletes the
	 * stale texture id and uploads the texture again.
	 */
	private boolean textureReady;
	/** the GL the texture was made on */
	private GL10 textureGl;
	
	private static final int COLOR_RED = Color.parseColor("#D61751");
	private static final int COLOR_GRAY = Color.parseColor("#B0B0B0");
	
	/**
	 * Shared with BitmapLoadTask so that a bitmap swap cannot overlap a draw, a release or a width
	 * read.
	 */
	Object lock = new Object();
		
	public GiftTextItem(Context context, long giftId, int vipType, String nickName, String targetName, 
			String giftName, int count, String remark, String comment, String thumbUrl) {
		super(context, false);
		this.giftId = giftId;
		this.vipType = vipType;
		this.nickName = nickName;
		this.targetName = targetName;
		this.giftName = giftName;
		this.count = count;
		this.remark = remark;
		this.comment = comment;
		this.thumbUrl = thumbUrl;
		this.buildBitmap();
	}

	@Override
	protected final void draw(GL10 gl) {
		synchronized (lock) {
			deletePendingTextures(gl);
			if (loadFailed) {
				return;
			}
			
			//无效但未清理
			if (!textureReady && textureId > 0) {
				gl.glDeleteTextures(1, new int[] { this.textureId }, 0);
				this.textureId = 0;
			}
			
			//未创建
			if (textureId == 0) {
				this.loadTexture(gl);
			}
			
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
	        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT, this.indexBuffer);
	        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	@Override
	protected final void loadTexture(GL10 gl) {
		// A textureId of 0 means no texture exists. Because this returns early otherwise, draw and
		// BitmapLoadTask set textureId to 0 before a new upload can happen.
		if (textureId != 0) {
			return;
		}
		
		// release recycles the bitmap and nulls it, so a reload after release first rebuilds it
		// from the item's fields.
		if (wrapBitmap == null || wrapBitmap.isRecycled()) {
			buildBitmap();
		}
		
		try {
			this.vertexBuffer = createQuadVertices((width2), MarqueeView.ITEM_HEIGHT, (width));
			this.indexBuffer = createIndexBuffer();
			// Texture coordinates select only the painted part of the larger texture. For example,
			// a 300-pixel strip on a 512-pixel-wide texture gives s = 300/512 ≈ 0.59, and the same
			// ratio is taken vertically with ITEM_HEIGHT.
			float rightTop2 = width2 / textureWidth;
			float rightBottom2 = MarqueeView.ITEM_HEIGHT / textureHeight;
			this.texCoordBuffer = toFloatBuffer(new float[] {
					0.0f, rightBottom2, rightTop2, rightBottom2, 0.0f,
					0.0f, rightTop2, 0.0f });
			this.textureId = uploadTexture(this.wrapBitmap);
			// The GL instance is kept so release can pass it to deleteLater along with the texture
			// id.
			this.textureGl = gl;
			textureReady = true;
		} catch (Exception e) {
			// Any exception marks the item as failed for good, and draw stops drawing it.
			textureReady = false;
			loadFailed = true;
		}
	}
	
	final void buildBitmap() {
		// Each segment's width is measured first and added to rightTop2, so the bitmap can be
		// sized before painting. The locals left, ls, nickNameWidth, differentWidth, scale, top,
		// width, height and oneWidth each hold one segment's width, or zero when it is absent.
		// Later the same value decides whether the segment is drawn and advances lastY.
		float rightTop2 = 0.0f;
		String day = null;
		float left = 0.0f;
		// Only a positive giftId produces the leading grey segment, built from formatTime(giftId).
		if(giftId > 0l) {
			day = formatTime(giftId) + " ";
			left = paint.measureText(day);
			rightTop2 = rightTop2 + left;
		}

		Bitmap bitmap = null;
		float ls = 0;
		try {						
			if (vipType > 0) {
				// Only these two values map to an icon. Any other positive vipType leaves the icon
				// out and adds no width.
				switch (vipType) {
				case 100001:
					bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.kk_senior_vip_icon)).getBitmap();
					break;
				case 100002:
					bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.kk_common_vip_icon)).getBitmap();
					break;
				default:
					bitmap = null;
				}
				if (bitmap != null) {
					ls = bitmap.getWidth();
					rightTop2 = rightTop2 + ls;
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		float lastY = 0.0f;
		float nickNameWidth = 0.0f;
		float differentWidth = 0.0f;
		if (nickName != null) {
			nickNameWidth = paint.measureText(nickName);
			rightTop2 = rightTop2 + nickNameWidth;
		}
		if (targetName != null) {
			differentWidth = paint.measureText(targetName);
			rightTop2 = rightTop2 + differentWidth;
		}

		float scale = 0.0f;
		if (giftName != null) {
			scale = paint.measureText(giftName);
			rightTop2 = rightTop2 + scale;
		}

		float top = 0.0f;
		if (count > 0) {
			// The count appears only when it is positive, as plain digits.
			top = paint.measureText("" + count);
			rightTop2 = rightTop2 + top;
		}

		float width = 0.0f;
		if (remark != null) {
			width = paint.measureText(remark);
			rightTop2 = rightTop2 + width;
		}

		float height = 0.0f;
		if (comment != null) {
			height = paint.measureText(comment);
			rightTop2 = rightTop2 + height;
		}

		float oneWidth = 0.0f;
		// The thumbnail is cached under giftCacheDir in a file named by the URL's hashCode. A
		// cached file is decoded now. Otherwise a BitmapLoadTask downloads it to that same path
		// and calls buildBitmap again, so the first strip has no thumbnail.
		if (!TextUtils.isEmpty(thumbUrl)) {
			File giftFolder = new File(AppConfig.giftCacheDir);
			File file = new File(giftFolder, "" + this.thumbUrl.hashCode());
			if (file.exists()) {
				try {
					this.thumbBitmap = scaleBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				if (thumbBitmap != null) {
					oneWidth = thumbBitmap.getWidth();
					rightTop2 = rightTop2 + oneWidth;
				}
			} else {
				new Thread(new BitmapLoadTask(this, thumbUrl, file.getAbsolutePath())).start();
			}
		}

		this.width2 = rightTop2;
		// Both texture sides go through nextPowerOfTwo. Painting starts at x = 0, and
		// loadTexture's coordinates use only the width2 by ITEM_HEIGHT region.
		this.textureWidth = nextPowerOfTwo((int) width2);
		this.textureHeight = nextPowerOfTwo((int) MarqueeView.ITEM_HEIGHT);

		String s2 = "init wrapBitmap = " + textureWidth + " x " + textureHeight;
		Bitmap wrapBitmap = Bitmap.createBitmap(textureWidth, this.textureHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(wrapBitmap);
		canvas.drawColor(Color.parseColor("#80000000")); // semi-transparent background
		// All text shares one baseline, 20 density-scaled pixels from the top.
		int l = (int) (20 * AppConfig.density);
		if (left > 0) {
			paint.setColor(COLOR_GRAY);
			canvas.drawText(day, 0, l, paint);
			lastY = 0 + left;
		}
		if (ls > 0.0f) {
			canvas.drawBitmap(bitmap, lastY, getBitmapTop(bitmap), paint);
			lastY = lastY + ls;
		}

		if (nickNameWidth > 0.0f) {
			paint.setColor(COLOR_RED);
			canvas.drawText(nickName, lastY, l, paint);
			lastY = lastY + nickNameWidth;
		}
		if (differentWidth > 0.0f) {
			paint.setColor(COLOR_GRAY);
			canvas.drawText(targetName, lastY, l, paint);
			lastY = lastY + differentWidth;
		}

		if (scale > 0.0f) {
			paint.setColor(COLOR_RED);
			canvas.drawText(giftName, lastY, l, paint);
			lastY = lastY + scale;
		}

		if (top > 0.0f) {
			paint.setColor(COLOR_GRAY);
			canvas.drawText("" + count, lastY, l, paint);
			lastY = lastY + top;
		}

		if (width > 0.0f) {
			paint.setColor(COLOR_GRAY);
			canvas.drawText(remark, lastY, l, paint);
			lastY = lastY + width;
		}

		if (height > 0.0f) {
			paint.setColor(COLOR_RED);
			canvas.drawText(comment, lastY, l, paint);
			lastY = lastY + height;
		}
		// The thumbnail is drawn last, at the x position reached after all the text segments.
		if (thumbBitmap != null) {
			float iconTop = getBitmapTop(thumbBitmap);
			canvas.drawBitmap(thumbBitmap, lastY, iconTop, paint);
		}

		this.wrapBitmap = wrapBitmap;
	}

	@Override
	protected final float getContentWidth() {
		// Read under the lock because BitmapLoadTask changes width2 when the thumbnail arrives.
		// The renderer turns this width into its scroll end.
		synchronized(lock) {
			return width2;
		}
	}

	
	@Override
	public final String toString() {
		return nickName + targetName + giftName + count + remark + comment + "," + time;
	}

	/**
	 * A null string field on the other item makes the result false, unless the item is compared
	 * with itself.
	 */
	@Override
	public final boolean equals(Object object) {
		boolean isEquals = object == this;
		if (!isEquals && object != null && object instanceof GiftTextItem) {
			GiftTextItem giftItem = (GiftTextItem) object;
			isEquals = (giftItem.giftId == this.giftId) && giftItem.vipType == this.vipType
					&& giftItem.nickName != null && giftItem.nickName.equals(this.nickName) && giftItem.targetName != null
					&& giftItem.targetName.equals(this.targetName) && giftItem.giftName != null && giftItem.giftName.equals(this.giftName)
					&& giftItem.count == count && giftItem.remark != null && giftItem.remark.equals(this.remark)
					&& giftItem.comment != null && giftItem.comment.equals(this.comment) && giftItem.thumbUrl != null && giftItem.thumbUrl.equals(this.thumbUrl);
		}
		return isEquals;
	}
	
	@Override
	protected final void release() {
		// Recycles both bitmaps and clears the buffers. The texture is not deleted here; it goes
		// to deleteLater with the GL it was made on, because MarqueeRenderer.clear can call this
		// from outside the renderer thread.
		synchronized(lock) {
			if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
				thumbBitmap.recycle();
			}
			this.thumbBitmap = null;
			if(wrapBitmap != null && !wrapBitmap.isRecycled()) {
				wrapBitmap.recycle();
			}
			this.wrapBitmap = null;
			
			if (vertexBuffer != null) {
				this.vertexBuffer.clear();
			}
			
			if (texCoordBuffer != null) {
				this.texCoordBuffer.clear();
			}
			
			if (indexBuffer != null) {
				this.indexBuffer.clear();
			}
			
			if (textureId > 0) {
				deleteLater(textureGl, textureId);
			}
			textureId = 0;
		}
	}

	@Override
	protected final void invalidateTexture() {
		// Only flags the texture. The delete and the new upload wait for the next draw on the GL
		// thread.
		textureReady = false;
	}
}
