/*
 * Fills a bean from an XML stream by reflection. For each start tag, the first declared String
 * field whose name matches the tag, ignoring case, receives that element's text. Any exception is
 * printed and turned into a null result.
 */
package com.teltavik.xmlParser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * 把XML响应按元素名(不分大小写)填入bean的同名String字段
 */
public class XMLUtil {

	/** 解析失败或没有一个字段对上时返回null */
	public static Object parserXml(Class<?> type, InputStream is) {
		if (is == null)
			return null;
		try {
			// The type needs an accessible no-argument constructor; otherwise newInstance throws
			// and the method returns null.
			Object bean = type.newInstance();
			boolean found = false;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				// Only fields declared on the type itself are checked, not inherited ones. For
				// example, a tag named UserName fills a field named username.
				for (Field f : type.getDeclaredFields()) {
					if (f.getType() == String.class && f.getName().equalsIgnoreCase(parser.getName())) {
						f.setAccessible(true);
						// nextText requires an element that contains only text. An element with
						// child tags throws, and the whole parse then returns null.
						f.set(bean, parser.nextText());
						found = true;
						break;
					}
				}
			}
			// found is true as soon as one String field matched, even if the other fields stayed
			// null.
			return found ? bean : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
