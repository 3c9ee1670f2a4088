/*
 * Fills one UserInfo profile from a user-card reply: top-level fields, an optional latestNews
 * object, and the nested follow-id and photo-list replies, each of which carries its own TagCode.
 * The props array ends the parse. A non-zero TagCode returns at once, and any uncaught exception
 * returns -1.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.model.UserInfo;

public final class NameCardParser extends BaseParser {
	/**
	 * Created once and reused. parse overwrites fields but does not reset those a reply omits.
	 */
	public UserInfo profile = new UserInfo();

	@Override
	public final int parse(String jsonString) {
		int iReturnValue = -1;
		try {
			this.json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String result = json.getString("TagCode");
				iReturnValue = result != null ? Integer.parseInt(result) : -1;
				if (iReturnValue != 0) {
					return iReturnValue;
				}
				// Several fields go into setters with unrelated names: liveType goes to
				// setFollowCount and fansCount to setRank. Change the pairing only
				// together with every reader of profile.
				profile.setFollowCount(getInt("liveType"));
				profile.setOnlineTime(getLong("nextstarttime"));
				profile.setActiveTime(getLong("liveendtime"));
				profile.setUpdateTime(getLong("livestarttime"));

				// ----info parse start
				profile.setUserId(getInt("userId"));
				profile.setRoomId(getInt("luckyId"));
				profile.setNickName(getString("nickname"));
				profile.setVipLevel(getInt("actorTag"));
				profile.setAvatarUrl(getString("portrait_path_128"));
				String sex = getString("gender");
				try {
					// A non-numeric gender is only logged. Sex keeps its old value and parsing
					// goes on.
					profile.setSex(Integer.parseInt(sex));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// ---latestNews start
				if (json.has("latestNews")) {
					JSONObject newJson = json.getJSONObject("latestNews");
					profile.setNewsId(newJson.getInt("newsId"));
					profile.setSignature(newJson.getString("content"));
					profile.setCoins(newJson.getLong("publishedTime"));
					if (newJson.has("resourceUrl")) {
						// A value starting with "{" is read as a JSON object. For example,
						// pathPrefix "p/" and path_128 "x.jpg" give "p/x.jpg"; any other value is
						// stored as is.
						if (newJson.getString("resourceUrl").startsWith("{")) {
							JSONObject resourceJson = new JSONObject(newJson.getString("resourceUrl"));
							profile.setMark(json.getString("pathPrefix") + resourceJson.getString("path_128"));
						} else {
							profile.setMark(newJson.getString("resourceUrl"));
						}
					}
				}
				// ---latestNews end
				profile.setCityId(getInt("city"));

				profile.setActorLevel(getInt("actorLevel"));
				// Level progress is stored as a range and a current total: actorMin to actorMax
				// with earnTotal, and richMin to richMax with consumeTotal.
				long actorMin = getLong("actorMin");
				profile.setActorLevelStart(actorMin);
				long actorMax = getLong("actorMax");
				profile.setActorLevelEnd(actorMax);
				long earnTotal = getLong("earnTotal");
				profile.setActorLevelCurrent(earnTotal);
				profile.setRicheLv(getInt("richLevel"));
				long richMin = getLong("richMin");
				profile.setRicheLvStart(richMin);
				long richMax = getLong("richMax");
				profile.setRicheLvEnd(richMax);
				long consumeTotal = getLong("consumeTotal");
				profile.setRicheLvCurrent(consumeTotal);
				profile.setMoney(getLong("money"));
				profile.setRank(getInt("fansCount"));
				profile.setGuardCount(getInt("followCount"));
				// ----info parse end

				// ----getUserFollowedIdsResult start
				String followIdsResult = getString("getUserFollowedIdsResult");
				if (followIdsResult != null) {
                    String followIdLog = "followIdsString->" + followIdsResult;
					JSONObject jsonfollow = new JSONObject(followIdsResult);				
					
					if (jsonfollow.has("TagCode")) {
						String rc = jsonfollow.getString("TagCode");
						int rcode = -1;
						try {
							// An unparsable nested TagCode leaves rcode at -1, which skips the
							// follow ids without failing the call.
							rcode = Integer.parseInt(rc);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (rcode == 0) {
							if (jsonfollow.has("followedIds")) {
								String followIdsStr = jsonfollow.getString("followedIds");
                                String logMessage1 = "followIdsStr->" + followIdsStr;
								// The ids are kept as the raw string from the reply.
								profile.setUserIdList(followIdsStr);

							}
						} else {
                            String rcLog = "getIdsRcString->" + rc;
						}
					} else {
                        String logMessage1 = " no TagCode in " + jsonfollow.toString();
					}
				}
				// ----getUserFollowedIdsResult end
				// ----getPhotoListResult start
				String getPhotoResult = getString("getPhotoListResult");
				if (getPhotoResult != null) {
					JSONObject jsonPhoto = new JSONObject(getPhotoResult);
					if (jsonPhoto.has("TagCode")) {
						String rc = jsonPhoto.getString("TagCode");
						// This parseInt has no local catch, so a non-numeric nested TagCode sends
						// the whole call to the outer catch and returns -1.
						if (Integer.parseInt(rc) == 0) {
							if (jsonPhoto.has("photoList")) {
								String photoStr = jsonPhoto.getString("photoList");
								if (photoStr != null) {
                                    String logMessage2 = "photoListString->" + photoStr;
									profile.setPhotoList(ApiRequests.parsePhotoList(photoStr));
                                    String logMessage3 = "get getPhotos size->"
                                            + profile.getPhotoList().size();
								}
							}
						} else {
                            String logMessage2 =  "get photo rc ->" + rc;
						}
					}
				}
				// ----getPhotoListResult end
				
				if(this.json.has("props")){
					JSONArray praysJa = new JSONArray(this.json.getString("props"));
					// More than one prop stores 100001. Exactly one stores that prop's propId, and
					// an empty array leaves the field unchanged.
					if(praysJa.length() > 1){
						profile.setFansCount(100001);
					}else if(praysJa.length() == 1){
						JSONObject prayjson = (JSONObject) praysJa.get(0);
						profile.setFansCount(prayjson.getInt("propId"));
					}
				}
			}
			// Reached both after a full parse and when TagCode is absent, so both return 0.
			iReturnValue = 0;
		} catch (Exception e) {
			iReturnValue = -1;
			e.printStackTrace();
		}

		return iReturnValue;
	}

	public final void clear() {
		profile = null;
		this.json = null;
	}
}
