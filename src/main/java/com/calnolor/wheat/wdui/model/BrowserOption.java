/*
 * Parcelable carrier for a page title, URL and refresh flag that BrowserActivity receives as an
 * Intent extra. writeToParcel and the Parcel constructor must keep the same order: two strings,
 * then one byte, where any nonzero byte reads back as true.
 */
package com.calnolor.wheat.wdui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BrowserOption implements Parcelable {

    public String title = "";
    public String url = "";
    public boolean refresh;

    public BrowserOption() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeByte((byte) (refresh ? 1 : 0));
    }

    public BrowserOption(Parcel in) {
        title = in.readString();
        url = in.readString();
        refresh = in.readByte() != 0;
    }

    /**
     * Android finds this CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<BrowserOption> CREATOR = new Parcelable.Creator<BrowserOption>() {
        @Override
        public BrowserOption createFromParcel(Parcel source) {
            return new BrowserOption(source);
        }

        @Override
        public BrowserOption[] newArray(int size) {
            return new BrowserOption[size];
        }
    };

}
