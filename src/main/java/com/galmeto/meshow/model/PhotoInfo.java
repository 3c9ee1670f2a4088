/*
 * Serializable holder for a photo's thumbnail URL, full URL and id, with a copy constructor and a
 * bracketed toString.
 */
package com.galmeto.meshow.model;

import java.io.Serializable;

public final class PhotoInfo implements Serializable {

    /**
     * Changing this constant makes PhotoInfo instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String thumbUrl;

    private String photoUrl;

    private int photoId;

    public PhotoInfo() {
    }

    /**
     * Copies all three fields. Strings are immutable, so the copy stays independent of later
     * setter calls on the source. A null source gives null URLs and id 0.
     */
    public PhotoInfo(PhotoInfo other) {
        if (null != other) {
            this.thumbUrl = other.thumbUrl;
            this.photoUrl = other.photoUrl;
            this.photoId = other.photoId;
        }
    }

    public final String getThumbUrl() {
        return thumbUrl;
    }

    public final void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public final String getPhotoUrl() {
        return photoUrl;
    }

    public final void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public final int getPhotoId() {
        return photoId;
    }

    public final void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    /**
     * A photo with id 7 and no URLs prints as "[thumbUrl=null,photoUrl=null,photoId=7]".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("[");
        sb.append("thumbUrl=");
        sb.append(thumbUrl);
        sb.append(",");
        sb.append("photoUrl=");
        sb.append(photoUrl);
        sb.append(",");
        sb.append("photoId=");
        sb.append(photoId);
        sb.append("]");

        return sb.toString();
    }

}
