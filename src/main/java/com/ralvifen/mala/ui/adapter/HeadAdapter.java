/*
 * Fills a photo grid from a Pic list, one cell per Pic. In edit mode, a Pic with no large local
 * path becomes the add-photo cell. Every other cell shows the small picture, or a default image
 * while that is not available.
 */
package com.ralvifen.mala.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.utils.Util;

import java.util.ArrayList;

/**
 * 照片宫格: 显示每张照片的小图; 编辑时没有大图的空Pic是"添加照片"格
 */
public class HeadAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	ArrayList<Pic> list;
	boolean edit;

	public HeadAdapter(Context ctx, ArrayList<Pic> list, boolean edit) {
		mInflater = LayoutInflater.from(ctx);
		this.list = list;
		this.edit = edit;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView pic;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.head_item, null);
		}
		pic = (ImageView) convertView.findViewById(R.id.pic);
		Pic item = list.get(position);
		// Example: with edit false, that same Pic is drawn as a normal cell and shows the default
		// image when nothing loads.
		if (edit && Util.isNull(item.getUrl_large_local())) {
			pic.setImageResource(R.drawable.addpic);
		} else {
			// 小图还没下载好时显示默认图, 下载完由页面刷新
			Bitmap bm = Util.getLocalPic(item.getUrl_local(), false, item.getUrl_remote());
			if (bm == null)
				pic.setImageResource(R.drawable.friend_normal);
			else
				pic.setImageBitmap(bm);
		}
		return convertView;
	}
}
