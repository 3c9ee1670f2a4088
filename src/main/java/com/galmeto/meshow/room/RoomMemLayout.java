/*
 * Keeps a room's member list view in step with a local member cache and head counts. init builds
 * the adapter, the members list and the handler, so it must run before any other method that reads
 * them. sendMemberRequest asks the socket for a range and sets busy; addMembers, which takes the
 * reply, clears busy, merges members and recomputes tempItemCount. onUserIn, onUserOut, onGuestIn
 * and onGuestOut apply single changes and are skipped while busy. Every change runs under lock and
 * leaves at most one pending message 1 on the handler for the redraw.
 */
package com.galmeto.meshow.room;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galmeto.meshow.R;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.socket.RoomSocketManager;
import com.galmeto.meshow.util.image.ImageCache;
import com.galmeto.meshow.util.image.ImageLoader;

import java.util.ArrayList;

public class RoomMemLayout extends RelativeLayout{
	private ListView memberList;
	
	/**
	 * Cached RoomMember objects in list order; duplicates are detected with contains, which relies
	 * on RoomMember.equals.
	 */
	ArrayList members;
	RoomMemAdapter adapter;

	private Context context;
	/**
	 * True from sendMemberRequest until addMembers or release; while it is set, the single user
	 * and guest events return at once and their changes are dropped.
	 */
	private boolean busy;
	/**
	 * Guards members, the counts and tempItemCount for every method here that changes them.
	 */
	Object lock;
	
	RoomSocketManager socketMessageManager;
	int roomId;
	
	ImageLoader imageLoader;
	ImageCache imageRequest;
	OnMemberActionListener iconClickListener;
	
	Handler handler;
	
	int totalCount; //总共有多少member
	int loadedCount; //游客数量
	int tempItemCount; //当前listview中的item数
	/**
	 * Set back to false by every change made in this class.
	 */
	boolean listLoaded;
	
	 /**
	  * Only stores the context and creates lock; the list view is looked up later, in init.
	  */
	 public RoomMemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.lock = new Object();
	}
	 
	public void setOnIconClickListener(OnMemberActionListener listener){
		this.iconClickListener = listener;
	}
	 
	public final void init(){
		// Only the first call builds the adapter, members and handler; later calls keep the cached
		// members and just drop pending what-0 messages and cached images.
		if(memberList == null){
			memberList = (ListView) findViewById(R.id.mem_list);
			adapter = new RoomMemAdapter(this, memberList, context);
			memberList.setAdapter(adapter);
			
			members = new ArrayList();
			handler = new RoomMemLayoutHandler(this);
		}
		handler.removeMessages(0);
		if(imageLoader != null) {
			imageLoader.getCache().clear();
		}
	}
	 
	public final void show(){
		setVisibility(VISIBLE);
	}
	
	/**
	 * Events are not passed on while hidden, so the cached list is dropped and the next show
	 * fetches it again.
	 */
	public final void hide(){
		setVisibility(GONE);
		// clearMembers touches members directly, so hide must not run before init.
		clearMembers();
	}
	
	public void setSocketMessageManager(RoomSocketManager manager){
		socketMessageManager = manager;
	}
	
	public void setRoomId(int roomId){
		this.roomId = roomId;
	}
	
	/**
	 * 添加member,并更新listview所需的item数
	 */
	public final void addMembers(ArrayList receiveMembers, int receiveTotalCount, int receiveLoadedCount){
		synchronized (lock) {
			
			// Cleared even when nothing below changes, so an empty reply still re-enables the
			// single user and guest events.
			busy = false;
			
			String logMsg = null;
			if(receiveMembers != null)
				logMsg = ">>>addMembers:" + receiveMembers.size() + "  " + receiveLoadedCount + "/" + receiveTotalCount;
			
			// Work is done only if members arrived or either count differs from the cached one; an
			// empty reply with the same counts changes nothing and posts no refresh.
			if((receiveMembers != null && receiveMembers.size() != 0) || this.totalCount != receiveTotalCount || this.loadedCount != receiveLoadedCount){
				totalCount = receiveTotalCount;
				loadedCount = receiveLoadedCount;
				
				logMsg = "begin add member:" + members.size() + " + " + (receiveMembers == null ? 0 : receiveMembers.size());
				
				if(receiveMembers != null && receiveMembers.size() > 0){
					ArrayList temp = new ArrayList(receiveMembers);
					RoomMember roomMem = null;
					for(int i=0; i<temp.size(); i++){
						roomMem = (RoomMember) temp.get(i);
						
						// A member already cached is skipped, so a range that overlaps an earlier
						// one adds nothing twice.
						if(!members.contains(roomMem)){
							members.add(roomMem);
						}
						else
							logMsg = "addMembers,but duplicate RoomMember:" + roomMem;
					}
				}
				
				int memSize = members.size();//添加完成后,当前缓存到本地的memsize
				
				logMsg = "after memberAdded:" + memSize + "  " + loadedCount + "/" + totalCount;
				
				//计算当前list中所需的count值
				int expectedCount = totalCount - loadedCount;//本次取回应有的member size大小
				// Example: totalCount 10 and loadedCount 3 give expectedCount 7; 5 cached members
				// give 6 rows, the last a loading row; 7 cached members give 8 rows while
				// loadedCount is above 0, or 7 rows when it is 0.
				if(memSize < expectedCount){//本地缓存的count < 本次取回应有的count,所以最后一个item设置为刷新状态
					memSize++;//增加一个item来标识正在刷新
					tempItemCount = memSize;
				}else if(memSize == expectedCount){//本地缓存的就是本次取回应有数量,说明所有member已经取回.
					logMsg = "all members is loaded:" + memSize;
					if(loadedCount > 0){//但是仍然有gusetCount,所以仍然添加一个item来标识
						memSize++;
						tempItemCount = memSize;
					}else{//不需要再添加多余item了
						tempItemCount = memSize;
					}
				}else{
					// When the cache is larger than expectedCount, tempItemCount keeps its
					// previous value here, unlike onUserIn and onUserOut, which resize it.
					logMsg = "!!!addMembers, gettedMemberCount=" + memSize + " > totalMemberCount=" + expectedCount;
				}
				
				logMsg = "addMembers,set mTempItemCount = " + tempItemCount;
				
				listLoaded = false;
				
				//保证多个member在短时间内刷新同一个listview时是有效的
				if(!handler.hasMessages(1))
					handler.obtainMessage(1).sendToTarget();
			}
		
		}
	}
	
	/**
	 * 通过socket请求member列表
	 * @param rangBegin
	 * @param rangEnd
	 */
	public final void sendMemberRequest(int rangBegin, int rangEnd){
		synchronized (lock) {
			// setSocketMessageManager must have been called first; otherwise this throws before
			// busy is set.
			if(socketMessageManager == null){
				throw new NullPointerException("mSocketMessageMgr = null");
			}
			// Set before sending, so user and guest events that arrive before the reply are
			// ignored.
			busy = true;
			String sendMsg = ApiRequests.getRoomRangeMessage(rangBegin, rangEnd);
			socketMessageManager.sendMessage(sendMsg);
		}
	}
	
	/**
	 * 新member进入
	 * @param newMember
	 * @param socketType
	 * @param memberCount
	 * @param gusetCount
	 */
	public final void onUserIn(RoomMember newMember,  int socketType, int memberCount, int gusetCount){
		
		// Dropped while a range request is waiting for its reply.
		if(busy)
			return;
		
		synchronized (lock) {
			String logMsg = ">>>onUserIn->" + socketType + ":" + newMember.userName + " " + gusetCount + "/" + memberCount;

			int memSize = members.size();//添加进new member之前的缓存中有多少member
			
			// The counts are taken from the event even when the index below is rejected.
			this.totalCount = memberCount;
			this.loadedCount = gusetCount;
			
			logMsg = "curMemSize=" + memSize + ",mTempItemCount=" + tempItemCount;
			
			// socketType is used as the insert position and must lie in 0..memSize; with 4 cached
			// members, 0 to 4 are accepted, and 5 is rejected with no refresh.
			if(socketType >= 0 && socketType <= memSize){
				if(!members.contains(newMember)){
					members.add(socketType, newMember);
				}else
					logMsg = "onUserIn but mTempMembers has contains:" + newMember;

				memSize = members.size();//添加进new member之后的缓存中有多少member
				
				logMsg = "after addUser,memSize=" + memSize + "  " + loadedCount + "/" + totalCount;
				
				int expectedCount = totalCount - loadedCount;//本次取回应有的member size大小
				if(memSize < expectedCount){//本地缓存的count < 本次取回应有的count,所以最后一个item设置为刷新状态
					memSize++;//增加一个item来标识正在刷新
					tempItemCount = memSize;
				}else if(memSize == expectedCount){//本地缓存的就是本次取回应有数量,说明所有member已经取回.
					logMsg = "all members is loaded:" + memSize;
					if(loadedCount > 0){//但是仍然有gusetCount,所以仍然添加一个item来标识
						memSize++;
						tempItemCount = memSize;
					}else{//不需要再添加多余item了
						tempItemCount = memSize;
					}
				}else{
					logMsg = "!!!onUserIn, gettedMemberCount=" + memSize + " > totalMemberCount=" + expectedCount;
					// If the cache outgrew expectedCount, one extra row is added and totalCount is
					// raised to match; for example totalCount 8, loadedCount 3 and 6 cached
					// members give tempItemCount 7 and totalCount 9.
					tempItemCount = memSize + 1;
					this.totalCount = memSize + loadedCount;
				}
				
				logMsg = "onUserIn,set mTempItemCount = " + tempItemCount;
				
				//保证多个member在短时间内刷新同一个listview时是有效的
				if(!handler.hasMessages(1))
					handler.obtainMessage(1).sendToTarget();
			}else{
				logMsg = "onUserIn : mMembers= " + memSize +" but userIn at idx:" + socketType;
			}
		}
	}
	
	public final void onUserOut(RoomMember outMember, int memberCount, int gusetCount){
		// A null member or a pending range request makes this call do nothing.
		if(outMember == null || busy)
			return;
		synchronized (lock) {
			String logMsg = ">>>onUserOut:" + outMember.userName + " " + gusetCount + "/" + memberCount;
			
			this.totalCount = memberCount;
			this.loadedCount = gusetCount;
			
			// If the member is not cached, only the counts change; tempItemCount stays as it was
			// and no refresh is posted.
			if(!members.contains(outMember)){
				logMsg = "the user out is out of list->" + outMember.userName;
			}else{
				members.remove(outMember);
				int memSize = members.size();
				
				int expectedCount = totalCount - loadedCount;
				if(memSize < expectedCount){//本地缓存的count < 本次取回应有的count,所以最后一个item设置为刷新状态
					memSize++;//增加一个item来标识正在刷新
					tempItemCount = memSize;
				}else if(memSize == expectedCount){//本地缓存的就是本次取回应有数量,说明所有member已经取回.
					logMsg = "all members is loaded:" + memSize;
					if(loadedCount > 0){//但是仍然有gusetCount,所以仍然添加一个item来标识
						memSize++;
						tempItemCount = memSize;
					}else{//不需要再添加多余item了
						tempItemCount = memSize;
					}
				}else{
					logMsg = "!!!onUserOut, gettedMemberCount=" + memSize + " > totalMemberCount=" + expectedCount;
					tempItemCount = memSize + 1;
					this.totalCount = memSize + loadedCount;
				}
				
				// Clears the adapter's selection when the selected member is the one that left.
				if(outMember.equals(adapter.selectedMember))
					adapter.selectedMember = null;
				
				logMsg = "onUserOut,set mTempItemCount = " + tempItemCount;
				
				if(!handler.hasMessages(1))
					handler.obtainMessage(1).sendToTarget();
			}
		}
	}
	
	/**
	 * guest进入,只更新计数和itemCount
	 */
	public final void onGuestIn(int memberCount, int gusetCount){
		if(busy)
			return;
		
		synchronized (lock) {
			this.totalCount = memberCount;
			this.loadedCount  = gusetCount;
			String logMsg = null;
			
			// Guests are not cached, so only the counts move, and that moves expectedCount.
			// Example: with 7 cached, an event with memberCount 10 and guest count 4 gives
			// expectedCount 6; the cache is then larger and tempItemCount is left unchanged.
			int nowMemSize = members.size();
			logMsg = ">>>onGuestIn:nowMemSize = " + nowMemSize + "  " + loadedCount + "/" + totalCount;
			
			int expectedCount = totalCount - loadedCount;//本次取回应有的member size大小
			if(nowMemSize < expectedCount){//本地缓存的count < 本次取回应有的count,所以最后一个item设置为刷新状态
				nowMemSize++;//增加一个item来标识正在刷新
				tempItemCount = nowMemSize;
			}else if(nowMemSize == expectedCount){//本地缓存的就是本次取回应有数量,说明所有member已经取回.
				logMsg = "all members is loaded:" + nowMemSize;
				if(loadedCount > 0){//但是仍然有gusetCount,所以仍然添加一个item来标识
					nowMemSize++;
					tempItemCount = nowMemSize;
				}else{//不需要再添加多余item了
					tempItemCount = nowMemSize;
				}
			}else{
				logMsg = "!!!onGuestIn, gettedMemberCount=" + nowMemSize + " > totalMemberCount=" + expectedCount;
			}
			
			logMsg = "onGuestIn,set mTempItemCount = " + tempItemCount;
			
			if(!handler.hasMessages(1))
				handler.obtainMessage(1).sendToTarget();
		
		}
	}
	
	/**
	 * Same computation as onGuestIn, driven by the counts after a guest leaves.
	 */
	public final void onGuestOut(int memberCount, int gusetCount){
		if(busy)
			return;
		
		synchronized (lock) {
			this.totalCount = memberCount;
			this.loadedCount  = gusetCount;
			String logMsg = null;
			
			int nowMemSize = members.size();
			logMsg = ">>>onGuestOut:nowMemSize = " + nowMemSize + "  " + loadedCount + "/" + totalCount;
			
			int expectedCount = totalCount - loadedCount;//本次取回应有的member size大小
			if(nowMemSize < expectedCount){//本地缓存的count < 本次取回应有的count,所以最后一个item设置为刷新状态
				nowMemSize++;//增加一个item来标识正在刷新
				tempItemCount = nowMemSize;
			}else if(nowMemSize == expectedCount){//本地缓存的就是本次取回应有数量,说明所有member已经取回.
				logMsg = "all members is loaded:" + nowMemSize;
				if(loadedCount > 0){//但是仍然有gusetCount,所以仍然添加一个item来标识
					nowMemSize++;
					tempItemCount = nowMemSize;
				}else{//不需要再添加多余item了
					tempItemCount = nowMemSize;
				}
			}else{
				logMsg = "!!!onGuestOut, gettedMemberCount=" + nowMemSize + " > totalMemberCount=" + expectedCount;
			}
			
			logMsg = "onGuestOut,set mTempItemCount = " + tempItemCount;
			
			if(!handler.hasMessages(1))
				handler.obtainMessage(1).sendToTarget();
		
		}
	}
	
	/**
	 * Zeroes the counts and the cache under lock and asks the adapter to reset its counts;
	 * resetMembers does the same but calls adapter.clearMembers instead.
	 */
	public final void clearMembers(){
		synchronized (lock) {
			loadedCount  = 0;
			totalCount = 0;
			members.clear();
			tempItemCount = 0;
			listLoaded = false;
			if(adapter!=null)adapter.resetCounts();
		}
	}
	
	/**
	 * 重置
	 */
	public final void resetMembers(){
		synchronized (lock) {
			loadedCount = 0;
			totalCount = 0;
			members.clear();
			tempItemCount = 0;
			listLoaded = false;
			if(adapter!=null)adapter.clearMembers();
		}
	}
	
	/**
	 * Drops the listener and image cache, clears busy so later events are handled, empties the
	 * cache, detaches the adapter, removes any pending message 1 and removes all child views.
	 */
	public final void release(){

		synchronized (lock) {
			this.iconClickListener = null;
			if(imageLoader != null){
				imageLoader.getCache().clear();	
				imageLoader = null;
			}
			busy = false;
			resetMembers();
			if(memberList!=null)memberList.setAdapter(null);
			if(handler!=null)handler.removeMessages(1);
			removeAllViews();
		}
	}

}
