/*
 * Converts emoticon codes of the form [x_name] in text into either HTML image tags that point at
 * bundled GIF assets, or image spans sized for an edit field. The codes it recognizes come from
 * one regex alternation, built from the file names listed under the kktv/emo asset folder. The
 * pattern is built at construction and rebuilt on demand when it is null. Both conversion methods
 * match against that pattern and strip the [x_ and ] wrappers to get the asset name. They then
 * either substitute markup or decode, scale and span the GIF. release nulls both the pattern and
 * the context.
 */
package com.galmeto.meshow.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.galmeto.meshow.AppConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmoticonParser {
	/**
	 * Alternation of every escaped code, e.g. (\[x_0\]|\[x_1\]) for files 0.gif and 1.gif; it
	 * stays null if the asset folder could not be listed.
	 */
	private Pattern emoPattern;

	private Context context;

	public EmoticonParser(Context context) {
		this.context = context;
		
		loadEmoPattern();
	}
	
	public final void release() {
		emoPattern = null;
		context = null;
	}

	/**
	 * 将如[x_0]替换为<IMG src="file:///android_asset/kktv/emo/0.gif"/>
	 */
	public final String replaceEmoticonsWithHtml(String txtString) {
		String htmlStr = txtString;
		String txt = null;
		StringBuilder sbBuilder = null;
		String inputLog = "getWebString->" + txtString;

		// Rebuilds the pattern when release cleared it or the earlier asset listing failed.
		if(emoPattern == null) {
			loadEmoPattern();
		}

		Matcher m = emoPattern.matcher(txtString);
		String patternLog = "mPattern=" + emoPattern.toString();
		
		// Maps each matched code to its tag, so a code repeated in the text is stored once and
		// String.replace then swaps every occurrence.
		HashMap<String, String> key_value = new HashMap<String, String>();

		int start = 0;
		int end = 0;
		while (m.find()) {
			start = m.start();
			end = m.end();
			String rangeLog = "find emo ," + start + "->" + end;
			// Only a non-empty range inside the input is taken; any other match is skipped.
			if(start >= 0 && start <= txtString.length() && end >=0 && end <= txtString.length() &&  end > start) {
				txt = txtString.substring(start, end);
			} else {
				String skipLog = start + "->" + end;
				continue;
			}
			String findLog = "find emo->" + txt;
			sbBuilder = new StringBuilder();
			// Stripping the wrappers leaves the asset base name, so [x_12] becomes 12 and yields a
			// tag for kktv/emo/12.gif.
			txt = txt.replace("[x_", "");
			txt = txt.replace("]", "");
			String resNameLog = "emoResName ->" + txt;
			sbBuilder.append("<IMG src=\"file:///android_asset/kktv/emo/").append(txt).append(".gif\"/>");

			key_value.put(txtString.substring(start, end), sbBuilder.toString());
		}
		// Replacement runs after matching finishes, so the matcher never scans text that is being
		// rewritten.
		Set<String> set = key_value.keySet();
		for (String key : set) {
			String value = key_value.get(key);
			String keyLog = "key:" + key + "===>" + value;
			htmlStr = htmlStr.replace(key, value);
		}
		return htmlStr;
	}

	/**
	 * 在EditText中显示表情
	 * 
	 * @param height
	 *            ：EditText显示表情图片的高度
	 * @param source
	 *            :原始文字串
	 */

	public final CharSequence buildEditSpannable(int height, String source) {
		String inputLog = "getEditString,height=" + height + "," + source;

		CharSequence result = null;
		String txt = null;

		String scrWord = source;

		if(emoPattern == null) {
			loadEmoPattern();
		}
		
		// Spans are laid over the original text, so the code characters stay in the editable and
		// are only drawn as the image.
		SpannableStringBuilder builder = new SpannableStringBuilder(scrWord);

		Matcher m = emoPattern.matcher(scrWord);
		
		while (m.find()) {
			txt = scrWord.substring(m.start(), m.end());
			String findLog = "find txt->" + txt;
			if (txt != null) {
				txt = txt.replace("[x_", "");
				txt = txt.replace("]", "");
			}

			Bitmap bmp = loadEmoBitmap(txt);

			if (bmp != null) {
				// 用给定的高度来设置图片的显示大小
				int maxIconSize = (int) (height - 10 * AppConfig.density);
				if (maxIconSize > 0) {
					Bitmap newb = zoomBitmap(bmp, maxIconSize, maxIconSize);
					// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the code outside
					// the image span.
					builder.setSpan(new ImageSpan(context, newb), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					String heightLog = "editText only height = " + height;
				}
			}
		}

		result = builder;
		
		return result;
	}

	/**
	 * Scales each axis independently to exactly w by h, so a 24x20 GIF scaled to 60x60 uses
	 * factors 2.5 and 3.0 and can change the aspect ratio; the final true asks for filtered
	 * scaling.
	 */
	private Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		String sizeLog = "zoomBitmap->w="+w+",h="+h;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		String beforeLog = "before bitmap->width="+width+",h="+height;
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		String afterLog = "newbmp w="+newbmp.getWidth()+",h="+newbmp.getHeight();
		return newbmp;
	}

	/**
	 * 將表情文字轉換為圖片
	 * 
	 * @param txt
	 *            : 傳入的表情文字，
	 */

	private Bitmap loadEmoBitmap(String txt) {
		String nameLog = "getEmoBmp->" + txt;
		Bitmap bmp = null;
		// Returns null when the name is null, when opening the asset throws (the exception is
		// printed and swallowed), or when decoding yields nothing; the finally closes the stream
		// even if decoding throws.
		try {
			if (txt != null) {
				InputStream in = this.context.getAssets().open("kktv/emo/" + txt + ".gif");
				if (in != null) {
					try {
						bmp = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}
			} else {
				bmp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * 初始化emotion.
	 */
	private void loadEmoPattern() {

		String[] emoArray = null;

		try {
			emoArray = context.getResources().getAssets().list("kktv/emo");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (emoArray != null) {

			StringBuilder mTxtsString = new StringBuilder();
			mTxtsString.append("(");

			String transStr = null;
			// Each file name becomes an escaped literal with .gif removed, so 0.gif yields \[x_0\]
			// and the brackets match literally instead of forming a character class.
			for (String f : emoArray) {
				// 特殊字符转译：[ --> \[
				transStr = f == null ? null : "\\[x_" + f.replace(".gif", "") + "\\]";
				String fileLog = "emo file:" + f + "   transStr:" + transStr;
				mTxtsString.append(transStr + "|");
			}
			// 替换最后一个"|"字符
			mTxtsString.replace(mTxtsString.length() - 1, mTxtsString.length(), ")");

			String patternLog = "mTxtsString=" + mTxtsString;
			emoPattern = Pattern.compile(mTxtsString.toString());
		}

	}

}
