/*
 * Holds the parameters of one background job for ThreadManager. The type string ("pic", "xmlLists"
 * or "jsonLists") picks the branch, the Handler receives the result, and the other fields feed
 * that branch. Status "0" marks a pending task; the worker sets "1" before running it and skips
 * any other status.
 */
package com.ralvifen.manager;

import android.os.Handler;

import java.util.List;

public class TaskManager {
	private String status = "0";
	private String url;
	private Handler handler;
	private String key;
	/**
	 * Parent element names for XmlManager; nodeId lists the child names whose text is collected,
	 * and JsonManager also receives it.
	 */
	private String[] nodeName;
	private List<String> nodeId;
	/**
	 * objectName and arrayName are passed to JsonManager for "jsonLists" tasks.
	 */
	private String[] objectName;
	private String[] arrayName;
	/**
	 * 0 means list results are sent at once; any other value delays sending by that many
	 * milliseconds.
	 */
	private long delayedTime = 0;
	private String type;
	private int position;
	private int priority;
	/**
	 * width and height are the target size for sample-size decoding in "pic" tasks.
	 */
	private int width;
	private int height;
	
	public interface AsynFunc {
		public void work();
	}
	
	/**
	 * Sleeps a random 0 to 1000 ms and always returns "0"; an InterruptedException is only
	 * printed.
	 */
	public String execute()
	{
		try {
			Thread.sleep(Math.round(Math.random() * 1000));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return "0";
	}
	public void setPriority(int priority)
	{
		this.priority = priority;
	}
	
	public int getPriority()
	{
		return priority;
	}
	
	public void setTaskType(String taskType)
	{
		this.type = taskType;
	}
	
	public String getTaskType()
	{
		return type;
	}
	
	public void setDelayedTime(long delayedTime)
	{
		this.delayedTime = delayedTime;
	}
	
	public long getDelayedTime()
	{
		return delayedTime;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
	
	public Handler getHandler()
	{
		return handler;
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}
	
	public String getKey()
	{
		return key;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public void setNodeName(String[] nodeName)
	{
		this.nodeName = nodeName;
	}
	
	public String[] getNodeName()
	{
		return nodeName;
	}
	
	public void setObjectName(String[] objectName)
	{
		this.objectName = objectName;
	}
	
	public String[] getObjectName()
	{
		return objectName;
	}
	
	public void setArrayName(String[] arrayName)
	{
		this.arrayName = arrayName;
	}
	
	public String[] getArrayName()
	{
		return arrayName;
	}
	
	public void setNodeId(List<String> nodeId)
	{
		this.nodeId = nodeId;
	}
	
	public List<String> getNodeId()
	{
		return nodeId;
	}
	
	public void setPosition(int position)
	{
		this.position = position;
	}
	
	public int getPosition()
	{
		return position;
	}
	
	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	public int getHeight()
	{
		return height;
	}
}
