/*
 * Parses an upload reply into a PhotoInfo holding the file id, the file URL and one thumbnail URL.
 * The constructor's type picks which thumbnail key is searched. Parse fills the public upload
 * field when rc is 0, and reset clears both the parsed JSON and that result before the object is
 * reused.
 */
package com.galmeto.meshow.response;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galmeto.meshow.model.PhotoInfo;

public final class UploadResponse extends BaseParser {
	
    /**
     * Selects the thumbnail key: 2 means kktvPhotoMobile, and 0 or any other value means
     * kktvPortraitMobile.
     */
    private int thumbType;
   public PhotoInfo upload;

    public UploadResponse(int type) {
    	thumbType = type;
    }
    
    @Override
    public final int parse(String jsonStr) {
		int rc = -1;
		String body;
		String thumb;

        try {
            json = new JSONObject(jsonStr);
	        rc = getInt("rc");
	        if (rc == 0) {
	            body = getString("body");
	            if (body != null) {
					JSONObject tmp = new JSONObject(body);
	                upload = new PhotoInfo();
	                if (tmp.has("fileId")) {
	                    upload.setPhotoId(tmp.getInt("fileId"));
	                }
	                if (tmp.has("fileUrl")) {
	                    upload.setPhotoUrl(tmp.getString("fileUrl"));
	                }
	                if (tmp.has("thumbUrl")) {
	                	thumb = tmp.getString("thumbUrl");
	                    if (thumb != null) {
	                        JSONArray thumbs = new JSONArray(thumb);
	                        String key = null;
	                        int length = thumbs.length();

	                        // the thumbnail key depends on the requested thumb type
	                        switch (thumbType) {
	                            case 0: {
	                                key = "kktvPortraitMobile";
	                                break;
	                            }
	                            case 2: {
	                                key = "kktvPhotoMobile";
	                                break;
	                            }

	                            default:
	                                key = "kktvPortraitMobile";
	                                break;
	                        }
	                        // Every matching element overwrites the thumb URL, so the last match
	                        // wins. With type 2 and [{kktvPhotoMobile:a},{kktvPhotoMobile:b}] the
	                        // result is b. If nothing matches, the thumb URL is never set.
	                        for (int i = 0; i < length; i++) {
	                            JSONObject image = (JSONObject) thumbs.get(i);
	                            if (image.has(key)) {
	                                upload.setThumbUrl(image.getString(key));
	                            }
	                        }
	                    }
	                }
	            }
	        }
	    } catch (Exception e) {
	        // Any failure discards a partly built PhotoInfo and reports -1.
	        rc = -1;
	        upload = null;
	
	        e.printStackTrace();
	    }
        return rc;
    }


    public final void reset() {
    	json = null;
        upload = null;
    }
}
