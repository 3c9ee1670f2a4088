/*
 * Flattens a jsoup node tree into a list of maps, one per leaf node. Each map carries the type,
 * the text (or image src and alt) and the align, color and strong style of its ancestors.
 * resolution resets the shared fields listHtml, mapHtml and totalSize, then calls resolutionList,
 * which recurses and fills them. Next, cleanList removes blank entries and composeList merges runs
 * of text. Because those fields live on the shared instance, calls must not overlap.
 */
package com.ralvifen.manager;

import android.text.Html;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Node;

public class HtmlManager {

	private static HtmlManager htmlManager;
	/**
	 * listHtml collects the finished leaf maps; mapHtml is the map being built, and it keeps
	 * attributes picked up on the way down until a leaf is emitted.
	 */
	private ArrayList<Map<String, Object>> listHtml;
	private HashMap<String, Object> mapHtml;
	/**
	 * Number of top-level nodes in the latest resolution call; it is the default "size" in each
	 * new map.
	 */
	private int totalSize;
	
	public static HtmlManager getInstance() {
		if(htmlManager==null)htmlManager=new HtmlManager();
		return htmlManager;
	}
	
	public ArrayList<Map<String, Object>> resolution(List<Node>listNode){
		listHtml=new ArrayList<Map<String,Object>>();
		mapHtml=new HashMap<String, Object>();
		// A null node list returns an empty list.
		if(listNode!=null){
			totalSize=listNode.size();
			mapHtml.put("size", totalSize);
			mapHtml.put("status", "false");
			listHtml=resolutionList(listNode);
			listHtml=cleanList(listHtml);
			listHtml=composeList(listHtml);
		}
		return listHtml;
	}
	
	private ArrayList<Map<String, Object>> resolutionList(List<Node>listNode){
		for(Node nodeTemp:listNode){
			
			// Attributes stay in mapHtml until the next leaf, so a leaf inherits, e.g., the color
			// of an enclosing element.
			if(nodeTemp.attr("align")!="")mapHtml.put("align", nodeTemp.attr("align").trim());
			if(nodeTemp.attr("color")!="")mapHtml.put("color", nodeTemp.attr("color").trim());
			if(nodeTemp.nodeName().equals("strong"))mapHtml.put("style", "strong");
			
			// Records the sibling count of the first nested level whose size differs from the top
			// level, and marks status "true" so deeper levels keep that count. E.g. 3 top nodes,
			// one with 2 children: size becomes 2.
			if(listNode.size()!=totalSize&&mapHtml.get("status").equals("false")){
				mapHtml.put("size", listNode.size());
				mapHtml.put("status", "true");
			}
			
			List<Node> listTemp=nodeTemp.childNodes();
			if(listTemp.size()>0){
				resolutionList(listTemp);
			}else{
				mapHtml.put("type", nodeTemp.nodeName());
				if(nodeTemp.nodeName().equals("img")){
					mapHtml.put("text", nodeTemp.attr("src").trim());
					mapHtml.put("alt", nodeTemp.attr("alt").trim());
				}else if(nodeTemp.nodeName().equals("#text")){
					// Text leaves lose all whitespace, have HTML entities decoded by
					// Html.fromHtml, then pass through ToDBC.
					String temp=cleanBlank(nodeTemp.outerHtml().trim());
					temp=ToDBC(changeHtml(temp));
					mapHtml.put("text", temp.trim());
				}else{
					mapHtml.put("text", "");
				}
				listHtml.add(mapHtml);
				// After a leaf is emitted, a fresh map starts with the default size and status, so
				// attributes do not carry over to the next leaf.
				mapHtml=new HashMap<String, Object>();
				mapHtml.put("size", totalSize);
				mapHtml.put("status", "false");
			}
		}
		return listHtml;
	}
	
	private ArrayList<Map<String, Object>> cleanList(ArrayList<Map<String, Object>> list){
		for(int i=0;i<list.size();i++){
			String temp=list.get(i).get("text")+"";
			if(temp.trim().equals("")){
				list.remove(i);
				// Stepping i back re-checks the index that the next element has shifted into.
				--i;
			}
		}
		return list;
	}
	
	private ArrayList<Map<String, Object>> composeList(ArrayList<Map<String, Object>> list){
		ArrayList<Map<String, Object>> listTemp=new ArrayList<Map<String,Object>>();
		Map<String, Object> mapTemp;
		// k is the index of the last text entry that started or extended a merge run; it starts at
		// -2 so i-k==1 cannot hold when i is 0.
		int k=-2,size=list.size();
		for(int i=0;i<list.size();i++){
			if(list.get(i).get("type").equals("#text")){
				mapTemp=new HashMap<String, Object>();
				mapTemp=list.get(i);
				// Wraps colored text in a font tag, e.g. color red and text hi give "<font
				// color=red>hi</font>"; mapTemp is the input map itself, so the input list changes
				// too.
				if(list.get(i).get("color")!=null){
					mapTemp.put("text", 
						"<font color="+list.get(i).get("color").toString()+">"+list.get(i).get("text").toString()+"</font>");
				}
				int sizeTemp=Integer.parseInt(list.get(i).get("size").toString());
				// Only text from a nested group of between 2 and size-1 siblings is merged. A text
				// entry that follows the previous one (i-k==1) is appended to the last collected
				// entry, and k advances so the run can go on.
				if(sizeTemp<size&&sizeTemp>1){
					if(i-k==1){
						// append this text to the last entry already collected
						int temp=listTemp.size()-1;
						mapTemp=listTemp.get(temp);
						mapTemp.put("text", listTemp.get(temp).get("text").toString()+list.get(i).get("text").toString());
						listTemp.remove(temp);
						listTemp.add(mapTemp);
						++k;
					}else{
						k=i;
						listTemp.add(mapTemp);
					}
				}else{
					listTemp.add(mapTemp);
				}
			}else{
				listTemp.add(list.get(i));
			}
		}
		return listTemp;
	}
	
	private void logList(ArrayList<Map<String, Object>> list){
		for(Map<String, Object>temp:list){
			Log.e("listHtml:",""+temp);
		}
	}
	
	private String cleanBlank(String words) {
		String newRequest = null;
		if (words != null) {
			// Removes whitespace, e.g. "a b\n" becomes "ab".
			Pattern P = Pattern.compile("\\s*|\t|\r|\n");
			Matcher matcher = P.matcher(words);
			newRequest = matcher.replaceAll("");
		}
		return newRequest;
	}
	
	public String changeHtml(String text) {
		String strHtml=null;
		strHtml = Html.fromHtml(text).toString();
		return strHtml;
	}
	
	/**
	 * Chars 65281 to 65374 are shifted down by 65248 (65281 becomes 33), and char 12288 becomes
	 * 32; each converted char is followed by an added space.
	 */
	public static String ToDBC(String input) { 
		String returnstr="";
        char[] c = input.toCharArray(); 
        for (int i = 0; i < c.length; i++) { 
            if (c[i] == 12288) { 
                c[i] = (char) 32; 
                returnstr+=c[i]+" ";  
                continue; 
            }if (c[i] > 65280 && c[i] < 65375){
            	c[i] = (char) (c[i] - 65248);
            	returnstr+=c[i]+" ";  
            }
            else returnstr+=c[i]; 
        } 
        return returnstr;
	}
	
	public String getHtml(String pUrl){
		// Fetches the page with an HTTP GET through HttpManager and returns the body text.
		HttpManager httpManager=new HttpManager('t');
		return httpManager.connectHttpGet(pUrl);
	}
	
}
