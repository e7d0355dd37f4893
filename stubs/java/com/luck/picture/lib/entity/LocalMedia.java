/*
 * Stand-in for PictureSelector 2.x (see com.luck.picture.lib.PictureSelector): a chosen file. The
 * stand-in neither crops nor compresses nor copies, so only path and realPath are set.
 */
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the library's LocalMedia, which has setters and many more fields such as mime type, size
 * and duration, every field here is final and fixed by the constructor.
 */
public class LocalMedia implements Parcelable {

    private final String path;
    private final String realPath;
    private final String androidQToPath;
    private final String compressPath;
    private final String cutPath;
    private final boolean compressed;
    private final boolean cut;

    public LocalMedia(String path) {
        this(path, path, "", "", "", false, false);
    }

    private LocalMedia(String path, String realPath, String androidQToPath, String compressPath, String cutPath,
                       boolean compressed, boolean cut) {
        this.path = path;
        this.realPath = realPath;
        this.androidQToPath = androidQToPath;
        this.compressPath = compressPath;
        this.cutPath = cutPath;
        this.compressed = compressed;
        this.cut = cut;
    }

    public String getPath() {
        return path;
    }

    public String getRealPath() {
        return realPath;
    }

    public String getAndroidQToPath() {
        return androidQToPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public String getCutPath() {
        return cutPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isCut() {
        return cut;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeString(realPath);
        out.writeString(androidQToPath);
        out.writeString(compressPath);
        out.writeString(cutPath);
        out.writeInt(compressed ? 1 : 0);
        out.writeInt(cut ? 1 : 0);
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readInt() == 1, in.readInt() == 1);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
