/*
 * One win announcement, painted into a bitmap and drawn as a textured quad. buildText measures
 * each piece of text, sizes a power-of-two bitmap to fit, and paints the pieces left to right.
 * loadTexture turns that bitmap into vertex, texture-coordinate and index buffers plus a texture
 * on the drawing GL. draw rebuilds the texture after invalidateTexture, and release hands it to
 * the base class's deferred delete queue. One lock keeps draw and release from overlapping.
 */
package com.galmeto.meshow.room.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class VipMarqueeItem extends MarqueeItem {

	private int vipLevel;
	private String userName;
	private String prizeName;
	private int prizeCount;
	private boolean isVip;
	private long money;
	private int rank;
	private long timeMillis;

	private final int textColor;
	/**
	 * Shared by every item: names, prize and numbers use it, while the fixed phrases use
	 * textColor.
	 */
	private static final int highlightColor;

	/**
	 * Fixed-phrase widths are measured once, by the first item, and shared by all later items. A
	 * phrase that measures 0 is measured again each time.
	 */
	private static float timesPrizeWidth;
	private static float moneyWidth;
	private static float getMonWidth;
	private static float congratulationsWidth;
	private static float congratulationsGetWidth;
	
	private int textureId;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private FloatBuffer texCoordBuffer;
    private Bitmap wrapBitmap;
    
    private float totalWidth;
    private int bitmapWidth;
    private int bitmapHeight;
    private Object lock = new Object();
    /**
     * True once loadTexture has made a texture; invalidateTexture clears it so the next draw
     * deletes the texture and makes it again.
     */
    private boolean textureDirty;
    /**
     * Set when loading throws; from then on draw skips this item.
     */
    private boolean loadFailed;
    /** the GL the texture was made on */
    private GL10 textureGl;
	
	public VipMarqueeItem(Context ctx, boolean isVIP, long time, int vipLevel, String userName, String prizeName, int prizeCount, int rank, long money) {
		// The base flag is the inverse of isVIP, so the blur glow goes on items that are not VIP,
		// while the backdrop in buildText goes on VIP ones.
		super(ctx, !isVIP);
		this.timeMillis = time;
		this.vipLevel = vipLevel;
		this.userName = userName;
		// The surrounding double quotes count in its measured width.
		this.prizeName = "\"" + prizeName + "\"";
		this.prizeCount = prizeCount;
		this.rank = rank;
		this.money = money;
		this.isVip = isVIP;
		
		if (isVIP) {
			textColor = Color.parseColor("#B0B0B0");
		} else {
			textColor = Color.parseColor("#0B2E00");
		}
        
		buildText();
	}
	
	private void buildText() {
		float timeWidth = 0;
		float vipIconWidth = 0;
		float userNameWidth = 0;
		float prizeNameWidth = 0;
		float prizeCountWidth = 0;
		float moneyValueWidth = 0;
		
		String timeStr = null;
		
		//时间
        if (timeMillis > 0) {
        	timeStr = formatTime(timeMillis) + " ";
        	timeWidth = paint.measureText(timeStr);
        }
        
        //恭喜
        if (congratulationsWidth <= 0) {
        	congratulationsWidth = paint.measureText(context.getString(R.string.kk_congratulations));
        }
        
        //vip icon
        Bitmap vipIconBitmap = null;
        // Only the two listed levels get an icon; any other level adds no width.
        if (vipLevel > 0) {
        	switch (vipLevel) {
	        	case 100001:
	        		vipIconBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.kk_senior_vip_icon)).getBitmap();
	        		break;
	        	case 100002:
	        		vipIconBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.kk_common_vip_icon)).getBitmap();
	        		break;
        	}
        	if (vipIconBitmap != null) {
	        	vipIconWidth = vipIconBitmap.getWidth();
        	}
        }
        
        //昵称
        if (userName != null) {
        	userNameWidth = paint.measureText(userName);
        }
        
        if (congratulationsGetWidth <= 0) {
        	congratulationsGetWidth = paint.measureText(context.getString(R.string.kk_congratulations_get));
        }
        
        //礼物名字
        if (prizeName != null) {
        	prizeNameWidth = paint.measureText(prizeName);
        }
        
        //数量
        prizeCountWidth = paint.measureText(prizeCount + "");
        
        if (timesPrizeWidth <= 0) {
        	timesPrizeWidth = paint.measureText(context.getString(R.string.kk_times_prize));
        }
        
        //mon
        if (getMonWidth <= 0) {
        	getMonWidth = paint.measureText(context.getString(R.string.kk_get_mon));
        }
        
        //mon value;
        moneyValueWidth = paint.measureText(money + "");
        
        //mon end
        if (moneyWidth <= 0) {
        	moneyWidth = paint.measureText(context.getString(R.string.kk_money));
        }

        // The painting below advances x by exactly these widths, so the content ends at
        // totalWidth.
        totalWidth = congratulationsWidth + timeWidth + vipIconWidth + userNameWidth + congratulationsGetWidth + prizeNameWidth + prizeCountWidth + timesPrizeWidth + getMonWidth + moneyValueWidth + moneyWidth;
        
        // Example: a 700.6 px line truncates to 700 and gets a 1024 px wide bitmap, and the unused
        // right part stays transparent.
        bitmapWidth = nextPowerOfTwo((int) totalWidth);
        bitmapHeight = nextPowerOfTwo((int) MarqueeView.ITEM_HEIGHT);
        
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        
        if (isVip) {
        	c.drawColor(Color.parseColor("#80000000"));
        }
        
        float x = 0;
        // A single baseline 20 density units from the top; getBitmapTop places the icon
        // separately.
        int y = (int) (20 * AppConfig.density);
        
        //时间
        if (timeWidth > 0) {
        	paint.setColor(textColor);
        	c.drawText(timeStr, x, y, paint);
        	x += timeWidth;
        }
        
        if (congratulationsWidth > 0) {
        	paint.setColor(textColor);
        	c.drawText(context.getString(R.string.kk_congratulations), x, y, paint);
        	x += congratulationsWidth;
        }
        
        if (vipIconWidth > 0) {
	        if (vipIconBitmap != null) {
	        	c.drawBitmap(vipIconBitmap, x, getBitmapTop(vipIconBitmap), paint);
	        }
	        x += vipIconWidth;
        }
        
        if (userNameWidth > 0) {
	        paint.setColor(highlightColor);
	        c.drawText(userName, x, y, paint);
	        x += userNameWidth;
        }
        
        if (congratulationsGetWidth > 0) {
        	paint.setColor(textColor);
        	c.drawText(context.getString(R.string.kk_congratulations_get), x, y, paint);
        	x += congratulationsGetWidth;
        }
        
        if (prizeNameWidth > 0) {
	        paint.setColor(highlightColor);
	        c.drawText(prizeName, x, y, paint);
	        x += prizeNameWidth;
        }
        
        if (prizeCountWidth > 0) {
	        paint.setColor(highlightColor);
	        c.drawText(prizeCount + "", x, y, paint);
	        x += prizeCountWidth;
        }
        
        if (timesPrizeWidth > 0) {
	        paint.setColor(textColor);
	        c.drawText(context.getString(R.string.kk_times_prize), x, y, paint);
	        x += timesPrizeWidth;
        }
        
        if (getMonWidth > 0) {
	        paint.setColor(textColor);
	        c.drawText(context.getString(R.string.kk_get_mon), x, y, paint);
	        x += getMonWidth;
        }
        
        if (moneyValueWidth > 0) {
	        paint.setColor(highlightColor);
	        c.drawText(money + "", x, y, paint);
	        x += moneyValueWidth;
        }
        
        if (moneyWidth > 0) {
	        paint.setColor(textColor);
	        c.drawText(context.getString(R.string.kk_money), x, y, paint);
	        x += moneyWidth;
        }
        
        // Kept until uploadTexture recycles it; loadTexture repaints it when it is found null or
        // recycled.
        wrapBitmap = bitmap;
	}
	
	static {
		highlightColor = Color.parseColor("#D61751");
	}

	@Override
	protected final void draw(GL10 gl) {
		synchronized (lock) {
			// Frees textures released earlier on this GL before this item's own texture is
			// handled.
			deletePendingTextures(gl);
			if (!loadFailed) {
				if (!textureDirty && textureId > 0) {
					gl.glDeleteTextures(1, new int[] { textureId }, 0);
					textureId = 0;
				}
				if (textureId == 0) {
					// Runs with the lock held on the GL thread, which uploadTexture needs.
					loadTexture(gl);
				}
		        gl.glEnable (GL10.GL_TEXTURE_2D); 
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		
		        // Point to our buffers
		        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		        // Point to our vertex buffer
		        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		
		
		        // Draw 
		        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6,
		                GL10.GL_UNSIGNED_SHORT, indexBuffer);
		        
		        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
		}
	}

	@Override
	protected final void loadTexture(GL10 gl) {
		if (textureId == 0) {
			// uploadTexture recycles the bitmap, so every load after the first repaints it from
			// the fields.
			if (wrapBitmap == null || wrapBitmap.isRecycled()) {
				buildText();
			}
			try {
		        // The quad starts at width, the start the renderer assigned; a later setWidth
		        // takes effect only on the next load.
		        vertexBuffer = createQuadVertices(getContentWidth(), MarqueeView.ITEM_HEIGHT, width);
		        indexBuffer = createIndexBuffer();
				// Maps only the painted part of the bitmap: totalWidth 700 in a 1024 px bitmap
				// gives maxX ≈ 0.68. Bottom vertices take maxY and top vertices take 0, so the
				// bitmap's top row shows at the top.
				float maxX = totalWidth / bitmapWidth;
		        float maxY = MarqueeView.ITEM_HEIGHT / bitmapHeight;
		        float[] texCoords =  {
		        		0, 		maxY, 
		        		maxX, 	maxY,
		        		0, 		0, 
		        		maxX, 	0,
		        };
		        texCoordBuffer = toFloatBuffer(texCoords);
				textureId = uploadTexture(wrapBitmap);
				// Remembered so release can queue the id on the GL that made it.
				textureGl = gl;
				textureDirty = true;
			} catch (Exception e) {
				// Any exception marks the item failed for good, so draw never tries to load it
				// again.
				textureDirty = false;
				loadFailed = true;
			}
		}
	}

	@Override
	protected final float getContentWidth() {
		return totalWidth;
	}

	@Override
	public final String toString() {
		return "vip:" + vipLevel + " " + userName + " win " + prizeName + prizeCount + "  " + rank + " and obtain " + money + ",   " + time;
	}

	@Override
	public final boolean equals(Object o) {
		boolean ret = false;
		// userName and prizeName must be non-null on the other item, or the items never compare
		// equal.
		if (o != null && o instanceof VipMarqueeItem) {
			VipMarqueeItem item = (VipMarqueeItem) o;
			if (item.timeMillis == this.timeMillis && item.vipLevel == this.vipLevel && (item.userName != null && item.userName.equals(this.userName)) 
					&& (item.prizeName != null && item.prizeName.equals(this.prizeName)) && item.prizeCount == this.prizeCount
					&& item.rank == this.rank && item.money == this.money) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	protected final void release() {
		synchronized (lock) {
	        if (wrapBitmap != null && !wrapBitmap.isRecycled()) {
	        	wrapBitmap.recycle();
	        }
	        wrapBitmap = null;
	        
	        if (vertexBuffer != null) {
	        	// clear only resets position and limit; any later load builds new buffers.
	        	vertexBuffer.clear();
	        }
	        if (texCoordBuffer != null) {
	        	texCoordBuffer.clear();
	        }
	        if (indexBuffer != null) {
	        	indexBuffer.clear();
	        }
	        if (textureId > 0) {
	        	// Deletion waits for a draw on textureGl, because release also runs from clear,
	        	// outside any draw.
	        	deleteLater(textureGl, textureId);
	        }
	        
	        textureId = 0;
		}
	}

	@Override
	protected final void invalidateTexture() {
		// Not under the lock; draw reads the flag on its next frame.
		textureDirty = false;
	}
}
