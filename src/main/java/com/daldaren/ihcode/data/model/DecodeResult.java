/*
 * Carries a decoded text and its type from one activity to another as a Parcelable, writing the
 * two strings in a fixed order that CREATOR reads back in the same order.
 */
package com.daldaren.ihcode.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A decoded text and its type, "QRCODE" or "HICODE", as MainActivity hands it to ShowActivity.
 */
public class DecodeResult implements Parcelable {

    private final String result;
    private final String type;

    public DecodeResult(String result, String type) {
        this.result = result;
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, result then type, must match the order of the two readString calls in
        // createFromParcel, or the fields swap on the other side.
        dest.writeString(result);
        dest.writeString(type);
    }

    public static final Creator<DecodeResult> CREATOR = new Creator<DecodeResult>() {
        @Override
        public DecodeResult createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString fills result and the
            // second fills type.
            return new DecodeResult(source.readString(), source.readString());
        }

        @Override
        public DecodeResult[] newArray(int size) {
            return new DecodeResult[size];
        }
    };
}
