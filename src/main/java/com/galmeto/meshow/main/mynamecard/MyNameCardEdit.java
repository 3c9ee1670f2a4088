/*
 * Provides the profile editing screen for the signed-in user: nickname, sex, city and avatar.
 * Views are filled from UserSession, and edits collect in draftUser until back is pressed.
 * saveProfileChanges then compares the draft with the session and sends only real changes. Results
 * from other activities use fixed request codes: 1 for a city from CitySetter, 2 for a camera shot
 * that is then cropped, and 4 for a cropped image that is uploaded. Download, upload and
 * profile-update results arrive through MessageDispatcher in onMessage. The listener key is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.galmeto.meshow.main.mynamecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.model.PhotoInfo;
import com.galmeto.meshow.model.RankItem;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.room.MarqueeTextView;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.transfer.DownloadManager;
import com.galmeto.meshow.transfer.DownloadTask;
import com.galmeto.meshow.transfer.UploadManager;
import com.galmeto.meshow.transfer.UploadTask;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class MyNameCardEdit extends Activity implements MessageListener {

    Pattern reservedNamePattern;
    private ImageView avatarView;
    MarqueeTextView nickNameView;
    ImageView sexIcon;
    TextView sexText;
    private TextView cityView;
    private String listenerKey;
    private ProgressDialog uploadDialog;
    /**
     * Collects the pending edits until saveProfileChanges compares them with the session profile.
     */
    UserInfo draftUser;
    /**
     * Holds the sex that the sex picker shows as selected. It starts as the session's sex.
     */
    int draftSex;
    File cameraDir;
    /**
     * takePhoto sets this so that the camera result (request 2) knows which file to crop.
     */
    File captureFile;

    /**
     * The crop output target. It points at the same path as avatarFile, so the upload in request 4
     * sends the cropped image.
     */
    Uri cropOutputUri;
    private File avatarFile;

    /** 按编辑中的性别重新加载头像 */
    static void loadDraftAvatar(MyNameCardEdit edit, boolean draft) {
        // Passes true, so the default picture follows draftUser's sex rather than the session's.
        edit.loadAvatar(true);
    }

    /** 调用相机拍照，照片保存到相机目录 */
    static void takePhoto(MyNameCardEdit edit) {
        try {
            File dir = edit.cameraDir;
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            // The shot is named after the current time as IMG_yyyy_MM_dd_HH_mm_ss.jpg. Captures
            // taken in different seconds therefore get distinct names.
            String fileName = "IMG_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(date) + ".jpg";
            edit.captureFile = new File(dir, fileName);
            Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
            it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(edit.captureFile));
            it.putExtra("return-data", true);
            // The result returns to onActivityResult as request 2. If no camera app is present,
            // the exception is caught and logged.
            edit.startActivityForResult(it, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** 从相册选取图片并裁剪 */
    static void pickPhoto(MyNameCardEdit edit) {
        try {
            Intent it;
            // One device brand gets ACTION_PICK and all others get GET_CONTENT. Either way the
            // picker is asked to crop to a square 4:4 PNG written to cropOutputUri instead of
            // returning bitmap data.
            if ("Xiaomi".equals(Build.BRAND)) {
                it = new Intent("android.intent.action.PICK", null);
            } else {
                it = new Intent("android.intent.action.GET_CONTENT", null);
            }
            it.setType("image/*");
            it.putExtra("crop", "true");
            it.putExtra("aspectX", 4);
            it.putExtra("aspectY", 4);
            it.putExtra("scale", true);
            it.putExtra("return-data", false);
            it.putExtra(MediaStore.EXTRA_OUTPUT, edit.cropOutputUri);
            it.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            it.putExtra("noFaceDetection", true);
            // Request 4 goes straight to the upload branch, because the picker has already cropped
            // the image.
            edit.startActivityForResult(it, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.kk_mynamecard_edit);
        // The returned key is kept so that onDestroy can unregister this listener.
        listenerKey = MessageDispatcher.getInstance().register(this);
        
        // 初始化保留账户名
        String reservedNames = "KK唱响,官方,运营,代理,客服,米秀,小米,巡管,管理,kktv,kktv1,kktv2,kktv3,kktv4,kktv5,kktv6,kktv7,kktv8,kktv9,kk唱响";
        StringBuilder namePattern = new StringBuilder();
        namePattern.append("(");
        for (String name : reservedNames.split(",")) {
            namePattern.append(name + "|");
        }
        // 把最后一个|替换成)
        namePattern.replace(namePattern.length() - 1, namePattern.length(), ")");
        // For a list "a,b" the loop yields "(a|b|". The replace then turns the trailing bar into
        // ")", giving the alternation "(a|b)".
        reservedNamePattern = Pattern.compile(namePattern.toString());

        uploadDialog = new ProgressDialog(this);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog with the back key fires the CancelListener that request 4 attaches
        // for the running upload.
        uploadDialog.setCancelable(true);

        draftUser = new UserInfo();
        
        UserSession installation = UserSession.getInstance();
        // The draft starts with only the session's sex, so an untouched sex compares equal on
        // save.
        draftUser.setSex(installation.getSex());
        draftSex = draftUser.getSex();

        // Camera captures go to DCIM/Camera on external storage, and the folder is created if it
        // is missing.
        cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
        cameraDir.mkdirs();

        ((TextView) this.findViewById(R.id.kk_title_text))
                .setText(R.string.kk_namecard_edit_title);
        ImageView left_bt = ((ImageView) this.findViewById(R.id.left_bt));
        left_bt.setImageResource(R.drawable.kk_title_back);
        left_bt.setOnClickListener(new EditBackClickListener(this));
        this.findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

        // 初始化资源
        nickNameView = (MarqueeTextView) findViewById(R.id.nick_name);
        sexIcon = (ImageView) findViewById(R.id.sex);
        cityView = (TextView) findViewById(R.id.city);
        avatarView = (ImageView) findViewById(R.id.avatar);
        sexText = (TextView) findViewById(R.id.sex_text);

        String avatarTempFileName = AppConfig.avatarCacheDir + "tempAvatar.png";
        // The crop target URI and avatarFile share this path. Its parent folder is created below
        // so the cropper has somewhere to write.
        cropOutputUri = Uri.parse("file:///" + avatarTempFileName);

        avatarFile = new File(avatarTempFileName);
        if (!avatarFile.getParentFile().exists()) {
            avatarFile.getParentFile().mkdirs();
        }

        // The views are filled from the session profile, not from the draft.
        refreshProfileViews();
        // 初始化MeshowUtil的appContext
        MeshowUtils.setAppContext(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        MessageDispatcher.getInstance().unregister(listenerKey);
        listenerKey = null;
        
        nickNameView = null;
        avatarView = null;
        sexIcon = null;
        cityView = null;
        draftUser = null;
    }

    private void refreshProfileViews() {
        // Every shown field is read from UserSession. Sex 1 shows the man icon and text, and any
        // other value shows woman. A city id of 0 shows an empty city.
        nickNameView.setText(UserSession.getInstance().getNickName());
        loadAvatar(false);

        // 设置性别图标
        int iconRes = UserSession.getInstance().getSex() == 1 ? R.drawable.kk_sex_icon_man
                : R.drawable.kk_sex_icon_women;
        sexIcon.setImageResource(iconRes);
        int textRes = UserSession.getInstance().getSex() == 1 ? R.string.kk_sex_man
                : R.string.kk_sex_woman;
        sexText.setText(textRes);
        int cityId = UserSession.getInstance().getCityId();
        if (cityId != 0) {
            cityView.setText(MeshowUtils.getCityName(this, cityId));
        }else{
            cityView.setText("");
        }
    }

    /** 从网络或者缓存加载头像 */
    private void loadAvatar(boolean draft) {
                String url = UserSession.getInstance().getAvatarUrl();

        int avatarRes = R.drawable.kk_default_avatar_big_men;
        int sex = draft ? draftUser.getSex() : UserSession.getInstance().getSex();
        if (sex == 1) {
            avatarRes = R.drawable.kk_default_avatar_big_men;
        } else {
            avatarRes = R.drawable.kk_default_avatar_big_women;
        }

        if (url != null && !"".equals(url) && url.startsWith("http://")) {
            if (MeshowUtils.isSdCardMounted()) { // 加载缓存
                // The cache file is named by the URL's hashCode, so a URL hashing to 12345 is
                // cached at avatarCacheDir + "12345". onMessage 202 builds the same name to show
                // the file once its download ends.
                String fileName = AppConfig.avatarCacheDir + url.hashCode();
                File file = new File(fileName);
                if (file.exists()) {
                    avatarView.setImageURI(Uri.parse(fileName));
                } else { // 创建下载任务
                    // The sex default shows until the queued download completes and onMessage 202
                    // replaces it.
                    DownloadTask task = new DownloadTask(url, fileName);
                    DownloadManager.getInstance().addTask(task);
                    avatarView.setImageResource(avatarRes);
                }
            } else { // 无SD卡加载默认头像
                avatarView.setImageResource(avatarRes);
            }
        } else { // URL为空加载默认头像
            avatarView.setImageResource(avatarRes);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (data == null) {
                    return;
                }
                RankItem cityInfo = (RankItem) data.getSerializableExtra("cityId");// 接受设置城市数据

                if (cityInfo == null) {
                    return;
                }
                // 设置城市
                int cityId = cityInfo.getRank();
                // The RankItem's rank carries the city id chosen in CitySetter. It is stored only
                // in the draft until the profile is saved.
                draftUser.setCityId(cityId);
                cityView.setText(MeshowUtils.getCityName(this, cityId));

                break;
            case 2:// 使用相机
                // captureFile is set only by takePhoto. If the camera did not write the file, a
                // toast is shown instead of cropping.
                if (captureFile == null || !captureFile.exists()) {
                    MeshowUtils.showToast(this, R.string.kk_error_file_not_found);
                    return;
                }
                try {
                    // The photo goes to the system crop action with the same square PNG settings
                    // as pickPhoto, so both sources end in request 4.
                    Intent it = new Intent("com.android.camera.action.CROP");
                    it.setDataAndType(Uri.fromFile(captureFile), "image/*");
                    it.putExtra("crop", "true");

                    // aspectX aspectY 是宽高的比例
                    it.putExtra("aspectX", 4);
                    it.putExtra("aspectY", 4);

                    it.putExtra("scale", true);
                    it.putExtra("return-data", false);
                    // 保存到裁剪输出文件
                    it.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
                    it.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                    it.putExtra("noFaceDetection", true); // no face detection
                    startActivityForResult(it, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:// 上传头像文件
                // Uploads the file at avatarFile with upload type 0, the avatar type that
                // onMessage 204 checks. The task carries this listener and the dialog, and
                // cancelling the dialog hands the task to CancelListener.
                UploadTask task = new UploadTask(avatarFile.getAbsolutePath(), 0);
                uploadDialog.setMessage(getResources().getString(R.string.kk_uploading));
                uploadDialog.setOnCancelListener(new CancelListener(this, task));
                task.listener = this;
                task.dialog = uploadDialog;
                UploadManager.getInstance().addTask(task);
                uploadDialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        
        // Pending edits are sent before super finishes the activity, because draftUser is dropped
        // in onDestroy.
        saveProfileChanges();
        
        super.onBackPressed();
    }

    /**
     * 保存个人修改信息 排除无效修改提供程序运行效率
     */
    final void saveProfileChanges() {
        boolean changed = false;
        // Each field is compared with the session. An unchanged field is reset to a marker: -1 for
        // sex and city, null for nickname. A city id of 0 means no city was picked.
        if (draftUser.getSex() != UserSession.getInstance().getSex()) {
            changed = true;
        } else {// 未修改置空
            draftUser.setSex(-1);
        }
        if (draftUser.getNickName() != null
                && !draftUser.getNickName().equals(UserSession.getInstance().getNickName())) {
            changed = true;
        } else {// 未修改置空
            draftUser.setNickName(null);
        }
        if (draftUser.getCityId() != 0 && draftUser.getCityId() != UserSession.getInstance().getCityId()) {
            changed = true;
        } else {// 未修改置空
            draftUser.setCityId(-1);
        }

        // No request is made when nothing changed. A missing token, or a network type of 0, shows
        // a toast instead of sending the draft.
        if (changed) {// 发送更新资料请求
            if (UserSession.getInstance().getToken() == null) {
                MeshowUtils.showToast(this, R.string.kk_login_not_yet);
            } else if (MeshowUtils.getNetworkType(this) == 0) {
                MeshowUtils.showToast(this, R.string.kk_error_no_network);
            } else {
                HttpService.getInstance().requestUpdateProfile(draftUser);
            }
        }
    }
    
    public void onNameClick(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.kk_edit_name);
        final EditText input = new EditText(this);
        input.setText(nickNameView.getText().toString());
        input.setSelectAllOnFocus(true);
        input.setHint(R.string.kk_edit_name_hint);
        input.setSingleLine(true);
        input.setLines(1);
        input.setHintTextColor(Color.parseColor("#FF9D9D9D"));
        // The input filter caps names at 10 characters. NameConfirmListener receives the field so
        // it can read the entered text.
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        alert.setView(input);
        alert.setPositiveButton(R.string.kk_ok, new NameConfirmListener(this, input));
        alert.setNegativeButton(R.string.kk_cancel, new NoOpDismissListener(this));

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    public void onSexClick(View view) {
        final Dialog dialog = new Dialog(this, R.style.Theme_KKDialog);
        dialog.setCanceledOnTouchOutside(false);
        View child = LayoutInflater.from(this).inflate(R.layout.kk_sex_select_window, null);
        Button nextBtn = (Button) child.findViewById(R.id.next_btn);// 完成按钮
        Button cancelBtn = (Button) child.findViewById(R.id.cancel_btn);// 取消按钮
        final ImageView manChoice = (ImageView) child.findViewById(R.id.man_choice);// 男选择图片
        final ImageView womanChoice = (ImageView) child.findViewById(R.id.woman_choice);// 女选择图片
        dialog.setContentView(child);
        dialog.show();

        // The picker opens with draftSex highlighted, where 1 marks man and anything else woman.
        if (draftSex == 1) {
            manChoice.setImageResource(R.drawable.kk_enroll_sex_man_pressed);
            womanChoice.setImageResource(R.drawable.kk_enroll_sex_woman_normal);
        } else {
            womanChoice.setImageResource(R.drawable.kk_enroll_sex_woman_pressed);
            manChoice.setImageResource(R.drawable.kk_enroll_sex_man_normal);
        }

        manChoice.setOnClickListener(new MaleClickListener(this, manChoice, womanChoice));
        womanChoice.setOnClickListener(new FemaleClickListener(this, womanChoice, manChoice));
        nextBtn.setOnClickListener(new SexChangeListener(this, dialog));
        cancelBtn.setOnClickListener(new SexPickListener(this, dialog));
    
    }

    public void onCityClick(View view) {
        Intent cityIntent = new Intent(this, CitySetter.class);
        // This is request 1, and the chosen RankItem comes back through onActivityResult.
        startActivityForResult(cityIntent, 1);
    }
    
    public void onAvatarClick(View view) {
        Context context = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        String Cannel = this.getString(R.string.kk_cancel);
        String[] items = { this.getString(R.string.kk_take_photo_camera),
                this.getString(R.string.kk_take_photo_grallery) };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, items);

        // A light theme wrapper styles the chooser list. The -1 below means no item starts
        // selected, and PhotoSourceListener handles the pick.
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        // 设置内容，按钮，标题
        b.setSingleChoiceItems(adapter, -1, new PhotoSourceListener(this));
        b.setNegativeButton(Cannel, new DismissClickListener(this)).setTitle(R.string.kk_add_photo_title);
        AlertDialog ad = b.create();
        ad.show();

    }

    @Override
    public final void onMessage(AppMessage msg) {
        String errLog = "onMsg->" + msg.messageType;
        
        // Result code 30001005 shows the invalid-token message, skipped while the activity is
        // finishing. The method then returns before any per-type handling.
        if (msg.resultCode == 30001005) {
            if(!this.isFinishing())
            MeshowUtils.showConfirmDialog(this, getString(R.string.app_name),
                    getString(R.string.kk_error_http_invalid_token), false);
            return;
        }
        
        switch (msg.messageType) {
            case 202:
                if (msg.resultCode == 0) {
                    DownloadTask task = (DownloadTask) msg.data;
                    if (task != null) {
                        String url = UserSession.getInstance().getAvatarUrl();
                        // Only a download for the current avatar URL updates the view, so finished
                        // downloads for older URLs are ignored. If the file is missing, the sex
                        // default is shown.
                        if (url != null && url.equals(task.url)) {
                            int res = UserSession.getInstance().getSex() == 1 ? R.drawable.kk_default_avatar_big_men
                                    : R.drawable.kk_default_avatar_big_women;
                            String fileName = AppConfig.avatarCacheDir + url.hashCode();
                            File file = new File(fileName);
                            if (file.exists()) {
                                avatarView.setImageURI(Uri.parse(fileName));
                            } else {
                                avatarView.setImageResource(res);
                            }
                        }
                    }
                }

                break;
            case 204:
                // The upload dialog closes on every upload message, whether it succeeded or not.
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }
                if (msg.resultCode == 0) {
                    UploadTask t = (UploadTask) msg.data;
                    if (t != null && t.data != null) {
                        String typeLog = "uploadtask.getUploadType()=" + t.uploadType;
                        // For an avatar upload, the session's avatar URL becomes the returned
                        // thumbnail URL. loadAvatar(false) then shows it, queuing a download if it
                        // is not cached yet.
                        if (t.uploadType == 0) { // 上传头像文件
                            PhotoInfo avatar = t.data;
                            if (avatar != null) {
                                UserSession.getInstance().setAvatarUrl(avatar.getThumbUrl());
                                loadAvatar(false);
                            } else {
                                MeshowUtils.showToast(this, R.string.kk_upload_failed);
                            }
                        }
                    } else {
                        MeshowUtils.showToast(this, R.string.kk_upload_failed);
                    }
                } else {
                    // Other result codes are mapped to a message string by ApiRequests.
                    MeshowUtils.showToast(this,
                            getString(ApiRequests.getErrorStringRes(msg.resultCode)));
                    String errLog2 = "error rc=" + msg.resultCode;
                }
                break;
            case 10001013:
                // When the result code is 0, the views are refilled from the session.
                if (msg.resultCode == 0) {
                    refreshProfileViews();
                }
                break;
            default:
                break;
        }
    }
}
