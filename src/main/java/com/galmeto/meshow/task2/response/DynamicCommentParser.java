/*
 * Turns a comment-list reply into UpdateInfo entries in comments and returns its TagCode. The
 * status must be 0 before commentTotal, pathPrefix and commentList are read, and any exception
 * turns the result into 103.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galmeto.meshow.model.UpdateInfo;

public final class DynamicCommentParser extends BaseParser {
	private int offset = 0;
	public List comments;
	private String pathPrefix;
	public int commentTotal = 0;

	@Override
	public final int parse(String json) {
		int rc = -1;
		try {
			this.json = new JSONObject(json);
			// The list is replaced on every call. A failure in the loop still leaves the entries
			// added before it.
			this.comments = new ArrayList();
			if (this.json.has("TagCode")) {
				String rcTmp = this.json.getString("TagCode");
				rc = rcTmp != null ? Integer.parseInt(rcTmp) : -1;
				switch (rc) {
				case 0:
					commentTotal = getInt("commentTotal");
					pathPrefix = getString("pathPrefix");
					if (this.json.has("commentList")) {
						UpdateInfo comment;
						JSONArray commentList = this.json
								.getJSONArray("commentList");
						for (int i = 0; i < commentList.length(); i++) {
							comment = new UpdateInfo();
							JSONObject item = commentList
									.getJSONObject(i);
							StringBuilder sb = new StringBuilder();
							// The portrait URL is built only when both parts are present. For
							// example, pathPrefix "p/" and portrait_path_48 "a.jpg" give "p/a.jpg"
							// in changelog.
							if (item.has("portrait_path_48") && !TextUtils.isEmpty(pathPrefix)) {
								sb.append(pathPrefix).append(item.getString("portrait_path_48"));
								comment.changelog = sb.toString();
							}
							// A missing or non-integer richLevel throws, which ends the loop and
							// makes the call return 103.
							comment.forced = item.getInt("richLevel");
							// read only to require these fields
							item.getInt("newsId");
							item.getInt("commentId");
							item.getLong("commentTime");
							comment.downloadUrl = item.getString("content");
							comment.version = item.getString("nickname");
							item.getInt("userId");
							comments.add(comment);
						}
					}

					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Any failure, including a non-numeric TagCode, returns 103 rather than -1.
			rc = 103;
			e.printStackTrace();
		}
		return rc;
	}
}
