/*
 * Runs a background worker that downloads queued pictures one at a time and tells the requesting
 * screen when a file has arrived. Callers use getInstance, whose first call starts the worker
 * thread, then add or add2first to queue a request keyed by id. The static ids list keeps the
 * order and picha holds each id's details; both are changed only while holding the ids lock. The
 * worker takes the head, downloads it outside the lock through Util.getRemotePic, requeues
 * failures at the tail, and on success refreshes or broadcasts to the screen given as ctx.
 */
package com.ralvifen.mala.utils;

import android.content.Context;
import android.content.Intent;

import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.Chat_main;
import com.ralvifen.mala.ui.Follow_main;
import com.ralvifen.mala.ui.Friend_main;
import com.ralvifen.mala.ui.NoAccountActivity;
import com.ralvifen.mala.ui.QueryList;
import com.ralvifen.mala.ui.ShowPicList;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.ui.ThirdpartyFriend;
import com.ralvifen.mala.ui.UserInfor;
import com.ralvifen.mala.ui.diary.DiaryDetail;
import com.ralvifen.mala.ui.diary.DiaryList;
import com.ralvifen.mala.ui.group.GroupActivity;
import com.ralvifen.mala.ui.group.GroupStatusL;
import com.ralvifen.mala.ui.group.MyGroupInfo;
import com.ralvifen.mala.ui.group.MyGroupInfoEdit;
import com.ralvifen.mala.ui.group.MyGroupList;
import com.ralvifen.mala.ui.group.SurroundingGroupList;
import com.ralvifen.mala.ui.option.BlackList;
import com.ralvifen.mala.ui.login.WeiboInfoAdd;
import com.ralvifen.mala.ui.option.MyInfo;
import com.ralvifen.mala.ui.option.MyInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class BackPicThread implements Runnable {
    /**
     * Created on the first getInstance call; each construction starts another worker thread, and
     * all of them share the static queue.
     */
    private static BackPicThread instance;
    private static HashMap<String, Hashtable> picha = new HashMap<String, Hashtable>();
    private static ArrayList<String> ids = new ArrayList<String>();
    /**
     * Private and never cleared in this class, so the loop lasts as long as the thread.
     */
    private boolean runFlag = true;

    public BackPicThread() {
        try {
            new Thread(this).start();
        } catch (Exception e) {
        }
    }

    /**
     * Drops every pending request; a download already taken off the queue still finishes.
     */
    public void clear() {
        synchronized (ids) {
                ids.clear();
                picha.clear();
        }
    }

    public static BackPicThread getInstance() {
        if (instance == null) {
            instance = new BackPicThread();
        }
        return instance;
    }

    @Override
    public void run() {
        while (runFlag) {
            Hashtable url = null;
            try {
                // The head is removed from both collections before the download, so add accepts
                // the same id again while that download is in flight.
                synchronized (ids) {
                    if (ids.size() > 0) {
                        String id = ids.get(0);
                        url = picha.get(id);
                        ids.remove(0);
                        picha.remove(id);
                    }
                }
            } catch (Exception e) {
            }
            // Called outside the lock so adds are not held up by the network; with an empty queue
            // url stays null and doBack does nothing.
            doBack(url);
            try {
                // The 5 ms pause keeps the loop from spinning flat out while the queue is empty.
                Thread.sleep(5);
            } catch (Exception ee) {
            }
        }
    }

    private void doBack(Hashtable url) {
        try {
            if (url!=null) {
                String u = (String) url.get("url");
                String local = (String) url.get("local");
                Context ctx = (Context) url.get("ctx");
                String rounddeal = (String) url.get("round");
                String id = (String) url.get("id");
                boolean rd = false;
                // Only "1" sets the flag passed to getRemotePic; a missing round value makes
                // equals throw, and the outer catch drops the request silently.
                if (rounddeal.equals("1")) {
                    rd = true;
                }
                boolean result = Util.getRemotePic(u, local, ctx, rd, null);
                // A failed download goes back to the tail of the queue, for three tries in all;
                // the screen that shows the picture asks for it again later.
                if (!result) {
                    // download failed: queue it again
                    int tries = url.containsKey("tries") ? (Integer) url.get("tries") : 1;
                    // Traced: tries is 1 when absent, so the first failure stores 2, the second
                    // stores 3, and the third is dropped because 3 is not below 3.
                    if (tries < 3) {
                        synchronized (ids) {
                            url.put("tries", tries + 1);
                            ids.add(id);
                            picha.put(id, url);
                        }
                    }
                } else if (ctx instanceof MyInfo) {
                    ((BaseActivity) ctx).refresh((byte) 11);
                } else if (ctx instanceof ShowPicList) {
                    ((BaseActivity) ctx).refresh((byte) 11);
                } else if (ctx instanceof UserInfor
                        || ctx instanceof Chat_main
                        || ctx instanceof NoAccountActivity
                        || ctx instanceof Surrounding
                        || ctx instanceof Friend_main
                        || ctx instanceof Follow_main
                        || ctx instanceof BlackList || ctx instanceof QueryList || ctx instanceof ThirdpartyFriend || ctx instanceof MyGroupList || ctx instanceof MyGroupInfo || ctx instanceof MyGroupInfoEdit || ctx instanceof SurroundingGroupList || ctx instanceof GroupStatusL || ctx instanceof GroupActivity || ctx instanceof DiaryList || ctx instanceof DiaryDetail || ctx instanceof MyInfo2 || ctx instanceof WeiboInfoAdd){
                    // MyInfo and ShowPicList are refreshed directly with code 11; the screens
                    // listed here get the picrefresh broadcast instead, and any other context gets
                    // nothing.
                    Intent intent = new Intent();
                    intent.setAction("picrefresh");
                    ctx.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends to the tail; an id that is already pending or a url that Util.isNull treats as empty
     * is ignored, so the first request for an id wins.
     */
    public void add(String url, String local, Context ctx, String round,
                    String id) {
        synchronized (ids) {
            try {
                boolean con = picha.containsKey(id);
                if (!con && !Util.isNull(url)) {
                    Hashtable hash = new Hashtable();
                    hash.put("url", url);
                    hash.put("local", local);
                    hash.put("ctx", ctx);
                    hash.put("round", round);
                    hash.put("id", id);
                    ids.add(id);
                    picha.put(id, hash);
                }
            } catch (Exception e) {
            }
        }
    }

    public void add2first(String url, String local, Context ctx, String round,
                          String id) {
        synchronized (ids) {
            // Removing the old details makes the check below always pass, but the id keeps its old
            // place in ids; when the worker reaches that place, picha has no entry and it is
            // skipped.
            if (picha.containsKey(id)) {
                picha.remove(id);
            }
            try {
                boolean con = picha.containsKey(id);
                // With an empty url the old details are already gone, so the pending request is
                // cancelled rather than moved to the front.
                if (!con && !Util.isNull(url)) {
                    Hashtable hash = new Hashtable();
                    hash.put("url", url);
                    hash.put("local", local);
                    hash.put("ctx", ctx);
                    hash.put("round", round);
                    hash.put("id", id);
                    ids.add(0, id);
                    picha.put(id, hash);
                }
            } catch (Exception e) {
            }
        }
    }
}
