/*
 * Grid adapter for a user's cards or props, held as CardItem objects. Each cell shows an icon from
 * the local picture cache or a luckyId number, a status badge, and text with the remaining or
 * start time and any price. Icons missing from the cache are queued with DownloadManager under a
 * path built from the URL hash. updateStatusByFid and updateStatusByGid mark which item is in use
 * when errno is 0. Both close the progress dialog, which other classes in the package can reach.
 */
package com.galmeto.meshow.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.model.CardItem;
import com.galmeto.meshow.transfer.DownloadManager;
import com.galmeto.meshow.transfer.DownloadTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PropsAdapter extends BaseAdapter {

	int userId;
	/**
	 * One listener instance serves every icon view; getView stores the row's CardItem in the
	 * icon's tag.
	 */
	private View.OnClickListener clickListener = new DefaultCardClickListener(this);
	private List items;
	/**
	 * Kept equal to items.size() by setItems and addItems and returned by getCount.
	 */
	private int count;
	ProgressDialog progressDialog;
	Context context;
	private final static String TAG = PropsAdapter.class.getSimpleName();
	public PropsAdapter(Context ctx,int userId) {
		context = ctx;
		this.items = new ArrayList();
		this.userId = userId;
		progressDialog = new ProgressDialog(context);
	}

	public final void setItems(List items) {
		// A null or empty list is ignored, so this method cannot empty the adapter; otherwise the
		// given list becomes the adapter's list without being copied.
		if (items == null || items.size() == 0)
			return;
		if(this.items.size() > 0)
		{
			this.items.clear();
		}
		this.items = items;
		
		count = this.items.size();
		notifyDataSetChanged();
	}

	/**
	 * 添加新数据
	 */
	public final void addItems(List items) {
		if (items == null || items.size() == 0)
			return;
		this.items.addAll(items);
		count = this.items.size();
		notifyDataSetChanged();
	}
	
	/**
	 * 更新卡片状态
	 */
	public final void updateStatusByFid(int fid, int errno) {
		// With errno 0, each item with a positive luckyId gets status 1 if it matches fid and 2 if
		// not, while other items keep their status. Example: fid 8888 over items with luckyId 8888
		// and 6666 gives statuses 1 and 2.
		if(errno  == 0){
			for(int i = 0 ; i < items.size(); i++){
				if(((CardItem)(items.get(i))).luckyId > 0){
					if(fid == ((CardItem)(items.get(i))).luckyId){
						((CardItem)items.get(i)).status = 1;
					}else{
						((CardItem)items.get(i)).status = 2;
					}
				}
			}
			notifyDataSetChanged();
		}
		if(progressDialog.isShowing())
			progressDialog.dismiss();		
	}

	public final void updateStatusByGid(int gid, int errno) {
		// Same rule as updateStatusByFid, comparing propId with gid; a non-zero errno changes
		// nothing but still closes the dialog.
		if(errno == 0){
			for(int i = 0 ; i < items.size(); i++){
				if(((CardItem)(items.get(i))).propId > 0){
					if(gid == ((CardItem)(items.get(i))).propId){
						((CardItem)items.get(i)).status = 1;
					}else{
						((CardItem)items.get(i)).status = 2;
					}
				}
			}
			notifyDataSetChanged();
		}
		if(progressDialog.isShowing())
			progressDialog.dismiss();		
	}

	@Override
	public int getCount() {
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override 
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemType = getItemViewType(position);
		String typeMessage = "getView"+position+" ==>itemType="+itemType;
		CardViewHolder viewHolder;
		// A recycled view without the pro_content child does not have this row layout, so a fresh
		// row is inflated.
		if (convertView == null || convertView.findViewById(R.id.pro_content) == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kk_name_card_props_item, null);
			viewHolder = new CardViewHolder(this);
			viewHolder.iconView = (ImageView)convertView.findViewById(R.id.pro_content);
			viewHolder.iconView.setOnClickListener(clickListener);
			viewHolder.statusIcon = (ImageView)convertView.findViewById(R.id.pro_useless);
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.pro_text);
			viewHolder.valueText = (TextView)convertView.findViewById(R.id.lucky_id);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (CardViewHolder) convertView.getTag();
		}
		       
		CardItem item = (CardItem) items.get(position);
		// A null entry leaves the recycled view showing its previous contents.
		if (item == null) {
			return convertView;
		}
		viewHolder.iconView.setTag(item);
		if(!TextUtils.isEmpty(item.iconUrl)){
			viewHolder.valueText.setVisibility(View.INVISIBLE);
			// The cache file name is the URL's String.hashCode, so the same URL always maps to the
			// same file.
			String path = AppConfig.pictureCacheDir+(item.iconUrl.hashCode());
			String pathMessage = "prop path = "+path;
			File file = new File(path);
			if(file.exists()){
				viewHolder.iconView.setImageURI(Uri.parse(path));
			}else{
				// When the file is missing, a download is queued and the icon is cleared in this
				// pass.
				viewHolder.iconView.setImageDrawable(null);
				DownloadTask task = new DownloadTask(item.iconUrl, path);
				DownloadManager.getInstance().addTask(task);
			}
		}
		else{
			// With no icon URL, the luckyId number stands in for the icon when it is positive.
			viewHolder.iconView.setImageDrawable(null);
			if(item.luckyId>0){
				viewHolder.valueText.setVisibility(View.VISIBLE);
				viewHolder.valueText.setText(String.valueOf(item.luckyId));
			}
			else
				viewHolder.valueText.setVisibility(View.INVISIBLE);
		}
					
		
		String timeMessage = position+",left time=="+item.leftTime;
		// leftTime 0 shows the used-up badge before status is checked; status 1 shows an in-use
		// badge, the lucky one if luckyId is positive and the car one if not.
		if(item.leftTime == 0){
			viewHolder.statusIcon.setVisibility(View.VISIBLE);
			viewHolder.statusIcon.setImageResource(R.drawable.kk_name_card_useless);
		}else if(item.status == 1){
			viewHolder.statusIcon.setVisibility(View.VISIBLE);	
			if(item.luckyId > 0){
				viewHolder.statusIcon.setImageResource(R.drawable.kk_name_card_luck_in);
			}else{
				viewHolder.statusIcon.setImageResource(R.drawable.kk_name_card_car_in);
			}
		}else{
			viewHolder.statusIcon.setVisibility(View.INVISIBLE);	
		}
			
		String time = null;
		// Tickets show their start time instead of a remaining time, formatted with a pattern from
		// resources and read as epoch milliseconds.
		if(item.ticketType > 0){
			Date date=new Date(item.startTime);
			SimpleDateFormat   sdf=new  SimpleDateFormat(context.getString(R.string.kk_ticket_start_time));
			String str = sdf.format(date);
			time = str;
		}else{
			// leftTime -1 means forever and 0 means none.
			if(item.leftTime == -1)
				time = context.getString(R.string.kk_prop_lefttime_forever);
			else if(item.leftTime == 0)
				time = context.getString(R.string.kk_prop_lefttime_none);
			else {
				// leftTime is in milliseconds and rounded up to whole days: 90000000 ms is about
				// 1.04 days, which gives 2. Negative values other than -1 round to 0 and are shown
				// as 1 day.
				int day = (int) Math.ceil((double)item.leftTime / (24 * 60 * 60 * 1000));
				String dayMessage = "day="+day;
				if(day > 0){
					time = context.getString(R.string.kk_prop_lefttime_day, day);
				}else {
					time = context.getString(R.string.kk_prop_lefttime_day, 1);
				}
			}
		}
	
		// Html.fromHtml turns <br /> into a line break, so every row gets two lines of text even
		// without a price.
		if(item.price > 0){
			String desc = time+"<br />"+context.getString(R.string.kk_prop_price, item.price);
			viewHolder.nameText.setText(Html.fromHtml(desc));
		}else{
			viewHolder.nameText.setText(Html.fromHtml(time+"<br /> "));
		}
		
		
		return convertView;
	}

}
