/*
 * Parses a login or registration reply. The method returns TagCode, and when that is 0 it fills
 * user and token from the nested loginResult string. It also appends recommended rooms to roomList
 * and reads canInvite and the actorMax and richMax bounds from the top level. Any exception
 * returns -1 and keeps fields already set.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import android.text.TextUtils;

import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public final class RegisterParser extends BaseParser
{
    public UserInfo user;

    public String token;

    public int canInvite; //用户是否可以邀请好友

    public ArrayList roomList;

    /**
     * Both objects exist from construction, so parse can fill them without null checks. clear sets
     * them to null.
     */
    public RegisterParser()
    {
        user = new UserInfo();
        roomList = new ArrayList();
    }

    public final void clear()
    {
        roomList.clear();
        token = null;
        user = null;
        roomList = null;
        json = null;
    }

    @Override
    public final int parse(String jsonString)
    {
        int rc = -1;

        try
        {
            json = new JSONObject(jsonString);
            String value;
            JSONObject obj;

            if (json.has("TagCode"))
            {
                String tagString = json.getString("TagCode");
                if (tagString != null)
                    rc = Integer.parseInt(tagString);

                if (rc == 0)
                {
                    // The recommended rooms are optional, and an empty value skips them. roomList
                    // is appended to, not reset, so repeated calls accumulate rooms.
                    String getTopic = getString("getRecommendedListResult");
                    if (!TextUtils.isEmpty(getTopic)) {
                        JSONObject topicObj = new JSONObject(getTopic);
                        if (topicObj.has("roomList")) {
                            getTopic = topicObj.getString("roomList");
                            if (getTopic != null) {
                                roomList.addAll(ApiRequests.parseRoomList(getTopic));
                            }
                        }
                    }
                    canInvite = getInt("canInvite");
                    value = getString("loginResult");
                    // loginResult is required. If it is missing, the constructor throws and the
                    // catch below runs. That catch sets rc to -1, so the call does not report
                    // success with user partly filled.
                    obj = new JSONObject(value);
                    // Each loginResult field is optional, and absent ones leave the user's current
                    // value.
                    if (obj.has("userId"))
                        user.setUserId(obj.getInt("userId"));
                    if (obj.has("nickname"))
                        user.setNickName(obj.getString("nickname"));
                    if (obj.has("gender")) {
                        value = obj.getString("gender");
                        // A non-numeric gender throws and ends the parse with -1, after the
                        // earlier user fields are already set.
                        user.setSex(Integer.parseInt(value));
                    }
                    if (obj.has("token"))
                        token = obj.getString("token");
                    if (obj.has("portrait_path_128"))
                        user.setAvatarUrl(obj.getString("portrait_path_128"));
                    if (obj.has("city"))
                        user.setCityId(obj.getInt("city"));
                    if (obj.has("richLevel"))
                        user.setRicheLv(obj.getInt("richLevel"));
                    if (obj.has("money"))
                        user.setMoney(obj.getLong("money"));
                    if (obj.has("fansCount"))
                        user.setFansCount(obj.getInt("fansCount"));
                    if (obj.has("followCount"))
                        user.setFollowCount(obj.getInt("followCount"));
                    if (obj.has("actorLevel"))
                        user.setActorLevel(obj.getInt("actorLevel"));

                    // These bounds come from the top-level reply, not from loginResult.
                    Long param = getLong("actorMax");
                    user.setActorLevelEnd(param);
                    param = getLong("richMax");
                    user.setRicheLvEnd(param);

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            rc = -1;
        }
        return rc;
    }
}
