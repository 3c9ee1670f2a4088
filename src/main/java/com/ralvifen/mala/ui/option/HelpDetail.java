/*
 * Shows one help answer, chosen by the "id" extra, as a padded TextView under a custom "使用帮助"
 * (help) title bar. The id string from HelpList is converted with Util.toInt and used directly as
 * an index into mDialogue.
 */
package com.ralvifen.mala.ui.option;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Util;

public class HelpDetail extends BaseActivity {
	String id;

	/**
	 * Answers are matched to HelpList's mTitles by position, so both arrays must keep the same
	 * order and length (11 each).
	 */
	private String[] mDialogue = new String[] {
			"有两种方法删除哦：\n" + "1、点击对话页面，长按要删除的对话，在弹出页面选择“删除”\n"
					+ "2、点击对话页面，点击要删除的某一条对话。打开页面后，点击右上角按钮，选择“清空聊天”",
			"点击该用户，在用户资料页面中，点击右下角“拉黑/举报\"，在弹出列表中选择”拉入黑名单“。",
			"附近列表中，可以看到最后一次的登录时间，可供您参考。",
			"请在“设置”-“消息提醒设置”中检查是否关闭了提醒声音及震动。",
			"请在“设置”-“位置和安全”中检查是否开启了“使用GPS卫星”，以便您在户外能找到附近的用户。",
			"除了文字以外，您还可以和麻辣好友发送表情、地理位置和图片信息哦！",
			"点击要查找的好友，在聊天页面中，聊天窗口右上角按钮，选择“历史记录”，点击后可以查看之前的聊天记录。",
			"在“设置”-“我的资料”页面中，点击右上角“编辑”，点击“添加照片”上传新头像，拖动头像到第一个，点击页面右上角“保存”即可。",
			"在“好友”页面，点击“圈子”进入界面后，点击右上角“+”新建圈子。\n"
					+ "创建圈子需要人工审核，要求达到以下条件：\n"
					+ "1）绑定邮箱\n"
					+ "2）注册满15天",
			"在圈子资料界面，点击“设置管理”按钮进入圈子设置界面，点击“退出圈子”即可",
			"在自建的圈子中，打开圈子资料界面，点击“圈子活动-创建圈子活动”按钮即可", };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			id = bd.getString("id");
		}

		TextView tv = new TextView(this);
		tv.setText(mDialogue[Util.toInt(id)]);
		tv.setPadding(10, 10, 10, 10);
		// The custom-title feature has to be requested before setContentView, and setFeatureInt
		// can only install the title layout after content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(tv);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);
		((TextView) findViewById(R.id.title)).setText("使用帮助");
	}

}
