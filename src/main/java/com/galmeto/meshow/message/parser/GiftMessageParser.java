/*
 * Reads a gift event into sender and receiver RoomMember objects plus price, gift id, count, unit
 * and room id. It then asks GiftManager for the gift's category and for the string kept in
 * thumbUrl, and queues a download of that URL into the gift cache when the file is absent and the
 * SD card is mounted. reset() drops the members and json after use. getGiftName() looks the name
 * up on first use and caches it.
 */
package com.galmeto.meshow.message.parser;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.transfer.DownloadManager;
import com.galmeto.meshow.transfer.DownloadTask;
import com.galmeto.meshow.room.gift.GiftManager;
import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.File;

import org.json.JSONObject;

public final class GiftMessageParser extends BaseParser {
    public RoomMember sender;
    public RoomMember receiver;
    public long rsvPrice;
    public int giftId;
    public int giftCount;
    public long sendPrice;
    public String unit;
    public int roomId;
    public int giftType;

    public String thumbUrl;

    private String giftName;

    public GiftMessageParser(JSONObject json) {
        super(json);
    }

    public final void parse() {
        // Missing ids come back as -1 from readInt, so sender and receiver are always created,
        // even when the message lacks them.
        int sUserId = readInt("sUserId");
        String sNickname = readString("sNickname");
        sender = new RoomMember();
        sender.userId = sUserId;
        sender.userName = sNickname;

        int dUserId = readInt("dUserId");
        String dNickname = readString("dNickname");
        receiver = new RoomMember();
        receiver.userId = dUserId;
        receiver.userName = dNickname;

        // rsvPrice and sendPrice are long fields filled through readInt, so a missing value
        // becomes -1.
        rsvPrice = readInt("rsvPrice");

        giftId = readInt("giftId");
        giftCount = readInt("giftCount");
        sendPrice = readInt("sendPrice");
        unit = readString("unit");
        roomId = readInt("roomId");

        readString("giftName");

        giftType = GiftManager.getInstance().getCategoryId(giftId);
        // The lookup runs unless thumbUrl was already set, so a second parse() keeps the first
        // value.
        if (null == thumbUrl) {
            thumbUrl = GiftManager.getInstance().getGiftName(giftId);
        }

        //download the gift
        if (null != thumbUrl) {
            String chatThumbUrl = thumbUrl;
            String chatThumbInfo = "chatThumbUrl = " + chatThumbUrl;
            // The cache file is named by the URL's hashCode. A hash of 12345 maps to giftCacheDir
            // + "12345", and a negative hash adds a leading "-". Two URLs with equal hashes share
            // one file.
            String filePath = AppConfig.giftCacheDir + chatThumbUrl.hashCode();
            File file = new File(filePath);
            // Checking for the file first avoids queuing a download for an image that is already
            // cached.
            if (!file.exists() && MeshowUtils.isSdCardMounted()) {//判断sd卡是否存在
                // 添加下载
                final DownloadTask downloadTask = new DownloadTask(chatThumbUrl, filePath);
                DownloadManager.getInstance().addTask(downloadTask);
            }
        }

    }

    /**
     * After reset, parse() still runs but reads every field as -1 or null, because the helpers
     * accept a null json. thumbUrl is not cleared.
     */
    public final void reset() {
        this.sender = null;
        this.receiver = null;
        this.json = null;
    }

    /**
     * The first call uses the current giftId. Later calls return the cached value even if giftId
     * has changed, and a null result is looked up again on the next call.
     */
    public final String getGiftName() {
        if (giftName == null) {
            giftName = GiftManager.getInstance().getGifUrl(giftId);
        }
        return giftName;
    }

}
