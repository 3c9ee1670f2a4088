/*
 * Fills a TextView from a comment string that takes one of three forms. A JSON object whose first
 * key is "actor" or "rich" becomes a default label followed by the matching level icon. A JSON
 * object starting with "nickName" becomes the post owner's name, an attention phrase and that
 * nickname. Any other text goes through the emoticon parser, if there is one. Parse failures, and
 * a null text, throw inside the try; the error is printed and the view is left as it was.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.util.MeshowUtils;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class DynamicTextRenderer {
	
	private static final String TAG = DynamicTextRenderer.class.getSimpleName();
	
	private EmoticonParser emojiHelper;
	
	private Context context;
	
	private UserInfo userInfo;
	
	
	public DynamicTextRenderer(Context context, EmoticonParser paser, UserInfo userInfo) {
		this.context = context;
		emojiHelper = paser;
		this.userInfo = userInfo;
	}

	public final void setDynamicText(TextView view, String text) {
		String qlgrade = context.getResources().getString(R.string.kk_dynamic_defute_ql)
				+ "  ";
		String dwgrade = context.getResources().getString(R.string.kk_dynamic_defute_dw)
				+ "  ";
		String attion = context.getResources().getString(R.string.kk_dynamic_attention);

		// These patterns only check the braces and the first key, so {"actor":5} matches the level
		// form; JSONObject does the real parse and reads the level.
		Pattern levelPattern = Pattern.compile("^\\{(\"actor\"|\"rich\").*\\}$");
		Pattern atPattern = Pattern.compile("^\\{\"nickName\".*\\}$");
		
		try {
			if (Pattern.matches(levelPattern.pattern(), text)) {
				JSONObject json = new JSONObject(text);
				if (json.has("actor")) {
					int actor = json.getInt("actor");
					appendIconText(context, actor, view, qlgrade, 1);
				} else if (json.has("rich")) {
					int rich = json.getInt("rich");
					appendIconText(context, rich, view, dwgrade, 0);
				}
			} else if (Pattern.matches(atPattern.pattern(), text)) {
			    JSONObject at = new JSONObject(text);
			    String nickName = at.getString("nickName");
				view.setText( userInfo.getNickName() + attion + nickName);
			} else if (emojiHelper != null) {
				 // Emoticon images are sized to 30 scaled by density.
				 view.setText(emojiHelper.toSpannedText((int)(30 * AppConfig.density), text));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 0 picks the VIP icon and type 1 the actor-level icon for the given level.
	 */
	@SuppressWarnings("deprecation")
	private static void appendIconText(Context context, int level,
			TextView view, String text, int type) {
		Drawable grade = null;
		switch (type) {
		case 0:
			grade = context.getResources().getDrawable(
					MeshowUtils.getVipIconRes(level));
			break;
		case 1:
			grade = context.getResources().getDrawable(
					MeshowUtils.getActorLevelIconRes(level));
			break;
		}

		grade.setBounds(0, 0, grade.getIntrinsicWidth(),
				grade.getIntrinsicHeight());
		// The placeholder word is fully covered by the image span, so the icon is drawn in place
		// of those characters.
		SpannableString imgStr = new SpannableString("pics");

		ImageSpan span = new ImageSpan(grade, ImageSpan.ALIGN_BASELINE);
		imgStr.setSpan(span, 0, imgStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The label is set first and the icon is then appended, so the icon follows the label.
		view.setText(text);
		view.append(imgStr);
	}
}
