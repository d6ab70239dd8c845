/* Part of the EasyPhotos stand-in (README: stubs/com/briteza/easyphotos): one picked image. */
package com.briteza.easyphotos.models.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {
    public final String path;
    public final long size;
    public final int width;
    public final int height;
    public final boolean isCamera;

    public Photo(String path, long size, int width, int height, boolean isCamera) {
        this.path = path;
        this.size = size;
        this.width = width;
        this.height = height;
        this.isCamera = isCamera;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(isCamera ? 1 : 0);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in.readString(), in.readLong(), in.readInt(), in.readInt(), in.readInt() == 1);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
