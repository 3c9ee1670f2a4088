/*
 * Holds the data of one diary entry as plain fields with getters and setters, and turns it into an
 * Android Parcel so it can pass between components. writeToParcel writes the twenty fields in a
 * fixed order. CREATOR.createFromParcel reads them back in exactly that order into a fresh
 * instance. Together the two sequences make up the whole format: no field names, count or version
 * are written. Adding, removing or reordering a field in one method but not the other puts every
 * later read on the wrong value.
 */
package com.ralvifen.mala.ui.common.diary;

import android.os.Parcel;
import android.os.Parcelable;

public class Diary implements Parcelable {

    /**
     * Every field is package-private and has no initializer. A Diary made with the implicit
     * constructor starts with null Strings and zero ints until a setter or CREATOR fills it, and
     * code in this package may also set the fields directly without the setters.
     */
    String diary_id;

    String user_id;

    String user_name;

    String portrait_url;

    String portrait_url_local;

    String portrait_id;

    /**
     * sex, group_flag, freeze and comment_count are the only int fields. Each is parcelled with
     * writeInt and readInt, while every other field goes through writeString and readString.
     */
    int sex;

    String age;

    String thirdparty_mark;

    int group_flag;

    String message;

    String pic_id;

    String preview_url;

    String preview_url_local;

    String source_url;

    String source_url_local;

    int freeze;

    /**
     * distance is kept as a String, like age and insert_time, so the text that was set is carried
     * through the parcel unchanged. Nothing here parses or checks it.
     */
    String distance;

    int comment_count;

    String insert_time;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPortrait_url() {
        return portrait_url;
    }

    public void setPortrait_url(String portrait_url) {
        this.portrait_url = portrait_url;
    }

    public String getPortrait_url_local() {
        return portrait_url_local;
    }

    public void setPortrait_url_local(String portrait_url_local) {
        this.portrait_url_local = portrait_url_local;
    }

    public String getPortrait_id() {
        return portrait_id;
    }

    public void setPortrait_id(String portrait_id) {
        this.portrait_id = portrait_id;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Returns the same static CREATOR that the Parcelable framework uses to rebuild instances; it
     * adds no behaviour of its own.
     */
    public static Parcelable.Creator<Diary> getCreator() {
        return CREATOR;
    }

    public String getDiary_id() {
        return diary_id;
    }

    public void setDiary_id(String diary_id) {
        this.diary_id = diary_id;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getGroup_flag() {
        return group_flag;
    }

    public void setGroup_flag(int group_flag) {
        this.group_flag = group_flag;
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getThirdparty_mark() {
        return thirdparty_mark;
    }

    public void setThirdparty_mark(String thirdparty_mark) {
        this.thirdparty_mark = thirdparty_mark;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPic_id() {
        return pic_id;
    }

    public void setPic_id(String pic_id) {
        this.pic_id = pic_id;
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

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public String getSource_url_local() {
        return source_url_local;
    }

    public void setSource_url_local(String source_url_local) {
        this.source_url_local = source_url_local;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public static final Parcelable.Creator<Diary> CREATOR = new Parcelable.Creator<Diary>() {
        @Override
        public Diary createFromParcel(Parcel source) {
            // Starts from a default instance and overwrites each field in turn, reading in the
            // exact order writeToParcel wrote: six Strings, then the int sex, and so on. One
            // mismatch, such as reading sex with readString, would misalign every later read.
            Diary DiaryBean = new Diary();
            DiaryBean.diary_id = source.readString();
            DiaryBean.user_id = source.readString();
            DiaryBean.user_name = source.readString();
            DiaryBean.portrait_url = source.readString();
            DiaryBean.portrait_url_local = source.readString();
            DiaryBean.portrait_id = source.readString();
            DiaryBean.sex = source.readInt();
            DiaryBean.age = source.readString();
            DiaryBean.thirdparty_mark = source.readString();
            DiaryBean.group_flag = source.readInt();
            DiaryBean.message = source.readString();
            DiaryBean.pic_id = source.readString();
            DiaryBean.preview_url = source.readString();
            DiaryBean.preview_url_local = source.readString();
            DiaryBean.source_url = source.readString();
            DiaryBean.source_url_local = source.readString();
            DiaryBean.freeze = source.readInt();
            DiaryBean.distance = source.readString();
            DiaryBean.comment_count = source.readInt();
            DiaryBean.insert_time = source.readString();
            return DiaryBean;
        }

        @Override
        public Diary[] newArray(int size) {
            // Only allocates an array of the requested size with every slot null; the framework
            // fills it when it unparcels arrays of Diary.
            return new Diary[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcelled contents hold no file descriptors, which matches a body
        // that writes only Strings and ints.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format CREATOR depends on: twenty values, all Strings except the
        // ints at positions 7, 10, 17 and 19. A null String is written as a null marker and comes
        // back as null. The flags argument is not consulted.
        dest.writeString(this.diary_id);
        dest.writeString(this.user_id);
        dest.writeString(this.user_name);
        dest.writeString(this.portrait_url);
        dest.writeString(this.portrait_url_local);
        dest.writeString(this.portrait_id);
        dest.writeInt(this.sex);
        dest.writeString(this.age);
        dest.writeString(this.thirdparty_mark);
        dest.writeInt(this.group_flag);
        dest.writeString(this.message);
        dest.writeString(this.pic_id);
        dest.writeString(this.preview_url);
        dest.writeString(this.preview_url_local);
        dest.writeString(this.source_url);
        dest.writeString(this.source_url_local);
        dest.writeInt(this.freeze);
        dest.writeString(this.distance);
        dest.writeInt(this.comment_count);
        dest.writeString(this.insert_time);
    }
}
