/*
 * Parcelable holder for one picture's id and its small and large remote and local paths.
 * writeToParcel and CREATOR.createFromParcel handle the five strings in the same order, which must
 * stay matched for each value to land in its field.
 */
package com.ralvifen.mala.ui.common;

import android.os.Parcel;
import android.os.Parcelable;

public class Pic implements Parcelable {

	String id, url_remote, url_local, url_large_remote, url_large_local;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl_remote() {
		return url_remote;
	}

	public void setUrl_remote(String url_remote) {
		this.url_remote = url_remote;
	}

	public String getUrl_local() {
		return url_local;
	}

	public void setUrl_local(String url_local) {
		this.url_local = url_local;
	}

	public String getUrl_large_remote() {
		return url_large_remote;
	}

	public void setUrl_large_remote(String url_large_remote) {
		this.url_large_remote = url_large_remote;
	}

	public String getUrl_large_local() {
		return url_large_local;
	}

	public void setUrl_large_local(String url_large_local) {
		this.url_large_local = url_large_local;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is id, url_remote, url_local, url_large_remote, url_large_local; any of them
		// may be null.
		dest.writeString(id);
		dest.writeString(url_remote);
		dest.writeString(url_local);
		dest.writeString(url_large_remote);
		dest.writeString(url_large_local);
	}

	public static final Parcelable.Creator<Pic> CREATOR = new Parcelable.Creator<Pic>() {
		public Pic createFromParcel(Parcel source) {
			// Fields are package-private, so the creator sets them directly on a new instance.
			Pic uf = new Pic();
			uf.id = source.readString();
			uf.url_remote = source.readString();
			uf.url_local = source.readString();
			uf.url_large_remote = source.readString();
			uf.url_large_local = source.readString();
			return uf;
		}

		public Pic[] newArray(int size) {
			return new Pic[size];
		}
	};

	/**
	 * Returns the same static CREATOR instance, not a new one.
	 */
	public static Parcelable.Creator<Pic> getCreator() {
		return CREATOR;
	}

}
