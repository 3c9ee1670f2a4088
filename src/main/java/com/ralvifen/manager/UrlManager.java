/*
 * Builds a list url: init resets it to root, setUrl appends "_first-last", and getUrl appends
 * "/json.js". getUrl changes the stored url on every call, so init must come first for each new
 * url.
 */
package com.ralvifen.manager;

public class UrlManager {
	
	private static UrlManager urlManager = null;
	
	private String url;
	
	public String root = System.getProperty("meshow.www", "http://www.live.example") + "/CDN/output/M/3/I/10002002/P/";
	
	public String suffix = "/json.js";
	
	public static UrlManager getInstance()
	{
		if(urlManager == null)
		{
			urlManager = new UrlManager();
		}
		return urlManager;
	}
	
	public void init()
	{
		url = root;
	}
	
	public void setUrl(String firstUrl,String lastUrl)
	{
		url += "_" + firstUrl + "-" + lastUrl;
	}
	
	public String getUrl()
	{
		url += suffix;
		return url;
	}
}
