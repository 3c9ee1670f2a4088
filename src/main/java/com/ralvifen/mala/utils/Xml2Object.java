/*
 * Rebuilds objects from XML shaped like Object2Xml's output, where each element's class attribute
 * names the type to create. toList and both toObject methods parse with DOM and pass every element
 * child of the document root to elementToObject. That method instantiates the class and fills it
 * recursively: collections get their child elements as items, java.* types are built from text by
 * getSimpleObject, and other types pass each child element to a matching setter. A setter's
 * parameter type comes from the child's class attribute or, when that is absent, from the declared
 * field with the element's name.
 */
package com.ralvifen.mala.utils;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Xml2Object
{
	public static final String attributeNAME = "class";
	
	public Object toObject(String xml)
	{
		// Removing newlines and tabs also removes them from text values; XML with no element under
		// the root makes next() throw NoSuchElementException.
		xml = xml.replace("\n", "").replace("\t", "");
		return toList(xml).iterator().next();
	}

	public Object toObject(InputStream is)
	{
		Document doc;
	
			try{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// 禁止 DOCTYPE，防止外部实体
				try {
					// A parser that does not support this feature throws
					// ParserConfigurationException, which is ignored, so parsing goes on with
					// DOCTYPE declarations allowed.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(is);
			}catch(Exception e){
				// Any parse or configuration failure reaches the caller wrapped in a
				// RuntimeException.
				throw new RuntimeException(e);
			}
			
			Element elem = doc.getDocumentElement();
			List list = new ArrayList();
			NodeList items = elem.getChildNodes();
			for (int i = 0; i < items.getLength(); i++) {
				Node nb = items.item(i);
				// 1 is the DOM element node type, so text, whitespace and comment nodes between
				// elements are skipped.
				if (nb.getNodeType() == (short)1) {
					Element jb = (Element) nb;
					Object obj = elementToObject(jb);
					list.add(obj);
				}
			}
		return list.iterator().next();
	}
	
	
	
	
	public List toList(String xml)
	{
		Document doc;
		try
		{

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 禁止 DOCTYPE，防止外部实体
			try
			{
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored)
			{
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			StringReader read = new StringReader(xml);
			InputSource source = new InputSource(read);
			doc = db.parse(source);
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		Element elem = doc.getDocumentElement();
		List list = new ArrayList();
		NodeList items = elem.getChildNodes();
		for (int i = 0; i < items.getLength(); i++)
		{
			if (items.item(i).getNodeType() != (short)1)
				continue;
			Element jb = (Element) items.item(i);
			Object obj = elementToObject(jb);
			list.add(obj);
		}
		return list;
	}

	public Object elementToObject(Element elem)
	{
		String className = elem.getAttribute(attributeNAME);
		Object result = null;
		
		try
		{
			// A missing class attribute reads as an empty string, which Class.forName rejects;
			// that, or a class with no accessible no-arg constructor, makes this element yield
			// null.
			result = Class.forName(className).newInstance();
		} catch (Exception e)
		{
			return result;
		}

		if (result instanceof Collection)
		{
			NodeList items = elem.getChildNodes();
			for (int i = 0; i < items.getLength(); i++)
			{
				Node nb = items.item(i);
				if (nb.getNodeType()!=(short)1)
					continue;
				Element e = (Element) nb;
				String childClassName = e.getAttribute("class");
				Collection list = (Collection) result;
				// Items without a class attribute are dropped; a java.* item whose text does not
				// parse, such as java.lang.Long with text abc, throws NumberFormatException out of
				// this method.
				if (childClassName == null || childClassName.trim().length() <= 0)
				{
					continue;
				}
				if (childClassName.startsWith("java."))
				{
					list.add(getSimpleObject(childClassName, e.getTextContent()));
				} else
				{
					Object x = elementToObject(e);
					if (x != null)
					{
						list.add(x);
					}
				}
			}
			return result;
		}
		if (className.startsWith("java."))
			result = getSimpleObject(className, elem.getTextContent());
		else
		{
			NodeList items = elem.getChildNodes();
			for (int i = 0; i < items.getLength(); i++)
			{
				Node node = items.item(i);
				if (node.getNodeType()!=(short)1)
					continue;
				Element childNode = (Element) node;
				String propName = childNode.getNodeName();
				String propClassName = childNode.getAttribute("class");
				// Maps the element name to a setter, e.g. userName gives setUserName.
				String mname = "set" + 
						propName.substring(0, 1).toUpperCase() + 
						propName.substring(1);
				if (!Util.isBlankOrNull(propClassName))
				{
					Object x = elementToObject(childNode);
					if (x != null)
					{
						try
						{
							// getDeclaredMethod needs an exact parameter type and ignores
							// inherited setters, so a setter declared with List cannot take an
							// element marked java.util.ArrayList; such failures are printed and
							// the property is skipped.
							Method method = result.getClass().getDeclaredMethod(mname,
									 new Class[] { Class.forName(propClassName) });
							method.invoke(result, new Object[] { x });
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				} else
				{
					try
					{
						// The type comes from a field of the same name declared on the class
						// itself; with no such field the result is null and the property is
						// silently skipped.
						Class type = getType(propName, result.getClass());
						if (type != null)
						{
							Node firstchild = null;
							String typename = type.getName();
							String firstchildvalue = "";
							if(childNode != null)
								firstchild = childNode.getFirstChild();
							// An empty element gives an empty string, which numeric types reject
							// with a NumberFormatException caught below.
							if (firstchild != null){
								firstchildvalue = firstchild.getNodeValue();
								if (firstchildvalue == null)
									firstchildvalue = "";
							}
							if(type.equals(Date.class) || typename.endsWith("int")){
								Method method = result.getClass().getDeclaredMethod(mname,
										 new Class[] {type});
								method.invoke(result, new Object[] { getSimpleObject(type.getName(), firstchildvalue) });
							}else{
								Method method = result.getClass().getDeclaredMethod( mname,
										 new Class[] { type });
								method.invoke(result, new Object[] { getSimpleObject(type.getName(), firstchildvalue) });
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	private Class getType(String fName, Class cls)
	{
		Class type = null;
		try
		{
			Field fi = cls.getDeclaredField(fName);
			type = fi.getType();
		}
		catch (Exception e)
		{

		}
		return type;
	}

	/**
	 * 
	 * 
	 * @param classz
	 *            String
	 * @param value
	 *            String
	 * @return Object[Date,Integer,Long,BigDecimal,Short,Float,Boolean,Double,Character,Byte]
	 */
	protected Object getSimpleObject(String classz, String value)
	{
		// A null value gives null for every type.
		if (value == null)
			return null;
	
		// Matches by the end of the type name, and the first match wins: java.lang.Integer and int
		// both give an Integer. Date and timestamp text must be epoch milliseconds. An unmatched
		// type, such as java.lang.String, falls through and gets the raw text.
		if (classz.endsWith("Date") || classz.endsWith("Timestamp"))
			return new Date(Long.parseLong(value));
		if (classz.endsWith("Integer") || classz.endsWith("int"))
			return new Integer(value);
		if (classz.endsWith("Long") || classz.endsWith("long"))
			return new Long(value);
		if (classz.endsWith("BigDecimal"))
			return new BigDecimal(value);
		if (classz.endsWith("Short") || classz.endsWith("short"))
			return new Short(value);
		if (classz.endsWith("Float") || classz.endsWith("float"))
			return new Float(value);
		if (classz.endsWith("Boolean") || classz.endsWith("boolean"))
			return new Boolean(value);
		if (classz.endsWith("Double") || classz.endsWith("double"))
			return new Double(value);
		// Only the first character is kept; an empty value throws StringIndexOutOfBoundsException.
		if (classz.endsWith("Character") || classz.endsWith("char"))
			return new Character(value.charAt(0));
		if (classz.endsWith("Byte") || classz.endsWith("byte"))
			return new Byte(value);
		// default
		return value;
	}
}
