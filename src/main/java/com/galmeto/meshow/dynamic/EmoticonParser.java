/*
 * Turns bracketed emoticon tags in text into scaled images. Building the parser lists the emoticon
 * assets into one regex that matches any tag, plus a map from each file name without its
 * two-character prefix to that prefix. toSpannedText finds tags with the regex, and loadEmoBitmap
 * rebuilds each asset path from the map. release drops the regex and the context.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.galmeto.meshow.AppConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonParser {

	private final static String TAG = EmoticonParser.class.getSimpleName();
	private Context context;
	private Pattern pattern;
	/**
	 * Maps a file name minus its two-character prefix, with .gif kept, to that prefix, for example
	 * smile.gif to 05.
	 */
	private HashMap emoKeys = new HashMap();
	
	public EmoticonParser(Context context) {
		super();
		this.context = context;
		initPattern();
	}

	private void initPattern() {
		String files[] = null;
		try {
			files = context.getResources().getAssets().list("kktv/emo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(files != null) {
			StringBuilder mTxtsString = new StringBuilder();
			mTxtsString.append("(");
			String transStr;	// 转换后用于匹配正则表达式的符号串（如：\[微笑\]）
			for(String file : files) {
				transStr = null;
				if(file != null) {
					String xx = file.substring(0, 2);
					String key = file.substring(2, file.length());
					emoKeys.put(key, xx);
					// Brackets are escaped because they are regex metacharacters, so 05smile.gif
					// yields the alternative \[smile\].
					transStr = "\\[" + key.replace(".gif", "") + "\\]";
				}
				mTxtsString.append(transStr).append("|");
			}
			// Replaces the trailing | with the closing parenthesis, giving for example
			// (\[a\]|\[b\]).
			mTxtsString.replace(mTxtsString.length()-1, mTxtsString.length(), ")");
			pattern=Pattern.compile(mTxtsString.toString());
		}
	}
	
	/**
	 * 释放资源
	 */
	public final void release() {
		pattern = null;
		context = null;
	}
	
	/**
	 * 将文本中的表情标签替换为按高度缩放的表情图片
	 */
	public final CharSequence toSpannedText(int height, String str) {
		if(pattern == null) {
			initPattern();
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(str);     
        Bitmap bitmap = null;
        Matcher  m = pattern.matcher(str);      
        
        String group;
        // Stripping the brackets from a match gives the key. A tag whose asset fails to load stays
        // plain text.
        while (m.find()) {			// group=[微笑]
            group = str.substring(m.start(), m.end());
        	bitmap = loadEmoBitmap(group == null ? null : group.replace("[", "").replace("]", ""));
        	if(bitmap != null) {
        		// Images are sized 10 dp less than the given height. Height 40 at density 2 gives
        		// 20, and the bitmap is scaled to 20 by 20 whatever its shape. A size of zero or
        		// less leaves the tag as text.
        		int emoSize = (int) (height - 10 * AppConfig.density);
        		if (emoSize > 0) {
        			//读取图片，用ImageSpan替换掉
        			float w = (float) emoSize;
        			float h = (float) emoSize;
        			
        			int width = bitmap.getWidth();  
        			int heigth = bitmap.getHeight();  
        			
        			Matrix matrix = new Matrix(); 
        			matrix.postScale(w/width, h/heigth);  
        			Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, heigth, matrix, true);
        			
        			ImageSpan span=new ImageSpan(context, newbmp);
        			builder.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		}
        	}
        }
        return builder;
	}
	
	private Bitmap loadEmoBitmap(String key) {
		Bitmap bitmap = null;
		InputStream is = null;
		if (key != null) {
			try {
				is = context.getAssets().open("kktv/emo/" + emoKeys.get(key + ".gif") + key + ".gif");
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 将表情文件名（如05微笑.gif）转化为表情标签（如[微笑]）
	 */
	public static String toEmoTag(final String str) {
		if (str == null) {
			return null;
		}
		// Drops the two-character prefix and .gif and wraps the rest in brackets, so 05smile.gif
		// gives [smile].
		return "[" + str.substring(2, str.length()).replace(".gif", "") + "]";
	}
}
