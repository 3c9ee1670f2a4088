/*
 * Binds a flat list of room entries to a list view three to a row; each cell shows a poster, a
 * level icon, a name and an online count, and tapping a poster opens RoomLauncher with the room id
 * and the current user's details. getView reads six string fields per cell. For the poster it
 * either tries the caches at once (when idle or when add is off) or, while scrolling, hands the
 * lookup to loadPicTask; a miss goes to loadPic, which retries through PicManager while that
 * index's count in picLimits stays above zero. setPic draws a bitmap only if the poster's tag
 * still holds the same list index, and records the view and bitmap so recycle can release them.
 * picLimits, picList and bitmapList are indexed by list position and are rebuilt whenever the list
 * changes.
 */
package com.ralvifen.kk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.meshow.room.RoomLauncher;
import com.ralvifen.kk.KKlive;
import com.ralvifen.mala.R;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.manager.PicManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each list row shows three entries from the flat list, so row r covers list indexes 3r, 3r+1 and
 * 3r+2; the last row may hold one or two.
 */
public class KKliveCitemAdapter extends BaseAdapter{
	/**
	 * Used for inflating rows, loading resources and starting the room activity; click handlers
	 * cast it to KKlive, so it must be one.
	 */
	private Context context;	
	/**
	 * Shared by reference with the caller: addList appends to this same list, so it must be
	 * mutable.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Per list index, the poster view that last received a bitmap; read only by recycle.
	 */
	private List<ImageView> picList;	
	private List<Bitmap> bitmapList;
	/**
	 * Fixed to 1 in the constructor, selecting the "Big" cache key and picSize 3.
	 */
	private int picType;
	/**
	 * Together with maxPicSize it scales requested bitmap sizes by (picSize/maxPicSize)²; with 3
	 * and 3 the factor is 1.
	 */
	private int picSize;
	/**
	 * Prefix for every cache key, so the same url cached under another picType is looked up
	 * separately.
	 */
	private String picKey;
	private int maxPicSize;
	/**
	 * Remaining load attempts per list index; both loadPic's retry and every setPic call take one
	 * from it.
	 */
	private int[] picLimits;
	private int picLimit;
	private int width;
	private int height;
	private Drawable default_pic;
	/**
	 * When false, getView always takes the immediate cache path, even while scrolling.
	 */
	private Boolean add;
	/**
	 * Compared with 0 (the list view's idle state): nonzero sends poster lookups to a background
	 * task.
	 */
	private int scrollState;
	/**
	 * Level icons; level n maps to images[n - 1], so index 0 is level 1.
	 */
	private int[] images;
	
	
	/**
	 * pWidth is the full width to split into three cells; maxPicLimit is the attempt budget given
	 * to each entry. list must not be null, since its size is read here.
	 */
	public KKliveCitemAdapter(Context context, List<Map<String, Object>> list, int pWidth, int maxPicLimit){
		this.context = context;
		this.list = list;
		this.picLimit = maxPicLimit;
						
		// 30 pixels are kept for gaps; for pWidth 720 each cell is 230 wide and 230*3/4 = 172
		// high.
		width = (pWidth - 30) / 3;
		height = width * 3 / 4;
		
		// list must be assigned before these calls, because each sizes its array from list.size().
		setPicLimits(picLimit);
		setPicList();
				
		//图片索引
		setBitmapList();	
		
		//图片类型
		picType = 1;
		
		//图片索引key
		switch(picType){
			// Not reached while picType is fixed to 1; it would request bitmaps at 1/9 of the cell
			// size.
			case 0:
				picSize = 1;	
				picKey = "Little" + "KKliveCitem";
				break;
			case 1:
				picSize = 3;
				picKey = "Big" + "KKliveCitem";
				break;
		}
		
		//最大priSize
		maxPicSize = 3;
		
		add = true;
		scrollState = 0;
		// Placeholder shown on every poster until its real bitmap is set.
		default_pic = context.getResources().getDrawable(R.drawable.default_pic);
		
		images = new int[]{
				R.drawable.kk_room_lv1,
				R.drawable.kk_room_lv2,
				R.drawable.kk_room_lv3,
				R.drawable.kk_room_lv4,
				R.drawable.kk_room_lv5,
				R.drawable.kk_room_lv6,
				R.drawable.kk_room_lv7,
				R.drawable.kk_room_lv8,
				R.drawable.kk_room_lv9,
				R.drawable.kk_room_lv10,
				R.drawable.kk_room_lv11,
				R.drawable.kk_room_lv12,
				R.drawable.kk_room_lv13,
				R.drawable.kk_room_lv14,
				R.drawable.kk_room_lv15,
				R.drawable.kk_room_lv16,
				R.drawable.kk_room_lv17,
				R.drawable.kk_room_lv18,
				R.drawable.kk_room_lv19,
				R.drawable.kk_room_lv20,
				R.drawable.kk_room_lv21,
				R.drawable.kk_room_lv22,
				R.drawable.kk_room_lv23,
				R.drawable.kk_room_lv24,
				R.drawable.kk_room_lv25,
				R.drawable.kk_room_lv26,
				R.drawable.kk_room_lv27,
				R.drawable.kk_room_lv28,
				R.drawable.kk_room_lv29,
				R.drawable.kk_room_lv30,
				R.drawable.kk_room_lv31,
				R.drawable.kk_room_lv32,
				R.drawable.kk_room_lv33,
				R.drawable.kk_room_lv34,
				R.drawable.kk_room_lv35
				};		
	}
	
	/**
	 * Rounds up by adding 2 before the integer division, so a partial last row is still counted.
	 */
	@Override
	public int getCount() {
		// A last row with one or two entries counts too: 8 entries give 3 rows.
		return (list.size() + 2) / 3;
	}

	@Override
	public Object getItem(int position) {
		// Returns the first entry of the row, not a whole row.
		return list == null ? null : list.get(position * 3);
	}

	@Override
	public long getItemId(int position) {
		// All rows report the same id.
		return 0;
	}

	/**
	 * The row view is reused across positions, so every field, tag, background and listener is
	 * rewritten on each call.
	 */
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Holder is built once per inflated row and kept in its tag so later binds skip the view
		// lookups.
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mala_kklive_citem, null);
			holder.pic1 = (ImageView) convertView.findViewById(R.id.kklive_citem_pic1);
			holder.level1 = (ImageView) convertView.findViewById(R.id.kklive_citem_level1);
			holder.name1 = (TextView) convertView.findViewById(R.id.kklive_citem_name1);
			holder.online1 = (TextView) convertView.findViewById(R.id.kklive_citem_online1);
			
			holder.pic2 = (ImageView) convertView.findViewById(R.id.kklive_citem_pic2);
			holder.level2 = (ImageView) convertView.findViewById(R.id.kklive_citem_level2);
			holder.name2 = (TextView) convertView.findViewById(R.id.kklive_citem_name2);
			holder.online2 = (TextView) convertView.findViewById(R.id.kklive_citem_online2);
			
			holder.pic3 = (ImageView) convertView.findViewById(R.id.kklive_citem_pic3);
			holder.level3 = (ImageView) convertView.findViewById(R.id.kklive_citem_level3);
			holder.name3 = (TextView) convertView.findViewById(R.id.kklive_citem_name3);
			holder.online3 = (TextView) convertView.findViewById(R.id.kklive_citem_online3);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Offsets 0, 6 and 12: the start of each cell's six fields in datas.
		final int[] positions = new int[3];
		for(int i = 0; i < positions.length; i++)
			positions[i] = 6 * i;
		// 18 slots; each field must be a String or absent in the map, because every value is cast
		// to String.
		final String[] datas = new String[6 * positions.length];
		// The first cell reads the list directly: getCount's rounding means every row has at least
		// one entry at 3r.
		datas[positions[0] + 0] = (String) list.get(position * 3).get("roomId");
		datas[positions[0] + 1] = (String) list.get(position * 3).get("nickname");
		datas[positions[0] + 2] = (String) list.get(position * 3).get("onlineCount");
		datas[positions[0] + 3] = (String) list.get(position * 3).get("liveType");
		datas[positions[0] + 4] = (String) list.get(position * 3).get("actorLevel");
		datas[positions[0] + 5] = (String) list.get(position * 3).get("poster_path_128");
		
		// item() returns an empty map past the end, so a missing second or third cell gets null in
		// all six fields.
		datas[positions[1] + 0] = (String) item(position * 3 + 1).get("roomId");
		datas[positions[1] + 1] = (String) item(position * 3 + 1).get("nickname");
		datas[positions[1] + 2] = (String) item(position * 3 + 1).get("onlineCount");
		datas[positions[1] + 3] = (String) item(position * 3 + 1).get("liveType");
		datas[positions[1] + 4] = (String) item(position * 3 + 1).get("actorLevel");
		datas[positions[1] + 5] = (String) item(position * 3 + 1).get("poster_path_128");
		
		datas[positions[2] + 0] = (String) item(position * 3 + 2).get("roomId");
		datas[positions[2] + 1] = (String) item(position * 3 + 2).get("nickname");
		datas[positions[2] + 2] = (String) item(position * 3 + 2).get("onlineCount");
		datas[positions[2] + 3] = (String) item(position * 3 + 2).get("liveType");
		datas[positions[2] + 4] = (String) item(position * 3 + 2).get("actorLevel");
		datas[positions[2] + 5] = (String) item(position * 3 + 2).get("poster_path_128");
		// the cells past the list's end stay empty
		((View) holder.pic2.getParent()).setVisibility(position * 3 + 1 < list.size() ? View.VISIBLE : View.INVISIBLE);
		((View) holder.pic3.getParent()).setVisibility(position * 3 + 2 < list.size() ? View.VISIBLE : View.INVISIBLE);
		// Null names from empty cells clear any text left over from the view's previous position.
		holder.name1.setText(datas[positions[0] + 1]);
		holder.name2.setText(datas[positions[1] + 1]);
		holder.name3.setText(datas[positions[2] + 1]);
		// The count shows only when liveType parses to a positive number; a null or non-numeric
		// liveType throws NumberFormatException and clears the text.
		try{
			if(Integer.valueOf(datas[positions[0] + 3]) > 0)
				holder.online1.setText(datas[positions[0] + 2]);
			else
				holder.online1.setText(null);
		} catch(NumberFormatException e) {
				e.printStackTrace();
				holder.online1.setText(null);
		}
		try{
			if(Integer.valueOf(datas[positions[1] + 3]) > 0)
				holder.online2.setText(datas[positions[1] + 2]);
			else
				holder.online2.setText(null);
		} catch(NumberFormatException e) {
			e.printStackTrace();
			holder.online2.setText(null);	
		}
		try{
			if(Integer.valueOf(datas[positions[2] + 3]) > 0)
				holder.online3.setText(datas[positions[2] + 2]);
			else
				holder.online3.setText(null);
		}catch(NumberFormatException e) {
			e.printStackTrace();
			holder.online3.setText(null);
		}	
		
		/*-------------------------------  1  ---------------------------------*/		
		//设置holder
		holder.pic1.setTag(position * 3);	
		//设置pic
		holder.pic1.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		// The tag set just above holds this cell's list index; setPic compares against it so a
		// late load for a previous position of this reused view is dropped. Resetting the
		// background hides the old poster meanwhile.
		holder.pic1.setBackgroundDrawable(default_pic);	
		try{
			// Level n uses images[n - 1]; a level outside 1 to 35 shows no icon.
			holder.level1.setImageDrawable(context.getResources().getDrawable(images[Integer.valueOf(datas[positions[0] + 4]) - 1]));
		} catch(NumberFormatException e) {
			e.printStackTrace();
			holder.level1.setImageDrawable(null);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			holder.level1.setImageDrawable(null);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			holder.level1.setImageDrawable(null);
			
		}
		if(datas[positions[0] + 5] != null && !(datas[positions[0] + 5].equals(""))){
			final String url= datas[positions[0] + 5];
			// When idle or when add is off, the caches are tried on this thread and only a miss
			// goes to PicManager; while scrolling, the whole lookup runs in loadPicTask.
			if(scrollState == 0 || !add){
				//加载网络图片
				Bitmap bm = getPic(url);
				if(bm != null)
					setPic(bm, position * 3, holder, 1);
				else
					loadPic(url, position * 3, holder, 1);
			}else{
				//预加载图片
				loadPicTask task = new loadPicTask(url, position *3, holder, 1, width, height);
				task.execute();
			}
		}
		
		//点击事件
		holder.pic1.setOnClickListener(new View.OnClickListener() {
			// Each listener keeps this bind's datas, so a tap opens the room shown when the row
			// was last bound. The list view is disabled around startActivity.
			public void onClick(View v) {
				try{
					((KKlive)context).listView.setEnabled(false);
					
					Intent intent = new Intent(context, RoomLauncher.class);
					// A non-numeric or null roomId throws NumberFormatException, which is caught
					// below, so the tap starts nothing.
					intent.putExtra("roomId", Integer.valueOf(datas[positions[0]]));
					intent.putExtra("uid", Constants.myInfo.getUser_id());
					intent.putExtra("token", Constants.myInfo.getAccess_token());
					intent.putExtra("userName", Constants.myInfo.getNickname());
					intent.putExtra("sex", Constants.myInfo.getSex());
					((KKlive) context).startActivity(intent);
					
					((KKlive)context).listView.setEnabled(true);
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		/*-------------------------------  2  ---------------------------------*/	
		holder.pic2.setTag(position * 3 + 1);	
		// Same steps as the first cell, for list index 3r+1; the cell may be invisible, but its
		// views are still reset.
		holder.pic2.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		holder.pic2.setBackgroundDrawable(default_pic);
		try{
			holder.level2.setImageDrawable(context.getResources().getDrawable(images[Integer.valueOf(datas[positions[1] + 4]) - 1]));
		} catch(NumberFormatException e) {
			e.printStackTrace();
			holder.level2.setImageDrawable(null);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			holder.level2.setImageDrawable(null);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			holder.level2.setImageDrawable(null);			
		}
		if(datas[positions[1] + 5] != null && !(datas[positions[1] + 5].equals(""))){
			final String url = datas[positions[1] + 5];
			// If this cell lies past the list's end, its url is null and no load starts.
			if(scrollState == 0 || !add){
				Bitmap bm = getPic(url);
				if(bm != null)
					setPic(bm, position * 3 + 1, holder, 2);
				else{
					loadPic(url, position * 3 + 1, holder, 2);
				}
			}else{
				loadPicTask task = new loadPicTask(url, position * 3 + 1, holder, 2, width, height);
				task.execute();
			}
		}	
		
		//点击事件
		holder.pic2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					((KKlive)context).listView.setEnabled(false);
					
					Intent intent = new Intent(context, RoomLauncher.class);
					// The room id for list index 3r+1, parsed when tapped, not when bound.
					intent.putExtra("roomId", Integer.valueOf(datas[positions[1]]));
					intent.putExtra("uid", Constants.myInfo.getUser_id());
					intent.putExtra("token", Constants.myInfo.getAccess_token());
					intent.putExtra("userName", Constants.myInfo.getNickname());
					intent.putExtra("sex", Constants.myInfo.getSex());
					((KKlive)context).startActivity(intent);
					
					((KKlive)context).listView.setEnabled(true);
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		/*-------------------------------  3  ---------------------------------*/
		holder.pic3.setTag(position * 3 + 2);	
		// Same steps for list index 3r+2.
		holder.pic3.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		holder.pic3.setBackgroundDrawable(default_pic);
		try{
			holder.level3.setImageDrawable(context.getResources().getDrawable(images[Integer.valueOf(datas[positions[2] + 4]) - 1]));
		} catch(NumberFormatException e) {
			e.printStackTrace();
			holder.level3.setImageDrawable(null);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			holder.level3.setImageDrawable(null);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			holder.level3.setImageDrawable(null);			
		}
		if(datas[positions[2] + 5] != null && !(datas[positions[2] + 5].equals(""))){
			final String url = datas[positions[2] + 5];
			if(scrollState == 0 || !add){
				Bitmap bm = getPic(url);
				if(bm != null)
					setPic(bm, position * 3 + 2, holder, 3);
				else{
					loadPic(url, position * 3 + 2, holder, 3);
				}
			}else{
				// Runs getPic in the background, then on the main thread either sets the bitmap or
				// falls back to loadPic.
				loadPicTask task = new loadPicTask(url, position * 3 + 2, holder, 3, width, height);
				task.execute();
			}
		}	
		
		//点击事件
		holder.pic3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					((KKlive)context).listView.setEnabled(false);
					
					Intent intent = new Intent(context, RoomLauncher.class);
					// The room id for list index 3r+2.
					intent.putExtra("roomId", Integer.valueOf(datas[positions[2]]));
					intent.putExtra("uid", Constants.myInfo.getUser_id());
					intent.putExtra("token", Constants.myInfo.getAccess_token());
					intent.putExtra("userName", Constants.myInfo.getNickname());
					intent.putExtra("sex", Constants.myInfo.getSex());
					((KKlive)context).startActivity(intent);
					
					((KKlive)context).listView.setEnabled(true);
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});		
		return convertView;
	}
	
	// an entry, or an empty one past the list's end
	private Map<String, Object> item(int i){
		return i < list.size() ? list.get(i) : new HashMap<String, Object>();
	}
	
	//加载网络图片
	private void loadPic(final String url, final int position, final Holder holder, final int type){
		// With picSize 3 and maxPicSize 3, w and h equal the cell size, and the request below
		// divides by 3 once more, so a cell of 230x172 asks for 230x172.
		final int w = width * picSize / maxPicSize;
		final int h = height * picSize / maxPicSize;
		// The callback's mark is what setPic checks against the view's tag.
		PicManager.getInstance().setHttpBitMap(context, picKey, url, position, picSize * w / maxPicSize, picSize * h / maxPicSize, 1, new PicManager.ImageCallback() {
			public void imageLoaded(Bitmap bm, int mark) {
				if(bm != null){
					setPic(bm, mark, holder, type);
				} else if(--picLimits[position] > 0) {
					loadPic(url, position, holder, type);
				}
			}
		});
	}
	
	//读取图片内存
	private Bitmap getPic(String url){
		// Tries the memory cache, then the image cache, both keyed by picKey + url, and only then
		// loadBitmap; any of these may return null.
		Bitmap bm = null;
		bm = PicManager.getInstance().getBitmapFromMemCache(picKey + url);
		if(bm == null){
			bm = PicManager.getInstance().getBitmapToImageCache(picKey + url);
			if(bm == null)
				bm = PicManager.getInstance().loadBitmap(picKey, url, width * picSize * picSize / (maxPicSize * maxPicSize), height * picSize * picSize / (maxPicSize * maxPicSize));
		}
		return bm;
	}
	
	//设置图片
	private void setPic(Bitmap bm, int position, Holder holder, int type){
		// Charged on every call, including successful ones, so showing a poster also uses that
		// index's retry budget.
		picLimits[position]--;
		if(bm != null){
			int currentPosition = 0;
			switch(type){
				case 1:
					currentPosition = (Integer) holder.pic1.getTag();
					break;
		 		case 2:
		 			currentPosition = (Integer) holder.pic2.getTag();
					break;
		 		case 3:
		 			currentPosition = (Integer) holder.pic3.getTag();
					break;
			}
			// A mismatch means the view now shows a different list index, and the bitmap is
			// neither drawn nor recorded.
			if(position == currentPosition){
				switch(type){
					case 1:
						holder.pic1.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
						// The bitmap is cropped to the cell size and set as the background, the
						// same slot that holds default_pic.
						holder.pic1.setBackgroundDrawable(new BitmapDrawable(centerSquareScaleBitmap(bm, width, height)));
						picList.set(position, holder.pic1);
						break;
					case 2:
						holder.pic2.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
						holder.pic2.setBackgroundDrawable(new BitmapDrawable(centerSquareScaleBitmap(bm, width, height)));
						picList.set(position, holder.pic2);
						break;
					case 3:
						holder.pic3.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
						holder.pic3.setBackgroundDrawable(new BitmapDrawable(centerSquareScaleBitmap(bm, width, height)));
						picList.set(position, holder.pic3);
						break;
				}
				// Keeps the uncropped bitmap so recycle can release it.
				bitmapList.set(position, bm);
			}
		}
	}
	
	/**
	 * Scales the bitmap so it covers edgeLength by pEgeLength, then crops the centre. For an
	 * 800x600 source and a 230x172 target, it scales to 230x172 (600*230/800), then crops from
	 * x=0, y=0. A bitmap that is not larger than the target in both dimensions is returned as it
	 * is. Any failure returns null.
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength, int pEgeLength)
    {
        // Null input or a non-positive target size also returns null.
        if(null == bitmap || edgeLength <= 0 || pEgeLength <= 0)
        {
            return null;
        }

        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        if(widthOrg > edgeLength && heightOrg > pEgeLength)
        {
            //压缩到一个最小长度是edgeLength的bitmap
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int pLongerEdge = pEgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            // Compares aspect ratios by cross-multiplying: a wider source fixes the height and
            // scales the width. For 1000x500 into 230x172, 172000 > 115000, so it scales to
            // 344x172 and crops from x = (344-230)/2 = 57.
            int scaledWidth = widthOrg * pEgeLength > heightOrg * edgeLength ? widthOrg * pEgeLength / heightOrg : edgeLength;
            int scaledHeight = widthOrg * pEgeLength > heightOrg * edgeLength ? pEgeLength : heightOrg * edgeLength / widthOrg;
            Bitmap scaledBitmap;

            try{
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
            catch(Exception e){
                return null;
            }

            //从图中截取正中间的部分。
            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - pEgeLength) / 2;

            try{
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, pEgeLength);
                scaledBitmap.recycle();
            }
            catch(Exception e){
                return null;
            }
        }

        return result;
    }
	
	/**
	 * Views of one row, four per cell, found once at inflation and reused through the row's tag.
	 */
	private final class Holder{
		public ImageView pic1;
		public ImageView level1;
		public TextView name1;
		public TextView online1;
		
		public ImageView pic2;
		public ImageView level2;
		public TextView name2;
		public TextView online2;
		
		public ImageView pic3;
		public ImageView level3;
		public TextView name3;
		public TextView online3;
	}

	/**
	 * Appends, then rebuilds all three per-index arrays at the new size, so every entry's attempt
	 * count starts over and earlier stored views and bitmaps are dropped from them.
	 */
	public void addList(List<Map<String, Object>> pList){
		list.addAll(pList);
		
		setPicLimits(picLimit);
		setPicList();
		
		setBitmapList();
	}
	
	public List<Map<String, Object>> getList(){
		return list;
	}
	
	/**
	 * Takes the given list by reference and resizes the per-index arrays to it; later addList
	 * calls append to the caller's list.
	 */
	public void setList(List<Map<String, Object>> pList){
		list = pList;	
		
		setPicLimits(picLimit);
		setPicList();
		
		//更新索引图片
		setBitmapList();
	}
	
	public boolean getAdd(){
		return add;
	}
	
	/**
	 * Read by getView on each bind; a change affects only rows bound afterwards.
	 */
	public void setAdd(boolean pAdd){
		add = pAdd;
	}
	
	public int getScrollState(){
		return scrollState;
	}
	
	/**
	 * Set from the list view's scroll state; 0 is treated as idle.
	 */
	public void setScrollState(int state){
		scrollState = state;
	}

	/*设置图片请求限制次数*/
	public void setPicLimits(int maxPicLimit){
		// Gives each list index the same fresh budget; called with picLimit, the value given to
		// the constructor.
		picLimits = new int[list.size()];
		for(int i = 0; i < picLimits.length; i++){
			picLimits[i] = maxPicLimit;
		}
	}
	
	public void setPicList(){
		picList = new ArrayList<ImageView>();
		for(int i = 0; i < list.size(); i++)
			picList.add(null);
	}
	
	public void setBitmapList(){
		bitmapList = new ArrayList<Bitmap>();
		for(int i = 0; i < list.size(); i++)
			bitmapList.add(null);
	}
	
	// 回收ImageView索引图片资源(供调用时使用)
	public void recycle(){
		// Loops over list.size(), so it relies on picList and bitmapList still matching the list's
		// size, which the set methods ensure. Clears each stored view's image and recycles each
		// stored bitmap not already recycled.
		for(int i = 0; i < list.size(); i++){
			if(picList.get(i) != null)
				picList.get(i).setImageBitmap(null);
			if(bitmapList.get(i) != null && !bitmapList.get(i).isRecycled())
				bitmapList.get(i).recycle();
		}
	}
	
	/**
	 * Runs getPic off the main thread during scrolling; the dimension arguments are not kept.
	 */
	private class loadPicTask extends AsyncTask<Integer, Integer, String>{
		private String url;
		private int position;
		private Holder holder;
		private int type;
		private Bitmap bm;
		
		public loadPicTask(String pUrl, int pPosition, Holder pHolder, int pType, int pWidth, int pHeigth){
			url = pUrl;
			position = pPosition;
			holder = pHolder;
			type = pType;
			bm = null;
		}
		
		/**
		 * Only the lookup happens here; views are touched in onPostExecute, on the main thread.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			//加载网络图片
			bm = getPic(url);
			return null;
		}
		
		/**
		 * A miss falls back to loadPic, which starts the retry cycle for this index.
		 */
		protected void onPostExecute(String result){
			if(bm != null)
				setPic(bm, position, holder, type);
			else
				loadPic(url, position, holder, type);
		}
	}
}
