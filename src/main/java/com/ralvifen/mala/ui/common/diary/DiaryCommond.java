/*
 * Holds thirteen text and number fields of one comment record with getters and setters, and turns
 * them into an Android Parcel. writeToParcel and CREATOR.createFromParcel must walk the fields in
 * the same order, because the parcel holds only the bare values, with no names or count. The two
 * int fields, type at position 2 and freeze at position 12, fix where the Int calls fall among the
 * String calls on both sides.
 */
package com.ralvifen.mala.ui.common.diary;

import android.os.Parcel;
import android.os.Parcelable;

public class DiaryCommond implements Parcelable {

    /**
     * Fields are package-private with no initializers. A new instance holds null Strings and zero
     * ints until a setter or CREATOR assigns them directly.
     */
    String comond_id;

    /**
     * type has no range check here; any int that is set is written and restored as is.
     */
    int type;

    String from_id;

    String from_name;

    String preview_url;

    String preview_url_local;

    String portrait_id;

    String to_id;

    String to_name;

    String message;

    /**
     * position is a String, not a number, so it is parcelled with writeString and read back with
     * readString.
     */
    String position;

    int freeze;

    String insert_time;

    public String getComond_id() {
        return comond_id;
    }

    public void setComond_id(String comond_id) {
        this.comond_id = comond_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getPreview_url_local() {
        return preview_url_local;
    }

    public void setPreview_url_local(String preview_url_local) {
        this.preview_url_local = preview_url_local;
    }

    public String getPortrait_id() {
        return portrait_id;
    }

    public void setPortrait_id(String portrait_id) {
        this.portrait_id = portrait_id;
    }

    public String getTo_id() {
        return to_id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }

    public String getTo_name() {
        return to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getFreeze() {
        return freeze;
    }

    public void setFreeze(int freeze) {
        this.freeze = freeze;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
    }

    /**
     * Returns the static CREATOR itself, the same object the Parcelable framework uses to rebuild
     * instances.
     */
    public static Parcelable.Creator<DiaryCommond> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<DiaryCommond> CREATOR = new Parcelable.Creator<DiaryCommond>() {
        @Override
        public DiaryCommond createFromParcel(Parcel source) {
            // Reads each value into a fresh default instance in the order writeToParcel wrote it.
            // Skipping or swapping one read would shift every following field onto the wrong
            // value.
            DiaryCommond DiaryCommondBean = new DiaryCommond();
            DiaryCommondBean.comond_id = source.readString();
            DiaryCommondBean.type = source.readInt();
            DiaryCommondBean.from_id = source.readString();
            DiaryCommondBean.from_name = source.readString();
            DiaryCommondBean.preview_url = source.readString();
            DiaryCommondBean.preview_url_local = source.readString();
            DiaryCommondBean.portrait_id = source.readString();
            DiaryCommondBean.to_id = source.readString();
            DiaryCommondBean.to_name = source.readString();
            DiaryCommondBean.message = source.readString();
            DiaryCommondBean.position = source.readString();
            DiaryCommondBean.freeze = source.readInt();
            DiaryCommondBean.insert_time = source.readString();
            return DiaryCommondBean;
        }

        @Override
        public DiaryCommond[] newArray(int size) {
            return new DiaryCommond[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the parcelled contents; only Strings and ints
        // are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with createFromParcel: String, int, ten Strings, int, String. Null
        // Strings round-trip as null, and flags is ignored.
        dest.writeString(this.comond_id);
        dest.writeInt(this.type);
        dest.writeString(this.from_id);
        dest.writeString(this.from_name);
        dest.writeString(this.preview_url);
        dest.writeString(this.preview_url_local);
        dest.writeString(this.portrait_id);
        dest.writeString(this.to_id);
        dest.writeString(this.to_name);
        dest.writeString(this.message);
        dest.writeString(this.position);
        dest.writeInt(this.freeze);
        dest.writeString(this.insert_time);
    }
}
