/*
 * Holds three ints of download progress and turns them into a Parcel so they can travel inside an
 * Intent extra. CREATOR rebuilds the object on the receiving side. writeToParcel and the Parcel
 * constructor must use the same order: progress, current size, total size.
 */
package com.ralsaria.helb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of a file download (percent and sizes in MB), carried as the "download" extra of a
 * "message_progress" broadcast.
 */
public class Download implements Parcelable {

    private int progress;
    private int currentFileSize;
    private int totalFileSize;

    public Download(int progress, int currentFileSize, int totalFileSize) {
        this.progress = progress;
        this.currentFileSize = currentFileSize;
        this.totalFileSize = totalFileSize;
    }

    /**
     * The reads mirror writeToParcel's order. If the two orders differed, the sizes would be
     * swapped with no error.
     */
    protected Download(Parcel in) {
        progress = in.readInt();
        currentFileSize = in.readInt();
        totalFileSize = in.readInt();
    }

    public int getProgress() {
        return progress;
    }

    public int getCurrentFileSize() {
        return currentFileSize;
    }

    public int getTotalFileSize() {
        return totalFileSize;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeInt(currentFileSize);
        dest.writeInt(totalFileSize);
    }

    public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            // The array starts full of nulls, and Parcel fills it.
            return new Download[size];
        }
    };
}
