/*
 * Feeds a list view of groups held in an IndexHashMap, building each row from the MyGroup at that
 * position. getView picks one of two row layouts: the pending layout when the signed-in user
 * (Constants.myInfo) owns the group and its groupstatus is not 2, otherwise the regular layout. It
 * then fills the matching holder with text and a group picture. The picture is decoded from a
 * local file through Util.getLocalPic unless the scrolling flag is set, in which case a default
 * drawable chosen by address type is shown instead.
 */
package com.ralvifen.mala.ui.adapter.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

public class MyGroupAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this with the caller's map, so the adapter reads the caller's own
	 * instance rather than a copy, and positions index into it through get(int).
	 */
	IndexHashMap list = new IndexHashMap();
	private LayoutInflater mInflater;
	private Context myContext;
	/**
	 * While true, getView skips decoding image files and shows only the default group picture.
	 */
	boolean scrolling;


	public MyGroupAdapter(Context context,IndexHashMap list) {
		myContext = context;
		mInflater = LayoutInflater.from(myContext);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever it moves in the map.
		return position;
	}
	
	/**
	 * Every call inflates a new row from one of the two layouts; the convertView passed in is
	 * assigned to view but then replaced by the inflated layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//init:
		MyGroup item=(MyGroup)list.get(position);
		ViewHolder_Checked holder_checked=null;
		ViewHolder_Checking holder_checking=null;
		View view = convertView;
		//head图片：
		Bitmap bm;
		int res_defaulthead;
		// adtypes[0], [1] and [2] each map to their own default drawable, and any other address
		// type falls back to friend_normal; a null address type throws here because equals is
		// called on it.
		if(item.getAddress_type().equals(Constants.adtypes[0])){
			res_defaulthead=R.drawable.qz_xx;
			}else if (item.getAddress_type().equals(Constants.adtypes[1])){
				res_defaulthead=R.drawable.qz_syl;
			}else if (item.getAddress_type().equals(Constants.adtypes[2])){
				res_defaulthead=R.drawable.qz_xq;
			}else{
				res_defaulthead=R.drawable.friend_normal;
			}
	    
		//初始化：
		if(item.getOwner_id().equals(Constants.myInfo.getUser_id())&& item.getGroupstatus()!=2){/*我是群主并且群组尚未审核通过时使用审核状态布局*/
			// Reached when the current user owns the group and groupstatus is anything but 2; for
			// example an owner with status 1 or 3 lands here, while status 2, or any group owned
			// by someone else, takes the regular layout.
			view = this.mInflater.inflate(R.layout.mygroupchecking_item, null);
			holder_checking = new ViewHolder_Checking();
			holder_checking.head = (ImageView) view.findViewById(R.id.head);
			holder_checking.theme = (TextView) view.findViewById(R.id.name);
			holder_checking.distance = (TextView) view.findViewById(R.id.distance);
			holder_checking.place = (TextView) view.findViewById(R.id.place);
			holder_checking.intro = (TextView) view.findViewById(R.id.groupintro);
			holder_checking.checking_status = (ImageView) view.findViewById(R.id.status_checking_tv);
			view.setTag(holder_checking);
		}else{
			view = this.mInflater.inflate(R.layout.mygroup_item, null);
			holder_checked = new ViewHolder_Checked();
			holder_checked.head = (ImageView) view.findViewById(R.id.head);
			holder_checked.theme = (TextView) view.findViewById(R.id.name);
			holder_checked.distance = (TextView) view.findViewById(R.id.distance);
			holder_checked.member = (TextView) view.findViewById(R.id.member);
			holder_checked.ifowner = (ImageView) view.findViewById(R.id.ifowner);
			holder_checked.intro = (TextView) view.findViewById(R.id.groupintro);
			holder_checked.groupmanager= (ImageView) view.findViewById(R.id.groupmanager);
			holder_checked.largegroup=(ImageView) view.findViewById(R.id.largegroupiv);
			view.setTag(holder_checked);
		}

		//赋值：
		/*这里处理群图片，加载默认，有本地
		 * 图，服务器小图*/
		String head;
		// Exactly one holder was created above, so this test follows the same branch as the layout
		// choice.
		if(holder_checked!=null){//审核通过：
			ViewHolder_Checked holder=holder_checked;
			head = item.getHead_url_local();
			// A local path must exist and the list must not be scrolling before a decode is tried;
			// a null bitmap from the decode also falls back to the default picture.
			if (!Util.isNull(head)&&!scrolling) {
					bm = Util.getLocalPic(head, false,
							item.getHead_url());
					if (bm == null) {
						holder.head.setBackgroundResource(res_defaulthead);
					} else {
						holder.head.setBackgroundDrawable(new BitmapDrawable(bm));
					}
			}else {
				holder.head.setBackgroundResource(res_defaulthead);
			}
			holder.theme.setText(item.getTheme());
			holder.distance.setText(item.getDistance());//未做处理
			// A level of 0 or below shows qz_wtx, and any positive level shows qz_wtxh.
			if(item.getLevel()<=0){
				holder.ifowner.setBackgroundResource(R.drawable.qz_wtx);
			}else{
				holder.ifowner.setBackgroundResource(R.drawable.qz_wtxh);
			}
			holder.intro.setText(item.getIntroduction());
			// The manager icon is hidden for groups whose owner is not the signed-in user.
			if(!item.getOwner_id().equals(Constants.myInfo.getUser_id())){
				holder.groupmanager.setVisibility(View.GONE);
			}
			// Type 0 shows the large-group icon and a bare count such as "35人"; other types show
			// the count over the maximum, for example "35/50".
			if(item.getType()==0){
				holder.largegroup.setVisibility(View.VISIBLE);
				holder.member.setText(item.getMember_number()+"人");
			}else{
				holder.member.setText(item.getMember_number()+"/"+item.getAllow_max_member_number());
			}
		}else{//等待审核或审核未通过：
			ViewHolder_Checking holderc=holder_checking;
			head = item.getHead_url_local();
			if (!Util.isNull(head)&&!scrolling) {
					bm = Util.getLocalPic(head, false,
							item.getHead_url());
					if (bm == null) {
						holderc.head.setBackgroundResource(res_defaulthead);
					} else {
						holderc.head.setBackgroundDrawable(new BitmapDrawable(bm));
					}
			}else {
				holderc.head.setBackgroundResource(res_defaulthead);
			}
			// Status 1 shows the pending icon and 3 the rejected icon; status 2 never reaches this
			// branch, and any other value keeps the layout's own image.
			if(item.getGroupstatus()==1){
				holderc.checking_status.setImageResource(R.drawable.icon_group_check);
			}else if(item.getGroupstatus()==3){
				holderc.checking_status.setImageResource(R.drawable.icon_group_nopass);
			}
			holderc.theme.setText(item.getTheme());
			holderc.distance.setText(item.getDistance());//未做处理
			holderc.place.setText(item.getAddress());
			holderc.intro.setText(item.getIntroduction());
		}
		

		return view;
	}
	/**
	 * Views of the regular row layout, found once per inflate and stored as the row's tag.
	 */
	private class ViewHolder_Checked {
		ImageView head, ifowner,groupmanager,largegroup;
        TextView theme, distance, intro, member;
    }
	//群组在等待审核和审核不通过的状态布局不同
	private class ViewHolder_Checking {
		ImageView head ;
        TextView theme, place, intro,  distance;
        ImageView checking_status;
    }
	public boolean isScrolling() {
		return scrolling;
	}
	/**
	 * Only rows built after the change are affected; rows already shown keep their picture until
	 * getView runs for them again.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}
	public Context getMyContext() {
		return myContext;
	}
	public void setMyContext(Context myContext) {
		this.myContext = myContext;
	}
}
