/*
 * Shows another user's profile. It starts from the UserFriend passed in the Intent and shows any
 * portrait already on disk, then GetUserInfoTask fetches the profile XML, fills that same uf
 * object and a fresh picture list, and setInfo redraws the screen. Picture downloads queued on
 * BackPicThread are picked up by the "picrefresh" receiver, which refreshes the grid and sets the
 * head image once a file can be read. The follow, blacklist and report actions run as AsyncTasks
 * that read the shared relation and action fields set by onClick just before execute. On success
 * they update isnotice or isblack, static friend lists and the local database. The left arrow or a
 * rightward swipe hands uf to UserInfor2 and closes this screen.
 */
package com.ralvifen.mala.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.MyView.MyGridView;
import com.ralvifen.mala.ui.MyView.SquarBackGroud;
import com.ralvifen.mala.ui.adapter.HeadAdapter;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.ui.option.BlackList;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.AbstractIMMessage;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UserInfor extends BaseActivity implements View.OnClickListener{
    ImageButton notice_bt;
    TextView notice_tv;
    ImageView leftiv;
    /**
     * True when the viewer follows this user. setInfo sets it from relation 2 or 5 and
     * ToNoticeTask flips it, and onClick uses it to choose action 1 (add) or 2 (remove) for the
     * follow button.
     */
    boolean isnotice;
    /**
     * True when this user is on the viewer's blacklist (relation 4). It sets the first label of
     * the blacklist dialog, chooses add or remove, and is passed to Util.toChat.
     */
    boolean isblack;
    ImageView headiv;
    /**
     * Set once a bitmap has been put on headiv, so later refreshes from onCreate, setInfo or the
     * receiver leave the head image alone.
     */
    boolean headinit;
    ImageView infobgiv;
    ImageView sexiv;
    ImageView chativ;
    Button left_tv;
    Button right_tv;
    /**
     * The profile being shown. GetUserInfoTask writes the fetched values into this same object, so
     * the copy later passed to UserInfor2 carries them.
     */
    UserFriend uf;
    ScrollView scroll;
    private MainSocketClient socketClient;
    TextView title_tv;
    TextView name_tv;
    TextView signature_tv;
    TextView postion_tv;
    TextView pretime_tv;
    TextView age_tv;
    TextView picnum_tv;
    TextView follownum_tv;
    RelativeLayout toblack_ll;
    TextView toblack_tv;
    RelativeLayout notice_ll;
    TextView noticemsg;
    MyGridView pics_gv;
    HeadAdapter picAdapter;
    /**
     * Backing list for the picture grid and the picture viewer. It is changed only on the main
     * thread, in GetUserInfoTask.onPostExecute and setInfo, and entry 0 is the portrait when there
     * is one.
     */
    ArrayList<Pic> picids=new ArrayList<Pic>();
    /**
     * Shared inputs of ToNoticeTask and ToBlackTask, set in onClick right before execute: relation
     * 2 is used for follow and 4 for blacklist, action 1 adds and 2 removes.
     */
    int relation;
    int action;
    /**
     * Holds this activity; MyGestureListener uses it to build the Intent for UserInfor2.
     */
    private Context context;
    /** 滑动的方向*/
    private int way;
    /**是否手指滑动结束*/
    private boolean isGestureEnd;
    /**
     * Kept so showToast reuses one Toast instead of creating a new one per call.
     */
    private Toast mToast;
    private GestureDetector mGestureDetector;
    /**
     * Redraws the grid on each "picrefresh" broadcast. picAdapter already exists because onCreate
     * creates it before registering this receiver.
     */
    private BroadcastReceiver refreshReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            picAdapter.notifyDataSetChanged();
            // The head image is taken from the first picture only while headinit is false; if its
            // file cannot be read yet, a later broadcast tries again.
            if(!headinit&&picids.size()>0){
                Pic pic=picids.get(0);
                Bitmap bm=Util.getLocalPic(pic.getUrl_local(), false, "");
                if(bm!=null){
                    headiv.setBackgroundDrawable(new BitmapDrawable(bm));
                    headinit=true;
                }
            }
        }
    };
    /**
     * Fetches and parses the profile XML. It returns "1" on success, the server's "error" text on
     * a non-1 status, Constants.NETERROR on an empty response or when an exception is thrown, or
     * the offline message.
     */
    private class GetUserInfoTask extends AsyncTask<Void, Void, String> {
        /**
         * Sampled on the UI thread in onPreExecute; doInBackground only reads it.
         */
        boolean netcan;
        /**
         * Built on the worker thread and copied into picids only in onPostExecute, so the list the
         * adapter reads is not changed off the main thread.
         */
        ArrayList<Pic> loadedPics=new ArrayList<Pic>();

        @Override
        protected void onPreExecute() {
            netcan = Util.CheckNetwork(UserInfor.this);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String s = "";
            if (netcan) {
                // The profile is requested for the user id that uf holds when the task starts.
                String url = NetConn.getUserInfo(uf.getUser_id(), 0);
                String xml = NetConnection.getHtml(url,"utf-8");
                if(Util.isNull(xml)) s=Constants.NETERROR;
                else{
                    try {
                        InputStream inStream = new ByteArrayInputStream(xml.getBytes());
                        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dombuilder = domfac.newDocumentBuilder();
                        Document doc = dombuilder.parse(inStream);
                        Element root = doc.getDocumentElement();
                        // The status element is parsed to an int; any value other than 1 takes the
                        // error branch and returns the server's "error" text.
                        int st=Util.toInt(Util.getValue(root, "status"));
                        if(st==1){
                            String portrait_id=Util.getValue(root, "portrait_id");
                            loadedPics.clear();
                            // Each photo element becomes a Pic with remote small and large URLs
                            // and local file names derived from this user's id and the photo id;
                            // the small file is queued on BackPicThread with add2first.
                            NodeList stopnotes = root.getElementsByTagName("photo");
                            for (int i = 0; i < stopnotes.getLength(); i++) {
                                Element stopNode = (Element) stopnotes.item(i);
                                String id=Util.getValue(stopNode, "photo_id");
                                String smallurl=Util.getValue(stopNode, "link");
                                String bigurl=Util.getValue(stopNode, "source_url");
                                String filename_small=Util.getPicName_local_small(UserInfor.this, uf.getUser_id(), id);
                                String filename_big=Util.getPicName_local_large(UserInfor.this, uf.getUser_id(), id);

                                Pic pic=new Pic();
                                pic.setId(id);
                                pic.setUrl_large_local(filename_big);
                                pic.setUrl_large_remote(bigurl);
                                pic.setUrl_local(filename_small);
                                pic.setUrl_remote(smallurl);
                                BackPicThread.getInstance().add2first(smallurl, filename_small, UserInfor.this, "1", id);
                                // The photo whose id equals portrait_id goes to index 0 and the
                                // rest keep their order. For photos A, B, C with portrait_id B,
                                // the list becomes B, A, C, so the portrait leads the grid and is
                                // what the head image and head tap show.
                                if(id.equals(portrait_id)) loadedPics.add(0,pic);
                                else loadedPics.add(pic);
                            }

                            String userid = Util.getValue(root, "user_id");
                            String malauid = Util.getValue(root, "mala_uid");
                            String malaname = Util.getValue(root, "username");
                            String email = Util.getValue(root, "email");
                            // Every profile loaded here is stored with type 1.
                            int type=1;
                            String name = Util.getValue(root, "name");
                            String fans_count = Util.getValue(root, "fans_count");
                            String recommend_count = Util.getValue(root, "recommend_users_num");
                            int sex = Util.toInt(Util.getValue(root, "sex"));
                            String birthday = Util.getValue(root, "birthday");
                            String signature = Util.getValue(root, "signature");
                            double longitude = Util.toDouble(Util.getValue(root, "longitude"));
                            double latitude = Util.toDouble(Util.getValue(root, "latitude"));
                            String place_distance = Util.getValue(root, "place_distance");
                            String place_time = Util.getValue(root, "place_time");
                            String login_time = Util.getValue(root, "login_time");
                            String portrait = Util.getValue(root, "portrait_id");
                            String portrait_url = Util.getValue(root, "portrait_url");
                            String portrait_url_local=Util.getPicName_local_small(UserInfor.this, userid,portrait);
                            Util.getValue(root, "photo_num");
                            // This local relation shadows the field of the same name, so the
                            // relation field used by ToNoticeTask and ToBlackTask is not changed
                            // by loading a profile.
                            int relation=Util.toInt(Util.getValue(root, "relation"));
                            String reg_time=Util.getValue(root, "reg_time");
                            String favor=Util.getValue(root, "favor");
                            String job=Util.getValue(root, "job");
                            String company=Util.getValue(root, "company");
                            String school=Util.getValue(root, "school");
                            String perennial_place=Util.getValue(root, "perennial_place");
                            String person_web=Util.getValue(root, "person_web");
                            String background_id=Util.getValue(root, "background_id");
                            String background_url=Util.getValue(root, "background_url");
                            // The background is stored and queued for download only when both id
                            // and URL are present; otherwise uf keeps its earlier background
                            // values and setInfo falls back to a built-in drawable.
                            if(!Util.isNull(background_id)&&!Util.isNull(background_url)){
                                String backgroud_url_local=Util.getBackgroundPicName_local_small(UserInfor.this, userid, background_id);
                                uf.setBackground_id(background_id);
                                uf.setBackgroud_url(background_url);
                                uf.setBackgroud_url_local(backgroud_url_local);
                                BackPicThread.getInstance().add(background_url,backgroud_url_local, UserInfor.this, "0", background_id);
                            }

                            // Each group element becomes a MyGroup. Its local head file name is
                            // keyed by the group id rather than the user id, and its head picture
                            // is queued with add2first.
                            ArrayList<MyGroup> grouplist=new ArrayList<MyGroup>();
                            NodeList groupnotes = root.getElementsByTagName("group");
                            for (int i = 0; i < groupnotes.getLength(); i++) {
                                Element stopNode = (Element) groupnotes.item(i);
                                String id=Util.getValue(stopNode, "id");
                                String address=Util.getValue(stopNode, "address");
                                String theme=Util.getValue(stopNode, "theme");
                                String portrait_id2=Util.getValue(stopNode, "portrait_id");
                                String portrait_url2=Util.getValue(stopNode, "portrait_url");
                                String portrait_url_local2=Util.getPicName_local_small(UserInfor.this, id, portrait_id2);
                                MyGroup myGroup=new MyGroup();
                                myGroup.setId(id);
                                myGroup.setTheme(theme);
                                myGroup.setAddress(address);
                                myGroup.setHead_url(portrait_url2);
                                myGroup.setHead_url_local(portrait_url_local2);
                                BackPicThread.getInstance().add2first(portrait_url2, portrait_url_local2, UserInfor.this, "1", portrait_id2);
                                grouplist.add(myGroup);
                            }

                            String diary_id=Util.getValue(root, "diary_id");
                            String diary_content=Util.getValue(root, "diary_content");
                            String diary_distance=Util.getValue(root, "diary_distance");
                            String image_id=Util.getValue(root, "image_id");
                            String diary_image=Util.getValue(root, "diary_image");
                            String diary_published_date=Util.getValue(root, "diary_published_date");

                            // All parsed values are written into uf in place, so setInfo and the
                            // screens opened later read them from the same object.
                            uf.setUser_id(userid);
                            uf.setMala_uid(malauid);
                            uf.setMala_name(malaname);
                            uf.setEmail(email);
                            uf.setType(type);
                            uf.setName(name);
                            uf.setFans_count(fans_count);
                            uf.setRecommend_count(recommend_count);
                            uf.setSex(sex);
                            uf.setBirthday(birthday);
                            uf.setSignature(signature);
                            uf.setLongtitude(longitude);
                            uf.setLatitude(latitude);
                            uf.setPlace_distance(place_distance);
                            uf.setPlace_time(place_time);
                            uf.setLogin_time(login_time);
                            uf.setPortrait_url(portrait_url);
                            uf.setPortrait_url_local(portrait_url_local);
                            uf.setPortrait(portrait);
                            uf.setRelation(relation);
                            uf.setReg_time(reg_time);
                            // Only the flags matching the relation are set to 1: 2 sets innotice,
                            // 3 sets infollow, 4 sets inblack, and 5 sets both innotice and
                            // infollow. Any other value leaves all three as they were.
                            switch (relation) {
                                case 2://关注
                                    uf.setInnotice(1);
                                    break;
                                case 3://粉丝
                                    uf.setInfollow(1);
                                    break;
                                case 4://黑名单
                                    uf.setInblack(1);
                                    break;
                                case 5://关注+粉丝
                                    uf.setInfollow(1);
                                    uf.setInnotice(1);
                                    break;
                            }
                            uf.setFavor(favor);
                            uf.setJob(job);
                            uf.setCompany(company);
                            uf.setSchool(school);
                            uf.setPerennial_place(perennial_place);
                            uf.setPerson_web(person_web);

                            uf.setGrouplist(grouplist);

                            // The diary preview's local name is built from this user's id and
                            // image_id, and the remote diary_image is queued only when that name
                            // is not empty.
                            String preview_url_local= Util.getPicName_local_small(UserInfor.this, uf.getUser_id(), image_id);
                            if(!Util.isNull(preview_url_local)){
                                BackPicThread.getInstance().add(diary_image, preview_url_local, UserInfor.this, "1", image_id);
                            }

                            uf.setDiary_id(diary_id);
                            uf.setDiary_content(diary_content);
                            uf.setDiary_distance(diary_distance);
                            uf.setImage_id(image_id);
                            uf.setDiary_image(diary_image);
                            uf.setDiary_image_local(preview_url_local);
                            uf.setDiary_published_date(diary_published_date);
                            // "1" is the success marker that onPostExecute compares against.
                            s = "1";
                        }else s=Util.getValue(root, "error");
                        inStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse or stream failure is reported with the same NETERROR text as an
                        // empty response.
                        s=Constants.NETERROR;
                    }
                }
            } else {
                s = "当前网络不可用,请设置";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only on success are picids replaced and the screen redrawn; any other result string
            // is shown to the user as is.
            if (result.equals("1")){
                picids.clear();
                picids.addAll(loadedPics);
                setInfo(uf,true);
            }
            else	Util.unConfirmMsg(UserInfor.this, result);
            super.onPostExecute(result);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(refreshReceiver);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socketClient = MainSocketClient.getInstance();
        setTitle("好友信息", this, R.layout.common_bt_left_right_title, R.layout.sinfor1);
        ((SquarBackGroud)findViewById(R.id.father)).setView(findViewById(R.id.overview), findViewById(R.id.infobg));
        context=this;
        // A missing extra, or one that is not a UserFriend, leaves uf null, and an empty
        // UserFriend is used instead.
        Parcelable obj=getIntent().getParcelableExtra("friend");
        if(obj instanceof UserFriend){
            uf=(UserFriend) obj;
        }
        if(uf==null) uf=new UserFriend();

        noticemsg=(TextView) findViewById(R.id.noticemsg);  ;

        headiv=(ImageView) findViewById(R.id.headpic);
        headiv.setOnClickListener(this);
        sexiv=(ImageView) findViewById(R.id.sex);
        chativ=(ImageView) findViewById(R.id.totalk);
        chativ.setOnClickListener(this);
        // When opened with "self" set, the chat button is hidden.
        Boolean self=(Boolean) getIntent().getBooleanExtra("self",false);
        if(self){
            chativ.setVisibility(View.GONE);
        }

        leftiv = (ImageView) findViewById(R.id.leftiv);
        leftiv.setOnClickListener(this);
        title_tv= (TextView) findViewById(R.id.title);
        name_tv= (TextView) findViewById(R.id.name);
        signature_tv= (TextView) findViewById(R.id.signature);
        postion_tv= (TextView) findViewById(R.id.position);
        pretime_tv= (TextView) findViewById(R.id.pretime);
        age_tv= (TextView) findViewById(R.id.age);
        picnum_tv= (TextView) findViewById(R.id.picnum);
        follownum_tv= (TextView) findViewById(R.id.follownum);
        // The follow and blacklist views are looked up and wired only when online. setInfo touches
        // notice_bt and notice_tv only under the same Common.online check. When offline, the
        // button column is hidden, a login hint is shown and the chat icon turns grey.
        if(Common.online){
            notice_bt=(ImageButton) findViewById(R.id.addnotice);
            notice_bt.setOnClickListener(this);
            notice_tv=(TextView) findViewById(R.id.addnotice_tv);
            toblack_tv=(TextView) findViewById(R.id.toblack_tv);

            notice_ll=(RelativeLayout) findViewById(R.id.addnotice_ll);
            notice_ll.setOnClickListener(this);
            toblack_ll=(RelativeLayout) findViewById(R.id.toblack_ll);
            toblack_ll.setOnClickListener(this);
            noticemsg.setVisibility(View.GONE);
            // On the viewer's own profile the whole button bar is hidden.
            if(uf.getUser_id().equals(Constants.myInfo.getUser_id())){
                LinearLayout bll=(LinearLayout) findViewById(R.id.btll);
                bll.setVisibility(View.GONE);
            }
        }else{
            LinearLayout bll=(LinearLayout) findViewById(R.id.btll);
            bll.setBackgroundColor(getResources().getColor(R.color.noticebg));
            LinearLayout btco=(LinearLayout) findViewById(R.id.btcol);
            btco.setVisibility(View.GONE);
            noticemsg.setText("登录后您可以与Ta对话");
            chativ.setImageResource(R.drawable.zl_dh_hui);
        }
        left_tv=(Button) findViewById(R.id.left);
        left_tv.setOnClickListener(this);


        right_tv=(Button) findViewById(R.id.right);
        right_tv.setOnClickListener(this);
        // The right title button always opens AddFriend, whichever profile is shown.
        right_tv.setText("添加");

        infobgiv = (ImageView) findViewById(R.id.infobg);

        pics_gv = (MyGridView) findViewById(R.id.pics);
        // The grid is driven by picids, and notifyDataSetChanged is called after each change to
        // that list.
        picAdapter=new HeadAdapter(this,picids,false);
        pics_gv.setAdapter(picAdapter);
        pics_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                // A tap on a thumbnail opens the picture viewer at that position in picids.
                Util.showPic(UserInfor.this, picids, pos);
            }
        });


        // Before the fetch, the head image is taken from a portrait file already on disk, if there
        // is one; on success headinit stops later code from replacing it.
        Bitmap bm = Util.getLocalPic(uf.getPortrait_url_local(), false, "");
        if (bm != null) {
            headiv.setBackgroundDrawable(new BitmapDrawable(bm));
            headinit=true;
        }
        RelativeLayout viewSnsLayout = (RelativeLayout) findViewById(R.id.rlf);
        viewSnsLayout.setLongClickable(true);

        scroll = (ScrollView) findViewById(R.id.scroll);

        ((SquarBackGroud)findViewById(R.id.father)).setView(findViewById(R.id.overview), findViewById(R.id.infobg));
        // Listens for the "picrefresh" broadcast until onDestroy; registered once.
        IntentFilter filter = new IntentFilter();
        filter.addAction("picrefresh");
        registerReceiver(refreshReceiver, filter);
        // The fetch starts after the receiver is registered, so a "picrefresh" broadcast sent
        // while pictures load is not missed.
        new GetUserInfoTask().execute();

    }
    @Override
    public void onClick(View v) {
        // For a frozen account, the follow and blacklist controls only show the freeze detail;
        // other buttons are handled as usual.
        if(Constants.myInfo.getFreeze()==1&&(v.getId() == R.id.addnotice || v.getId() == R.id.addnotice_ll || v.getId() == R.id.toblack_ll)){
            Util.unConfirmMsg(this, Constants.myInfo.getFreeze_detail());
        }else{
            switch (v.getId()) {
                case R.id.left:
                    //返回
                    finish();
                    break;
                case R.id.right:
                    startActivity(new Intent(this,AddFriend.class));
                    break;
                case R.id.headpic:
                    if(picids!=null){
                        // Index 0 is the portrait whenever the fetch or setInfo found one.
                        Util.showPic(UserInfor.this, picids, 0);
                    }
                    break;
                case R.id.leftiv:
                    // Passes uf and the self flag to UserInfor2 and finishes, so the two profile
                    // screens replace each other rather than stacking.
                    Intent i = new Intent(UserInfor.this, UserInfor2.class);
                    i.putExtra("friend", uf);
                    i.putExtra("self", getIntent().getBooleanExtra("self", false));
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                    break;

                case R.id.totalk:
                    if(Common.online){
                        // A frozen account may still chat, but only with users whose id is a key
                        // in Friend_main.friendList or Follow_main.friendList.
                        if(Constants.myInfo.getFreeze()==1&&!Friend_main.friendList.containsKey(uf.getUser_id())&&!Follow_main.friendList.containsKey(uf.getUser_id())){
                            Util.unConfirmMsg(this, Constants.myInfo.getFreeze_detail());
                        }
                        else
                            Util.toChat(UserInfor.this, uf,isblack,null);
                    }
                    break;
                case R.id.addnotice:
                case R.id.addnotice_ll:
                    // Both branches use relation 2. isnotice decides between action 1 (follow) and
                    // action 2 (unfollow).
                    if(!isnotice){
                        relation=2;
                        action=1;
                        new ToNoticeTask().execute();
                    }else{
                        relation=2;
                        action=2;
                        new ToNoticeTask().execute();
                    }
                    break;
                case R.id.toblack_ll:
                    // The first item's label depends on isblack. Item 0 toggles the blacklist,
                    // item 1 opens the report list, and item 2 has no case, so it only closes the
                    // dialog.
                    String black="列入黑名单";
                    if(isblack) black="取消黑名单";
                    new AlertDialog.Builder(UserInfor.this).setTitle("提示")
                    .setItems(new String[] { black,"举报该用户","取消"}, new DialogInterface.OnClickListener()
                      {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                          switch (whichButton)
                          {
                            case 0://加黑名单
                                // The same relation 4 is sent either way; isblack decides between
                                // adding (action 1) and removing (action 2).
                                if(!isblack){
                                    relation=4;
                                    action=1;
                                }else{
                                    relation=4;
                                    action=2;
                                }
                                new ToBlackTask().execute();
                            break;
                            case 1://举报
                                new AlertDialog.Builder(UserInfor.this).setTitle("举报该用户")
                                .setItems(R.array.report_array, new DialogInterface.OnClickListener()
                                  {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // report_value_array is indexed by the position picked in
                                        // report_array, so the two arrays must stay in the same
                                        // order and length.
                                        String[] items=getResources().getStringArray(R.array.report_value_array);
                                        new ReportTask().execute(new String[] { uf.getUser_id(), items[which]});
                                    }
                                })
                                .show();

                            break;
                          }
                    }

                  }).show();

                    break;
            }
        }
    }

    /*
     * 好友信息
     */
    private void setInfo(UserFriend uf,boolean refech){
        // A frozen profile shows its freeze detail in a dialog, then the screen is still drawn.
        if(uf.getFreeze()==1)
            Util.unConfirmMsg(this, uf.getFreeze_detail());
        title_tv.setText(uf.getName());
        getResources().getStringArray(R.array.relation_array);
        int relationship=uf.getRelation();
        if(Common.online){
            // Relation 2 or 5 counts as followed and switches the button to its unfollow state;
            // relation 4 alone sets isblack.
            if(relationship==2||relationship==5){//已经关注
                isnotice=true;
                notice_bt.setImageResource(R.drawable.zl_gz_s);
                notice_tv.setText("取消关注");
            }else{//未关注
                isnotice=false;
                notice_bt.setImageResource(R.drawable.zl_gz);
                notice_tv.setText("添加关注");
            }
            if(relationship==4){//黑名单
                isblack=true;
            }else{//非黑名单
                isblack=false;
            }
        }
        // Sex 0 hides the icon, 1 and 2 pick the boy or girl icon, and any other value leaves the
        // icon unchanged.
        if(uf.getSex()==0){
            sexiv.setVisibility(View.GONE);
        }else if(uf.getSex()==1){
            sexiv.setImageResource(R.drawable.zl_boy);
        }else if(uf.getSex()==2){
            sexiv.setImageResource(R.drawable.zl_girl);
        }

        String resName;
        int resId;
            if(Util.isNull(uf.getBackground_id())||Util.isNull(uf.getBackgroud_url())){//本地
                // Without a downloaded background, one of six drawables is picked from the first
                // character of the user id taken modulo 6. For an id starting with "8", 8 % 6 = 2
                // gives zl_dt_2.
                resName = "zl_dt_"+(Util.toInt(uf.getUser_id().substring(0,1)) % 6);
                resId = getResources().getIdentifier(resName, "drawable", getPackageName());
                infobgiv.setImageResource(resId);
            }else{
                // If the stored background file cannot be turned into a bitmap, the same id-based
                // drawable is used as when no background is set.
                Bitmap bm=Util.getLocalPic(uf.getBackgroud_url_local(), false,uf.getBackgroud_url());
                if(bm!=null)
                    infobgiv.setImageBitmap(bm);
                else{
                    resName = "zl_dt_"+(Util.toInt(uf.getUser_id().substring(0,1)) % 6);
                    resId = getResources().getIdentifier(resName,"drawable",getPackageName());
                    infobgiv.setImageResource(resId);
                }
            }

            // When the fetch returned no photos but a portrait id exists, one Pic is built from
            // the portrait URLs, queued for download and put first, so the grid and head image
            // still show the portrait.
            if (picids.size()==0&&!Util.isNull(uf.getPortrait())){
                Pic pic=new Pic();
                pic.setId(uf.getPortrait());
                pic.setUrl_large_local(uf.getPortrait_url_local());
                pic.setUrl_large_remote(uf.getPortrait_url());
                pic.setUrl_local(uf.getPortrait_url_local());
                pic.setUrl_remote(uf.getPortrait_url());
                BackPicThread.getInstance().add2first(uf.getPortrait_url(), uf.getPortrait_url_local(), this, "1", uf.getPortrait());
                picids.add(0,pic);
            }
            picAdapter.notifyDataSetChanged();
            // Same head-image step as the refresh receiver, run here in case the portrait file is
            // already on disk.
            if(!headinit&&picids.size()>0){
                Pic pic=picids.get(0);
                Bitmap bm=Util.getLocalPic(pic.getUrl_local(), false, "");
                if(bm!=null){
                    headiv.setBackgroundDrawable(new BitmapDrawable(bm));
                    headinit=true;
                }
            }

            title_tv.setText(uf.getName());
            age_tv.setText(Util.getAge(uf.getBirthday()) + "岁");
            name_tv.setText(uf.getName());
            postion_tv.setText(uf.getPlace_distance());
            pretime_tv.setText(Util.getTimepre(uf.getLogin_time(),""));
            if(Util.isNull(uf.getSignature())) signature_tv.setText("Ta还没有添加签名档");
            else signature_tv.setText(uf.getSignature());
            // The count is the size of picids, which includes the portrait entry added above.
            picnum_tv.setText("("+picids.size()+")");
            follownum_tv.setText(uf.getFans_count());
    }

    /**
     *  结束滑动手势
     */
    private void endGesture() {
        // Clears the flag that MyGestureListener.onScroll sets at the start of each scroll.
        isGestureEnd = false;
    }

    /**
     *  提示信息
     */
    private void showToast(String text) {
        // Reusing one Toast means a second call replaces the text on screen instead of queueing
        // another toast.
        if (mToast == null) {
            mToast = Toast.makeText(this,text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            isGestureEnd = true;

            // 得到x轴的坐标和y轴的坐标
            float mOldX = e1.getRawX();
            float mOldY = e1.getRawY();
            int x = (int) e2.getRawX();
            int y = (int) e2.getRawY();
            // The first scroll event fixes the direction. For a drag from (100,500) to (180,520),
            // |80| > |20| gives way 1 (horizontal); otherwise way is 2. Only way 1 leads to an
            // action.
            if (way == 0) {
                // 等于1 为x轴方向滑动 等于2 为y轴方向
                if (Math.abs(x - mOldX) > Math.abs(mOldY - y)) {
                    way = 1;
                } else {
                    way = 2;
                }
            }
            // 如果 way 等于 1 为 x轴方向
            switch (way) {
                case 1:
                    // 向右滑动时切换页面
                    if (x > mOldX) {
                        Intent i = new Intent(UserInfor.this.context, UserInfor2.class);
                        i.putExtra("friend", uf);
                        i.putExtra("self", getIntent().getBooleanExtra("self", false));
                        UserInfor.this.startActivity(i);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();
                    }
                    break;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    private class ToNoticeTask extends AsyncTask<Void, Void, String>		{
        boolean netcan;
        @Override
        protected void onPreExecute() {
            // The progress dialog is shown only when the network check passed, and onPostExecute
            // dismisses it under the same condition. The follow row stays disabled until the task
            // ends, which blocks a second request.
            netcan=Util.CheckNetwork(UserInfor.this);
            if(netcan)
                mProgressDlg.show();
            notice_ll.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String err = "";
            if (!netcan) {
                err="当前网络不可用,请设置";
            } else {

                try {
                    // relation and action are read from the activity fields when this runs, so
                    // they hold whatever onClick set just before execute.
                    Hashtable ha=Info.getDirectData(NetConn.addel_noticeorblack(uf.getUser_id(), relation,action),UserInfor.this);
                    // Only a status of exactly "1" counts as success. Otherwise the server's error
                    // text is used, or a generic failure text when that is empty.
                    String status=(String) ha.get("status");
                    if (!Util.isNull(status)&&status.equals("1"))
                        err="1";
                    else{
                        err=Util.getUnNull(ha.get("error"));
                        if(Util.isNull(err)) err="操作失败，请重试！";
                    }
                } catch (Exception e) {
                    err="操作失败，请重试！";
                }
                // This runs only after a successful request. It is skipped for unfollow.
                if("1".equals(err) && relation==2 && action==1){//有加关注，通知被关注者
                    // The notification is built with the viewer's nickname and sent on the worker
                    // thread through the shared MainSocketClient.
                    AbstractIMMessage msg = IMRequestFactory.createFriendAddNotificationMessage(uf.getUser_id(), Constants.myInfo.getNickname()+"关注了您");
                    socketClient.sendMsg(msg);
                }
            }
            return err;
        }

        @Override
        protected void onPostExecute(String result) {
            String note=result;
            // For a failure the result text itself is shown; on success it is replaced with a
            // success note.
            if(result.equals("1")){
                if(action==1){//添加关注
                    if(relation==2){
                        isnotice=true;
                        notice_bt.setImageResource(R.drawable.zl_gz_s);
                        notice_tv.setText("取消关注");
                        uf.setInnotice(1);
                        // Only a list already loaded takes the row; an empty one is loaded whole
                        // from the server when Friend_main opens.
                        if(Friend_main.friendList.size()>0)
                            Friend_main.friendList.put(uf.getUser_id(), uf);
                        // The friend count is increased whether or not the list itself took the
                        // row.
                        Friend_main.friendnum++;
                    }
                    // The user is also saved through DBUtils.addtoSurrounding after a successful
                    // follow.
                    DBUtils.addtoSurrounding(uf,UserInfor.this,null);
                    note="添加关注成功！";

                }else if(action==2){//取消关注
                    if(relation==2){
                        isnotice=false;
                        notice_bt.setImageResource(R.drawable.addnotice_bt);
                        notice_tv.setText("添加关注");
                        uf.setInnotice(0);
                        Friend_main.friendList.remove(uf.getUser_id());
                        Friend_main.friendnum--;
                        // Single quotes in the user id are doubled so the id stays inside the
                        // quoted SQL string.
                        String sql="update surrounding set isnotice=0 where  user_id='"+String.valueOf(uf.getUser_id()).replace("'", "''")+"'";
                        DBUtils.operateSql(sql,UserInfor.this,false);
                    }
                    note="取消关注成功！";
                }
            }
            // One dialog reports both success and failure.
            Util.unConfirmMsg(UserInfor.this, note);
            if(netcan)
                mProgressDlg.dismiss();
            notice_ll.setEnabled(true);
            super.onPostExecute(result);
        }
    }
    private class ToBlackTask extends AsyncTask<Void, Void, String>		{
        boolean netcan;
        @Override
        protected void onPreExecute() {
            netcan=Util.CheckNetwork(UserInfor.this);
            if(netcan)
                mProgressDlg.show();
            // Disables the blacklist row for the duration of the request; onPostExecute re-enables
            // it.
            toblack_ll.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String err = "";
            if (!netcan) {
                err="当前网络不可用,请设置";
            } else {

                try {
                    Hashtable ha=Info.getDirectData(NetConn.addel_noticeorblack(uf.getUser_id(), relation,action),UserInfor.this);
                    String status=(String) ha.get("status");
                    if (!Util.isNull(status)&&status.equals("1"))
                        err="1";
                    else{
                        err=Util.getUnNull(ha.get("error"));
                        if(Util.isNull(err)) err="操作失败，请重试！";
                    }
                } catch (Exception e) {
                    err="操作失败，请重试！";
                }
            }
            return err;
        }

        @Override
        protected void onPostExecute(String result) {
            // On success each branch shows its own confirmation; any other result is shown as the
            // error text.
            if(result.equals("1")){
                if(action==1){//添加黑名单
                    if(relation==4){
                        isblack=true;
                        // A successful blacklist updates four places together: the local block
                        // state, uf's inblack flag, the static BlackList map, and the surrounding
                        // table through addtoSurrounding.
                        DBUtils.updateBlockState(UserInfor.this, 1, uf.getUser_id());
                        uf.setInblack(1);
                        BlackList.friendList.put(uf.getUser_id(), uf);
                        Util.confirmMsg(UserInfor.this, uf.getName()+"列入黑名单，你可以在设置-黑名单中解除黑名单", "", "");
                    }
                    DBUtils.addtoSurrounding(uf,UserInfor.this,null);
                }else if(action==2){//解除黑名单
                    if(relation==4){
                        isblack=false;
                        DBUtils.updateBlockState(UserInfor.this, 0, uf.getUser_id());
                        uf.setInblack(0);
                        BlackList.friendList.remove(uf.getUser_id());
                        // Mirrors the block-state update by clearing isblack in the surrounding
                        // table, with the same quote doubling as the unfollow query.
                        String sql="update surrounding set isblack=0 where  user_id='"+String.valueOf(uf.getUser_id()).replace("'", "''")+"'";
                        DBUtils.operateSql(sql,UserInfor.this,false);
                        Util.confirmMsg(UserInfor.this, "解除成功", "", "");
                    }
                }
            }else{
                Util.unConfirmMsg(UserInfor.this, result);
            }
            if(netcan)
                mProgressDlg.dismiss();
            toblack_ll.setEnabled(true);
            super.onPostExecute(result);
        }
    }
    /**
     * The params are the reported user id and the value picked from report_value_array, sent to
     * NetConn.report in that order.
     */
    private class ReportTask extends AsyncTask<String, Void, String>		{
        boolean netcan;
        @Override
        protected void onPreExecute() {
            netcan=Util.CheckNetwork(UserInfor.this);
            if(netcan)
                mProgressDlg.show();
            // The blacklist row is disabled here as well, because the report is started from that
            // row's dialog.
            toblack_ll.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String err = "";
            if (!netcan) {
                err="当前网络不可用,请设置";
            } else {

                try {
                    Hashtable ha=Info.getDirectData(NetConn.report(arg0[0], arg0[1]),UserInfor.this);
                    String status=(String) ha.get("status");
                    if (!Util.isNull(status)&&status.equals("1"))
                        err="1";
                    else{
                        err=Util.getUnNull(ha.get("error"));
                        if(Util.isNull(err)) err="举报失败，请重试！";
                    }
                } catch (Exception e) {
                    err="举报失败，请重试！";
                }
            }
            return err;
        }

        @Override
        protected void onPostExecute(String result) {
            // A successful report shows a fixed success message; any other result is shown as is.
            if(result.equals("1")){
                Util.unConfirmMsg(UserInfor.this, "举报成功");
            }else{
                Util.unConfirmMsg(UserInfor.this, result);
            }
            if(netcan)
                mProgressDlg.dismiss();
            toblack_ll.setEnabled(true);
            super.onPostExecute(result);
        }
    }
}
