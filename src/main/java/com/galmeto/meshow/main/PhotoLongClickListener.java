/*
 * Long-press handler for the user's own photos. It finds the pressed PhotoInfo in the card's photo
 * list and shows a two-item dialog, and PhotoOperationListener handles the choice.
 */
package com.galmeto.meshow.main;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;

import com.galmeto.meshow.R;
import com.galmeto.meshow.model.PhotoInfo;

/**
 * 照片列表中的长按事件监听器
 */
final class PhotoLongClickListener implements View.OnLongClickListener {

	final NameCard nameCard;
	
	PhotoLongClickListener(NameCard nameCard) {
		this.nameCard = nameCard;
	}

	@Override
	public final boolean onLongClick(View v) {
		
		// Other users' cards, the add-photo cell and photos missing from the list all return true,
		// which consumes the press without a dialog.
		if (!nameCard.isSelf) {
			return true;
		}
		if (v.getTag() == null) { // 加号镜头
			return true;
		}
		
		// 操作如：查看照片、删除照片
		PhotoInfo photo = (PhotoInfo) v.getTag();
		
		int position = nameCard.cardInfo.getPhotoList().indexOf(photo);
		if (position < 0) {
			String errorMessage = "can't find " + photo + " in photoList";
			return true;
		}
		
		ContextThemeWrapper ctx = new ContextThemeWrapper(nameCard, android.R.style.Theme_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.kk_photo_operation);
		
		String[] operations = { nameCard.getString(R.string.kk_photo_operation_view), nameCard.getString(R.string.kk_photo_operation_delete) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, operations);
		// Item order must match PhotoOperationListener: index 0 views and index 1 deletes. A
		// checked index of -1 means no item starts selected.
		builder.setSingleChoiceItems(adapter, -1, new PhotoOperationListener(this, position, photo));
		
		builder.create().show();
		
		// Returning false leaves the long press unconsumed, so the view's normal click can also
		// fire.
		return false;
	}

}
