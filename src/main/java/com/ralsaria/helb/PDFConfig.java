/*
 * Carries a file name and a page count, with getters and setters, and lets them be passed through
 * a Parcel. writeToParcel writes fileName then pageCount, the Parcel constructor reads them back
 * in that order, and CREATOR uses that constructor to rebuild instances.
 */
package com.ralsaria.helb;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFConfig implements Parcelable {

    public static final Creator<PDFConfig> CREATOR = new Creator<PDFConfig>() {
        @Override
        public PDFConfig createFromParcel(Parcel in) {
            return new PDFConfig(in);
        }

        @Override
        public PDFConfig[] newArray(int size) {
            return new PDFConfig[size];
        }
    };

    public String fileName;
    public int pageCount;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Reads must mirror the write order in writeToParcel; a new field has to be added at the same
     * position in both places.
     */
    public PDFConfig(Parcel in) {
        fileName = in.readString();
        pageCount = in.readInt();
    }

    public PDFConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeInt(pageCount);
    }
}
