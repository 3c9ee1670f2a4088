/*
 * Drives the room's chat input bar. The constructor looks up the views, attaches listener objects
 * that call back into the panel through its package fields, and sets up speech recognition and a
 * camera directory. Typed text, emoticons and recognized speech all end up in chatEdit. Images are
 * picked or photographed through startActivityForResult with codes 3021 and 3023; the owning
 * activity passes the results to handleActivityResult, which compresses the image and hands it to
 * inputHandler as a PicMsg. Starting speech input first closes the emoticon and more panels, and
 * the hide methods report whether they closed anything.
 */
package com.galmeto.meshow.room;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.room.mode.PicMsg;
import com.galmeto.meshow.room.mode.PlayerEventListener;
import com.galmeto.meshow.room.videoplayer.MPAudioTrack;
import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.util.ImageProcessStatus;
import com.galmeto.meshow.util.ImageResult;
import com.galmeto.meshow.util.ImageUtils;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements RecognizerDialogListener so the speech dialog delivers its results straight to
 * onResults.
 */
public class ChatInputPanel implements RecognizerDialogListener {
    static final String TAG = ChatInputPanel.class.getSimpleName();
    /**
     * Each listener object is created once per panel and holds a reference back to it. release
     * clears several of these fields.
     */
    private View.OnTouchListener chatEditTouchListener = new PanelTouchListener(this);
    private TextWatcher chatEditTextWatcher = new InputTextWatcher(this);
    private View.OnTouchListener recordTouchListener = new RecordTouchListener(this);
    private View.OnClickListener emotionClickListener = new EmotionButtonListener(this);
    private EmoSelectListener emoSelectListener = new EmoticonSelectHandler(this);
    private View.OnClickListener moreClickListener = new MoreButtonListener(this);
    private View.OnClickListener chatToClickListener = new ChatToClickListener(this);
    private View.OnClickListener privateClickListener = new PrivateCheckClickListener(this);
    private View.OnClickListener sendClickListener = new SendClickListener(this);
    private View chatBar;
    /**
     * Target file of the last camera launch. takePhoto sets it and handleActivityResult reads it
     * for code 3023.
     */
    File captureFile;
    View rootView;
    EditText chatEdit;
    /**
     * updateSendMode sets this to true for the room's own actor. Nothing in this class sets it
     * back to false.
     */
    boolean canRecord;
    int roomId;
    ImageView recordCloseView;
    View moreView;
    ChatRoom room;
    /**
     * Receives onReset when speech input starts and onStateChanged with each compressed image. It
     * is set through setInputHandler.
     */
    PlayerEventListener inputHandler;
    TextView recordText;
    private View privateCheckboxLayout;
    Button sendButton;
    TextView chatToText;
    /**
     * Mirrors the private checkbox image. setPrivateTarget and PrivateTargetSelectListener change
     * the two together.
     */
    boolean privateChecked;
    RoomEmoView emoView;
    PopupWindow emoPopup;
    EmoticonParser emoticonHelper;
    File cameraDir;
    VoiceRecorder recorder;
    RecognizerDialog speechDialog;

    // Starts speech input, or shows the civilization notice first if it is still pending
    static void startSpeechInput(ChatInputPanel panel) {
        // Ignored while the chat bar is animating, like the other panel buttons.
        if (!panel.room.isChatBarAnimating()) {
            // On the very first use, the flag is cleared and only the notice is shown. Recognition
            // starts on the next press.
            if (UserSession.getInstance().isChatFirst()) {
                UserSession.getInstance().setChatFirst(false);
                panel.showCivilizationDialog();
            } else {
                if (panel.emoView.isShown()) {
                    panel.emoView.hide();
                }
                if (panel.moreView.isShown()) {
                    panel.moreView.setVisibility(View.GONE);
                }
                // inputHandler may not be set yet, hence the null check.
                if (panel.inputHandler != null) {
                    panel.inputHandler.onReset();
                }
                // Player audio is disabled while recognition runs. The dialog's dismiss listener,
                // AudioDismissListener, is attached in the constructor.
                MPAudioTrack.disableAudio(true);
                // Engine and 16 kHz sample rate are applied before every show.
                panel.speechDialog.setEngine("sms", "", null);
                panel.speechDialog.setSampleRate(SpeechConfig.RATE.rate16k);
                panel.speechDialog.show();
            }
        }
    }

    /**
     * True only when canRecord is set and mode is anything other than 2.
     */
    static boolean isRecordAllowed(ChatInputPanel panel, int mode) {
        return panel.canRecord && mode != 2;
    }

    /**
     * True for a non-empty name that differs from the send-to-all label, so the everyone entry
     * does not count as a member.
     */
    static boolean isMemberNamed(ChatInputPanel panel, String name) {
        return !TextUtils.isEmpty(name) && !panel.room.getString(R.string.kk_send_to_all).equals(name);
    }

    static void pickImage(ChatInputPanel panel) {
        String tag = TAG;
        // Opens any app that can return an image; the result comes back to handleActivityResult as
        // code 3021. If no such app exists, the exception is only printed.
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        try {
            panel.room.startActivityForResult(intent, 3021);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    static void takePhoto(ChatInputPanel panel) {
        String tag = TAG;
        try {
            File dir = panel.cameraDir;
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            // The file name comes from the current date and time, down to the second.
            String fileName = "IMG_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(date) + ".jpg";
            // Stored before launching, so the code-3023 result knows where the picture was
            // written.
            panel.captureFile = new File(dir, fileName);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // Asks the camera to write the full-size picture to captureFile instead of returning
            // only a thumbnail.
            intent.putExtra("output", Uri.fromFile(panel.captureFile));
            intent.putExtra("return-data", true);
            panel.room.startActivityForResult(intent, 3023);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * rootView must contain every id looked up below. Tab 2 starts with the panel hidden.
     */
    public ChatInputPanel(ChatRoom room, View rootView, int roomId) {
        this.room = room;
        this.rootView = rootView;
        this.roomId = roomId;
        this.chatBar = this.rootView.findViewById(R.id.chat_2bar);
        this.recordCloseView = ((ImageView) this.rootView.findViewById(R.id.record_close));
        if (this.room.getCurrentTab() == 2) {
            this.rootView.setVisibility(View.GONE);
        } else {
            this.rootView.setVisibility(View.VISIBLE);
        }
        this.rootView.setOnTouchListener(new ChatPanelTouchListener(this));
        this.moreView = this.rootView.findViewById(R.id.moer_view);
        this.sendButton = ((Button) this.rootView.findViewById(R.id.send_btn));
        this.recordText = ((TextView) this.rootView.findViewById(R.id.record_text));
        this.chatToText = ((TextView) this.rootView.findViewById(R.id.chat_to));
        this.chatToText.setText(this.room.getString(R.string.kk_send_to_all));
        // Tag -1 marks the send-to-all target. setPrivateTarget replaces it with a member's user
        // id.
        this.chatToText.setTag(Integer.valueOf(-1));
        this.emoView = ((RoomEmoView) this.rootView.findViewById(R.id.emo_view));
        this.emoView.setEmoClickListener(this.emoSelectListener);
        this.privateCheckboxLayout = this.rootView.findViewById(R.id.private_checkbox_layout);
        this.chatEdit = ((EditText) this.rootView.findViewById(R.id.chat_edit));
        this.chatEdit.setOnTouchListener(this.chatEditTouchListener);
        this.recordCloseView.setOnClickListener(new ChatPanelClickListener(this));
        this.chatEdit.addTextChangedListener(this.chatEditTextWatcher);
        this.rootView.findViewById(R.id.more_btn).setOnClickListener(this.moreClickListener);
        this.rootView.findViewById(R.id.photo_view).setOnClickListener(new ChatPanelToggleListener(this));
        this.rootView.findViewById(R.id.take_photo_view).setOnClickListener(new ChatPanelRefreshListener(this));
        this.rootView.findViewById(R.id.notify_view).setOnClickListener(new AnnouncementClickListener(this));
        this.rootView.findViewById(R.id.send_btn).setOnClickListener(this.sendClickListener);
        this.rootView.findViewById(R.id.private_checkbox_layout).setOnClickListener(this.privateClickListener);
        this.rootView.findViewById(R.id.chat_to).setOnClickListener(this.chatToClickListener);
        this.rootView.findViewById(R.id.emotion_btn).setOnClickListener(this.emotionClickListener);

        // The panel itself receives recognition results. Dismissing the dialog runs
        // AudioDismissListener.
        this.speechDialog = new RecognizerDialog(this.room, "appid=YOUR_APP_ID");
        this.speechDialog.setListener(this);
        this.speechDialog.setOnDismissListener(new AudioDismissListener(this));

        this.emoticonHelper = new EmoticonParser(this.room);
        // Called only after the send button, record text and root view are found, because it
        // changes all three.
        updateSendMode();

        // Capture directory used by takePhoto; mkdirs leaves an existing directory as is.
        this.cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
        // Failure to create the directory is not checked here.
        this.cameraDir.mkdirs();
    }

    public final void setInputHandler(PlayerEventListener inputHandler) {
        this.inputHandler = inputHandler;
    }

    /**
     * The send button becomes the record style and the more button is shown only when the actor
     * tag is 1 and the user id equals roomId; everyone else gets a plain text send button. The
     * button's tag string records the current mode, and resetRecordButton compares against it.
     */
    public final void updateSendMode() {
        if ((1 == UserSession.getInstance().getActorTag()) && (this.roomId == UserSession.getInstance().getUserId())) {
            this.canRecord = true;
        }

        if (this.canRecord) {
            this.rootView.findViewById(R.id.more_btn).setVisibility(View.VISIBLE);
            this.sendButton.setText("");
            this.sendButton.setTag(this.room.getString(R.string.kk_room_send_record));
            this.sendButton.setBackgroundResource(R.drawable.kk_room_record_btn);
        } else {
            this.rootView.findViewById(R.id.more_btn).setVisibility(View.GONE);
            this.sendButton.setText(this.room.getString(R.string.kk_send));
            this.sendButton.setTag(this.room.getString(R.string.kk_room_send_text));
            this.sendButton.setBackgroundResource(R.drawable.kk_send_btn);
        }
        // The record touch listener is attached in both modes.
        this.recordText.setOnTouchListener(this.recordTouchListener);
    }

    final void resetRecordButton() {
        // Goes back from text mode to record mode only for users who can record; any other tag
        // value is left alone.
        if ((this.canRecord) && (this.sendButton.getTag().equals(this.room.getString(R.string.kk_room_send_text)))) {
            this.sendButton.setTag(this.room.getString(R.string.kk_room_send_record));
            this.sendButton.setText("");
            this.sendButton.setBackgroundResource(R.drawable.kk_room_record_btn);
            this.recordText.setVisibility(View.GONE);
        }
    }

    final void showCivilizationDialog() {
        // Skipped once the room is finishing, so no dialog is attached to a closing activity.
        if (!this.room.isFinishing()) {
            Dialog dialog = new Dialog(this.room, R.style.Theme_KKDialog);
            // Touches outside do not close it. The sure button dismisses it through
            // DismissDialogClickListener.
            dialog.setCanceledOnTouchOutside(false);
            View contentView = LayoutInflater.from(this.room).inflate(R.layout.kk_civilization_dialog, null);
            ((Button) contentView.findViewById(R.id.sure_btn)).setOnClickListener(new DismissDialogClickListener(this, dialog));

            dialog.setContentView(contentView);
            dialog.show();
        }
    }

    public final EmoticonParser getEmoticonHelper() {
        return this.emoticonHelper;
    }

    public final View getChatBar() {
        return this.chatBar;
    }

    /**
     * A null member leaves the label and its tag as they are and only updates the checkbox.
     * isPrivate 1 checks the box; any other value unchecks it.
     */
    public final void setPrivateTarget(RoomMember roomMember, int isPrivate) {
        if ((this.chatToText != null) && (roomMember != null)) {
            this.chatToText.setText(roomMember.userName);
            this.chatToText.setTag(Integer.valueOf(roomMember.userId));
        }

        ImageView checkboxIcon = (ImageView) this.privateCheckboxLayout.findViewById(R.id.private_checkbox);
        if (isPrivate == 1) {
            this.privateChecked = true;
            checkboxIcon.setImageResource(R.drawable.kk_check_img);
        } else {
            this.privateChecked = false;
            checkboxIcon.setImageResource(R.drawable.kk_uncheck_img);
        }
        // Any change of target puts a recording user's send button back into record mode.
        resetRecordButton();
    }

    /**
     * The member becomes the room's chat target, private when isPrivate is 1.
     */
    public final void selectMember(RoomMember member, int isPrivate) {
        // member must not be null here, because its fields are read before setPrivateTarget runs.
        this.room.chatTo.userId = member.userId;
        this.room.chatTo.userName = member.userName;
        setPrivateTarget(member, isPrivate);
    }

    public final boolean isPrivateChecked() {
        return this.privateChecked;
    }

    /**
     * Returns true only when a visible panel was actually closed, so touch handlers can report the
     * event as consumed.
     */
    public final boolean hideEmoPanel() {
        boolean isEmoPanelActive = false;
        if ((this.emoView != null) && (this.emoView.isShown())) {
            this.emoView.hide();
            isEmoPanelActive = true;
        }
        return isEmoPanelActive;
    }

    /**
     * Same contract as hideEmoPanel, applied to the more panel.
     */
    public final boolean hideMorePanel() {
        boolean isMorePanelActive = false;
        if (this.moreView.isShown()) {
            this.moreView.setVisibility(View.GONE);
            isMorePanelActive = true;
        }
        return isMorePanelActive;
    }

    public final void hideKeyboard() {
        MeshowUtils.hideKeyboard(this.room, this.chatEdit);
    }

    /**
     * Dismisses the speech dialog, releases the emoticon helper and emoticon view, and drops the
     * listener fields and the recorder. room is cleared when emoView is present.
     */
    public final void release() {
        if (this.speechDialog != null) {
            this.speechDialog.dismiss();
            this.speechDialog = null;
        }

        if (this.recordTouchListener != null) {
            this.recordTouchListener = null;
        }

        if (this.emotionClickListener != null) {
            this.emotionClickListener = null;
        }

        if (this.chatEditTouchListener != null) {
            this.chatEditTouchListener = null;
        }

        if (this.emoticonHelper != null) {
            this.emoticonHelper.release();
            this.emoticonHelper = null;
        }
        if (this.chatEditTextWatcher != null) {
            this.chatEditTextWatcher = null;
        }

        if (this.emoView != null) {
            this.emoView.release();
            this.room = null;
        }
        releaseRecorder();
    }

    /**
     * Only drops the reference. Stopping an active recording is left to stopVoiceRecord.
     */
    final void releaseRecorder() {
        if (this.recorder != null) {
            this.recorder = null;
        }
    }

    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
        StringBuilder voiceBuilder = new StringBuilder();
        for (RecognizerResult recognizerResult : results) {
            voiceBuilder.append(recognizerResult.text);
        }
        this.chatEdit.append(voiceBuilder);
    }

    @Override
    public void onEnd(SpeechError error) {
    }

    /**
     * Codes 3021 and 3023 match the launches in pickImage and takePhoto; other codes are
     * ignored. Network type 0 shows a toast and drops the image.
     */
    public final void handleActivityResult(int requestCode, Intent intent) {
        switch (requestCode) {
            case 3021:
                if (MeshowUtils.getNetworkType(this.room) == 0) {
                    MeshowUtils.showToast(this.room, R.string.kk_error_no_network);
                } else if ((intent != null) && (intent.getData() != null)) {
                    Uri uri = intent.getData();
                    String str = MeshowUtils.getPathFromUri(this.room, uri);
                    if (str != null) {
                        sendImageFile(str);
                    } else {
                        MeshowUtils.showToast(this.room, R.string.kk_error_file_not_found);
                    }
                } else {
                    MeshowUtils.showToast(this.room, R.string.kk_error_file_not_found);
                }
                break;
            case 3023:
                if (MeshowUtils.getNetworkType(this.room) == 0) {
                    MeshowUtils.showToast(this.room, R.string.kk_error_no_network);
                } else {
                    // captureFile was set in takePhoto before the camera opened.
                    sendImageFile(this.captureFile.getPath());
                }
                break;
        }
    }

    /**
     * Compresses the file and turns each failure status into a toast. On success, the compressed
     * path and a thumbnail path of size 144 go into a PicMsg for inputHandler, which must be set
     * by then. Any other status does nothing.
     */
    private void sendImageFile(String srcPath) {
        String src = "path==" + srcPath;
        ImageResult result = ImageUtils.compressImage(srcPath);
        if ((result.status == ImageProcessStatus.FAILED) || (result.status == ImageProcessStatus.INVALID_FILE)) {
            MeshowUtils.showToast(this.room, R.string.kk_error_file_not_found);
        } else if (result.status == ImageProcessStatus.OUT_OF_MEMORY) {
            MeshowUtils.showToast(this.room, R.string.kk_error_oom);
        } else if (result.status == ImageProcessStatus.SUCCESS) {
            PicMsg msg = new PicMsg();
            msg.setPicPath(result.filePath);

            String log = "compress path==" + result.filePath;
            msg.setThumbPath(ImageUtils.getThumbnailPath(result.filePath, 144));
            this.inputHandler.onStateChanged(msg);
        }
    }

    public final void stopVoiceRecord() {
        // Only a recording in progress is cancelled. Its file is deleted and the label returns to
        // the press prompt.
        if ((this.recorder != null) && (this.recorder.getState() == RecordState.RECORDING)) {
            this.recorder.cancelRecord();
            this.recorder.deleteFile();
            this.recordText.setText(R.string.kk_room_record_press);
        }
    }
}
