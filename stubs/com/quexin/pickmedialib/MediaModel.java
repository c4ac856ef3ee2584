// Stand-in for the media picker library's MediaModel (library not served): one picked or scanned
// media file (path, name, size in pixels, duration in ms).
package com.quexin.pickmedialib;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaModel implements Parcelable {

    String path;
    String name;
    int width;
    int height;
    long duration;

    public MediaModel() {
    }

    /** durationText is "mm:ss" or "hh:mm:ss". */
    public MediaModel(String name, String path, String durationText) {
        this.name = name;
        this.path = path;
        if (durationText != null && !durationText.isEmpty()) {
            long seconds = 0;
            for (String part : durationText.trim().split(":")) seconds = seconds * 60 + Long.parseLong(part.trim());
            duration = seconds * 1000;
        }
    }

    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationText() {
        return MediaUtils.formatTime(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
