/*
 * Loads remote data through a shared singleton. init must run first, because getNetData reads the
 * node-id string array from the stored Context. getNetData builds a URL with UrlManager and fills
 * a TaskManager. It submits the task to ThreadPoolManager with a Handler made on the calling
 * thread. When that Handler gets the result lists, it prunes blank values, empty maps and empty
 * lists, then passes them to the caller's DataLists callback.
 */
package com.ralvifen.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetManager {
	
	private static NetManager netManager;
	private Context context;
	/**
	 * Overwritten on every getNetData call.
	 */
	private List<String> nodeId;
	
	public static NetManager getInstance() {
		if(netManager==null){
			netManager=new NetManager();
		}
		return netManager;
	}
	
	@SuppressWarnings("static-access")
	public void init(Context pContext){
		this.context=pContext;
	}
	
	
	public void getNetData(DataLists dataLists,String[][] urlTemp,String[] nodeName,int pNodeId,int pPriority){
		String url=createUrl(urlTemp);
		// pNodeId is a string-array resource id whose entries name the keys to extract.
		nodeId=Arrays.asList(context.getResources().getStringArray(pNodeId));
		listsHandler(dataLists, url, nodeName, nodeId, pPriority);
	}
	
	public void getNetData(DataLists Lists,String[][] urlTemp,String[] objectName,String[] arrayName, int pNodeId,int pPriority){
		String url=createUrl(urlTemp);
		nodeId=Arrays.asList(context.getResources().getStringArray(pNodeId));
		listsHandler(Lists, url, objectName, arrayName, nodeId, pPriority);
	}
	
	/**
	 * Each pair [key, value] is URL-encoded as UTF-8 after init runs, e.g. ["q","a b"] calls
	 * setUrl("q","a+b"); a null array adds no pairs.
	 */
	public String createUrl(String[][] temp){
		UrlManager url=UrlManager.getInstance();
		url.init();
		if(temp!=null)
		for(int i=0;i<temp.length;i++){
			try {
				url.setUrl(URLEncoder.encode(temp[i][0], "utf-8"), 
						URLEncoder.encode(temp[i][1], "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url.getUrl();
	}
	
    /**
     * Receives the pruned lists on the thread that made the Handler; the lists may be null.
     */
    public interface DataLists {
        public void get(List<List<Map<String, Object>>> lists);
    }
	
	public void listsHandler(final DataLists dataLists,String url,String[] nodeName,List<String> nodeId,int pPriority){
		// A no-argument Handler binds to the calling thread's Looper, so this method must be
		// called on a thread that has one.
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				List<List<Map<String, Object>>> lists=null;
				lists=getLists(msg.obj);
				cleanLists(lists);
				dataLists.get(lists);
			}
		};
		// "xmlLists" and "jsonLists" are set as the task type, next to the matching name arrays.
		doTask("xmlLists",url,nodeName,nodeId,pPriority,handler);
	}
	
	public void listsHandler(final DataLists dataLists,String url,String[] objectName,String[] arrayName,List<String> nodeId,int pPriority){
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				List<List<Map<String, Object>>> lists=null;
				lists=getLists(msg.obj);
				cleanLists(lists);
				dataLists.get(lists);
			}
		};
		doTask("jsonLists",url,objectName,arrayName,nodeId,pPriority,handler);
	}
	
	private List<List<Map<String, Object>>> getLists(Object obj){
		List<List<Map<String, Object>>> lists=null;
		// Any non-null message object is cast to the nested list type.
		if(obj!=null)lists=(List<List<Map<String, Object>>>)obj;
		return lists;
	}
	
	/**
	 * Removes entries whose value as a string is blank, e.g. {a:" ", b:"x"} becomes {b:"x"}. A
	 * null value becomes "null" and is kept. Maps that end up empty and inner lists that end up
	 * empty are also removed.
	 */
	private void cleanLists(List<List<Map<String, Object>>> lists){
		if(lists==null)return;
		for(int i=0;i<lists.size();i++){
			if(lists.get(i)==null)continue;
			for(int j=0;j<lists.get(i).size();j++){
				if(lists.get(i).get(j)==null)continue;
				Set<String> set=lists.get(i).get(j).keySet();
				if(set!=null&&set.size()!=0){
					for(int k=0;k<set.size();k++){
						// The array is rebuilt from the live keySet on each pass, so after a
						// removal and k-- the same index reaches the next key.
						String keys=set.toArray()[k].toString();
						String value=lists.get(i).get(j).get(keys)+"";
						if(value.trim().equals("")){
							lists.get(i).get(j).remove(keys);
							--k;
						}
					}
				}
				if(lists.get(i).get(j).size()==0){
					 lists.get(i).remove(j);
					 // Stepping j or i back after a removal re-checks the element that shifted
					 // into that slot.
					 --j;
				}
			}
			if(lists.get(i).size()==0){
				lists.remove(i);
				--i;
			}
		}
		if(lists.size()==0)return;
	}
	
	private void logLists(List<List<Map<String, Object>>> lists){
		for(int i=0;i<lists.size();i++){
			for(int j=0;j<lists.get(i).size();j++){
				Log.e("list"+i+":"+j,""+String.valueOf(lists.get(i).get(j)));
			}
		}
	}
	
	private void doTask(String pTaskType, String url,
            String[] nodeName, List<String> nodeId, int pPriority,
            Handler pHandler) {
        // 由线程池执行任务，参数为Task实例
        ThreadPoolManager threadPoolManager = ThreadPoolManager
                .getInstance();
        TaskManager task = new TaskManager();
        task.setUrl(url);
        task.setNodeName(nodeName);
        task.setNodeId(nodeId);
        task.setTaskType(pTaskType);
        task.setPriority(pPriority);
        // The pool runs the task and delivers its result to pHandler.
        threadPoolManager.addTask(task, pHandler);
    }
	
	private void doTask(String pTaskType, String url,
            String[] objectName,String[] arrayName, List<String> nodeId,int pPriority,
            Handler pHandler) {
        // 由线程池执行任务，参数为Task实例
        ThreadPoolManager threadPoolManager = ThreadPoolManager
                .getInstance();
        TaskManager task = new TaskManager();
        task.setUrl(url);
        task.setObjectName(objectName);
        task.setArrayName(arrayName);
        task.setNodeId(nodeId);
        task.setTaskType(pTaskType);
        task.setPriority(pPriority);
        threadPoolManager.addTask(task, pHandler);
    }

}
