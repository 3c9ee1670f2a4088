/*
 * Serializes one object to an XML string by reflection, reading values from its getter methods.
 * toXml puts a new serializer in the shared field and opens a root element and an element named
 * after the object's simple class. It then passes each declared method to addMethodtoxml, which
 * writes one child per non-null getter value and nests ArrayList results item by item. Because the
 * serializer lives in a field, addMethodtoxml only works inside a toXml call, and one instance
 * must not run two toXml calls at once.
 */
package com.ralvifen.mala.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlSerializer;

public class Object2Xml {

	Document doc;
	XmlSerializer xserialiaer;
	public static final String rootElemNAME = "root";
	/**
	 * Carries the fully qualified class name on object and list elements, which Xml2Object reads
	 * to choose the type to create.
	 */
	public static final String attributeNAME = "class";
	
	public String toXml(Object src){
		xserialiaer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try{
			 xserialiaer.setOutput(writer);
			 xserialiaer.startDocument("UTF-8", true);
			 //根元素标
			 xserialiaer.startTag("", rootElemNAME);
			 //	对象的类型.对象属性
			 String className = src.getClass().getName();
			 String simpleName = src.getClass().getSimpleName();
			 xserialiaer.startTag("",simpleName);
			 xserialiaer.attribute("", attributeNAME, className);
			 //2 处理obj的所有方法
			 Method[] methods = src.getClass().getDeclaredMethods();
			 for(int i = 0 ; i < methods.length ; i++){
				 addMethodtoxml(methods[i],src);
			 }
			 //3 element end
			 xserialiaer.endTag("",simpleName);		 
			 //根元素结束标	 
			 xserialiaer.endTag("", rootElemNAME);
			 xserialiaer.endDocument();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			// Any serializer or reflection failure, including a null src, makes toXml return null
			// instead of partial XML.
			return null;
		}catch(IllegalStateException e)
		{
			e.printStackTrace();
			return null;
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		// Strips the standalone='yes' text that passing true to startDocument adds.
		return writer.toString().replaceAll("standalone='yes'", "");
	}
	
	//处理obj的所有方法
	public void addMethodtoxml(Method method , Object obj){
		 //1 要保留所有以get开头的方法（3+），
		 //2 不是getClass
		 //3 不能转为集合List
		 //4 转为集合只处理 ArrayList
		try{
			 String methodname = method.getName();
			 // A getter qualifies by its name alone; invoke passes no arguments, so a get method
			 // that takes parameters throws IllegalArgumentException and the outer catch skips it.
			 if(methodname.startsWith("get") && !methodname.equals("getClass")) {
				 Class<?> returntype = method.getReturnType();
				 // Only a return type of exactly ArrayList gets list handling; a getter typed List
				 // goes to the plain branch and is written through toString. A null or empty list
				 // writes nothing at all.
				 if(returntype.getName().equals(ArrayList.class.getName())){
					 //如果是集合，处理方法，去获取对象，
					try {
						List objs = (List)method.invoke(obj, null);
						 if(objs != null && objs.size() > 0) {
							//处理 集合
							 xserialiaer.startTag("", getNameFromMethod(methodname));
							 //集合属性
							 xserialiaer.attribute("", attributeNAME, ArrayList.class.getName());
							 for(int i = 0 ; i < objs.size() ; i++){
								 //对象
								 Object item = objs.get(i);
								 //获取子对象的方法
								 Class itemclass = item.getClass();
								 String subName = itemclass.getName();
								 String subSimplename = itemclass.getSimpleName();
								 xserialiaer.startTag("", subSimplename);
								 //添加 class
								 xserialiaer.attribute("", attributeNAME, subName);
								 // Items use getMethods, so their public inherited getters are
								 // included; each non-null value becomes text through toString
								 // with no further nesting.
								 Method[] meths = itemclass.getMethods();
								 for(int j = 0 ; j < meths.length; j++){									 
									 String submethod = meths[j].getName();
									 String tagname = getNameFromMethod(submethod);
									 if(submethod.startsWith("get") && !submethod.equals("getClass")){
										 //获取对象，检查是否为空，添加，
										 Object objvalue = meths[j].invoke(item, null);
										 if(objvalue != null){
											 xserialiaer.startTag("", tagname);
											 xserialiaer.text(objvalue.toString());
											 xserialiaer.endTag("", tagname);
										 }
									 }
								 }
								 xserialiaer.endTag("", subSimplename);
							 }
							 xserialiaer.endTag("", getNameFromMethod(methodname));
							 return;
						 }						 
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				 }else{
					 //如果不是集合
					 //obj的属性名 
					 String tagname = getNameFromMethod(methodname);
					 Object objvalue = null;
					 try {
						objvalue = method.invoke(obj, null);
						if(objvalue != null){
							xserialiaer.startTag("", 		tagname);
							xserialiaer.text(objvalue.toString());
							xserialiaer.endTag("", tagname);
						 }
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				 }				 
			 }
		 }catch (IllegalArgumentException e) {
				e.printStackTrace();
		  } catch (IllegalAccessException e) {
				e.printStackTrace();
		  } catch (InvocationTargetException e) {
				e.printStackTrace();
		  } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops the first three characters and lowercases the next, e.g. getUserName gives userName; a
	 * name of three characters or fewer, such as get, is only lowercased.
	 */
	public String getNameFromMethod(String getName){
		String newString = getName;
		if(getName.length() > 3){
			newString = getName.substring(3);
		}
		return lowerString(newString);
	}
	public String lowerString(String str){
		String s = "";
		// Null and empty input both give an empty string; only the first character changes case,
		// so URL becomes uRL.
		if (str == null || (str != null && str.equals(""))) {
			s = "";
		} else if (str.length() == 1) {
			s = str.toLowerCase();
		} else {
			String firstStr = str.substring(0, 1);
			s = firstStr.toLowerCase() + str.substring(1);
		}
		return s;
	}
}
