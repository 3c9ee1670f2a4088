package com.galmeto.meshow.fillmoney.payeco;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.lang.reflect.Field;

/**
 * Fills a new instance of the given class from a Payeco &lt;pomp&gt; document: the "application"
 * attribute and each child tag go to the String field of the same name; unknown names are skipped.
 */
public class PayecoXmlHandler extends DefaultHandler {
	private Class clazz;
	private Object result;
	private StringBuilder text = new StringBuilder();

	/** type 1: one object per document */
	public PayecoXmlHandler(Class clazz, int type) {
		this.clazz = clazz;
	}

	public static Object getResult(PayecoXmlHandler handler) {
		return handler.result;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("pomp".equals(name(localName, qName))) {
			try {
				result = clazz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			set("application", attributes.getValue("application"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = name(localName, qName);
		if (!"pomp".equals(name))
			set(name, text.toString().trim());
		text.setLength(0);
	}

	private static String name(String localName, String qName) {
		return localName == null || localName.length() == 0 ? qName : localName;
	}

	private void set(String name, String value) {
		if (result == null || value == null)
			return;
		try {
			Field f = clazz.getDeclaredField(name);
			if (f.getType() == String.class) {
				f.setAccessible(true);
				f.set(result, value);
			}
		} catch (NoSuchFieldException e) {
			// a tag the class does not hold
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
