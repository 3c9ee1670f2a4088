/*
 * Fetches a document as text and runs it through one shared SAX reader whose content handler is
 * this singleton, collecting the text of chosen child elements into lists of maps. resolution
 * resets the parse state with setContentNodes, parses, and then returns the list built by the
 * startElement, characters and endElement callbacks. All state lives in instance fields shared by
 * every caller, so two resolutions must not run at once.
 */
package com.ralvifen.manager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlManager extends DefaultHandler {
	private static XmlManager xmlManager = null;
	
	private static XMLReader reader;

	private List<Map<String, Object>> content;
	
	private Map<String, Object> map;
	
	private StringBuffer currStr; 
	
	private List<List<Map<String, Object>>> contentList;

	private String[] _parentNodes;
	
	private List<String> mNodes;

	/**
	 * Depth of nested parent elements, -1 outside any parent. contentIndex counts every parent
	 * opened so far, and contentNum[d] counts the parents opened at depth d.
	 */
	private int currIndex;
	
	private int contentIndex;
	
	private int[] contentNum;
	
	private int[] mapNum;

	public static XmlManager getInstance()
	{
		if(xmlManager == null)
		{
			xmlManager = new XmlManager();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try
			{
				SAXParser parser = factory.newSAXParser();
				reader = parser.getXMLReader();
				// do not resolve external entities from downloaded documents
				try
				{
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (SAXException e)
				{
					e.printStackTrace();
				}
				reader.setContentHandler(xmlManager);
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
		}
		return xmlManager;
	}
	
	public List<List<Map<String,Object>>> resolution(String url,String[] nodeNames,List<String> nodeIds)
	{
		HttpManager httpManager = new HttpManager('t');
		String result = httpManager.connectHttpGet(url);
		
		setContentNodes(nodeNames,nodeIds);
		
		try
		{
			// Parse errors are only printed, so the lists built before the error are returned.
			reader.parse(new InputSource(new StringReader(result)));	
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		
		return xmlManager.getContentsList();
	}
	
	/**
	 * Must run before each parse: it clears the counters and starts an empty result list.
	 */
	public void setContentNodes(String[] nodes, List<String> nodeIds)
	{
		_parentNodes = nodes;
		mNodes = nodeIds;
		currIndex = -1;
		contentIndex = -1;
		contentNum = new int[_parentNodes.length];
		mapNum = new int[_parentNodes.length];
		for(int i = 0;i < _parentNodes.length;i ++)
		{
			contentNum[i] = 0;
			mapNum[i] = 0;
		}
		currStr = new StringBuffer();
		contentList = new ArrayList<List<Map<String, Object>>>();
	}

	public List<List<Map<String, Object>>> getContentsList()
	{
		return contentList;
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException
	{
		// Text is gathered from each start tag on, so a leaf's text is complete when its end tag
		// arrives, even if characters is called several times.
		currStr.setLength(0);

		for (int i = 0; i < _parentNodes.length; i++)
		{
			// Each occurrence of a parent name opens a new list holding one empty map.
			if (_parentNodes[i].equals(localName))
			{
				currIndex++;
				contentIndex++;
				contentNum[currIndex]++;
				content = new ArrayList<Map<String, Object>>();
				contentList.add(content); 
				content = contentList.get(contentIndex);
				
				mapNum[currIndex] ++ ;
				map = new HashMap<String,Object>();
				content.add(map);
			}
		}
		
		for (int i = 0; i < mNodes.size(); i++)
		{
			if (mNodes.get(i).equals(localName))
			{
				// A child name already present in the current map starts a new map: with parent
				// "item", child "name" and <item><name>a</name><name>b</name></item>, the result
				// is [[{name=a},{name=b}]].
				if(map.get(mNodes.get(i)) != null)
				{
					mapNum[currIndex] ++ ;
					map = new HashMap<String,Object>();
					content.add(map);
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException
	{
		currStr.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException
	{
		for (int i = 0; i < _parentNodes.length; i++)
		{
			if (_parentNodes[i].equals(localName))
			{
				// Depth returns to -1 after a top-level parent closes; the lookup below still uses depth 0.
				currIndex--;
				int index = 0;
				for(int j = 0;j < Math.max(currIndex, 0) + 1;j ++)
				{
					index += contentNum[j];
				}
				// After a parent closes, the current list becomes the one at the sum of contentNum
				// up to the depth, minus one, and map becomes its last map; in the one-item
				// example that is list 0 and the {name=b} map.
				content = this.contentList.get(index - 1);
				
				map = content.get(content.size() - 1);
			}
		}
		
		for (int i = 0; i < mNodes.size(); i++)
		{
			if (mNodes.get(i).equals(localName))
			{
				// Stores the gathered text under the element name in the current map.
				map.put(localName, currStr.toString());
			}
		}
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}
}
