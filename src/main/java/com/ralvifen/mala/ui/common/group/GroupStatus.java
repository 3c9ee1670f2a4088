/*
 * Holds five fields with getters and setters and turns them into an Android Parcel. writeToParcel
 * writes messageid, group_id, group_name, the int status_type and status_member_id in that order.
 * CREATOR.createFromParcel reads them back in the same order into a new instance, so the two
 * methods must change together.
 */
package com.ralvifen.mala.ui.common.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupStatus implements Parcelable {


    /**
     * Package-private with no initializers, so CREATOR can assign these fields directly and a new
     * instance starts with nulls and zero.
     */
    String messageid;

    String group_id;

    String group_name;

    int status_type;

    String status_member_id;

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getStatus_type() {
        return status_type;
    }

    public void setStatus_type(int status_type) {
        this.status_type = status_type;
    }

    public String getStatus_member_id() {
        return status_member_id;
    }

    public void setStatus_member_id(String status_member_id) {
        this.status_member_id = status_member_id;
    }

    public static Parcelable.Creator<GroupStatus> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<GroupStatus> CREATOR = new Parcelable.Creator<GroupStatus>() {
        @Override
        public GroupStatus createFromParcel(Parcel source) {
            // Each read overwrites one field of the default instance. Dropping a read would leave
            // that field at its default and shift the later fields onto the wrong values.
            GroupStatus GroupStatusBean = new GroupStatus();
            GroupStatusBean.messageid = source.readString();
            GroupStatusBean.group_id = source.readString();
            GroupStatusBean.group_name = source.readString();
            GroupStatusBean.status_type = source.readInt();
            GroupStatusBean.status_member_id = source.readString();
            return GroupStatusBean;
        }

        @Override
        public GroupStatus[] newArray(int size) {
            return new GroupStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // status_type is the only int, the fourth of five values, and must be written with
        // writeInt here and read with readInt in CREATOR. flags is not used.
        dest.writeString(this.messageid);
        dest.writeString(this.group_id);
        dest.writeString(this.group_name);
        dest.writeInt(this.status_type);
        dest.writeString(this.status_member_id);
    }
}
