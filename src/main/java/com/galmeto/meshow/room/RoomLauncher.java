package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * Entry point for opening a room. It records this activity as the app context and reads "roomId"
 * from the intent. A missing or non-positive id shows a "room not exists" dialog. Otherwise a
 * login manager enters the room, receiving all the intent's extras.
 */
public class RoomLauncher extends Activity {
    private static final String TAG = RoomLauncher.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_room_launcher);
        MeshowUtils.setAppContext(this);
        Intent intent = getIntent();
        int roomId = intent.getIntExtra("roomId", -1);
        // A missing extra gives -1, so zero and negative ids are treated the same.
        if (roomId <= 0) {
            MeshowUtils.showMessageDialogRes(this, R.string.kk_room_not_exists);
        } else {
            String roomIdLog = "----roomId = " + roomId + "----";
            new ChatRoomLoginManager(this, true, roomId, intent.getExtras()).enter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
