/*
 * Holds JPEG bytes with an integer orientation and carries them across a Parcel. writeToParcel
 * writes the length, the bytes and the orientation in that order, and CREATOR reads them back in
 * the same order.
 */
package com.microblink.blinkcard.image.highres;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.blinkcard.hardware.orientation.Orientation;

class JpegHighResImageWrapper implements HighResImageWrapper {
    public byte[] data;
    public final int orientation;
    public boolean discarded = false;

    public JpegHighResImageWrapper(byte[] data, Orientation orientation) {
        // The enum is reduced to its int value, so the same form can be written to the parcel and
        // restored through the int constructor.
        this(data, orientation.intValue());
    }

    public JpegHighResImageWrapper(byte[] data, int orientation) {
        this.data = data;
        this.orientation = orientation;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Once the wrapper is discarded, nothing at all is written to the parcel.
        if (discarded) {
            return;
        }
        // The length goes first so that createFromParcel can size its array before calling
        // readByteArray.
        dest.writeInt(data.length);
        dest.writeByteArray(data);
        dest.writeInt(orientation);
    }

    public static final Creator<JpegHighResImageWrapper> CREATOR = new Creator<JpegHighResImageWrapper>() {
        @Override
        public JpegHighResImageWrapper createFromParcel(Parcel in) {
            int len = in.readInt();
            byte[] data = new byte[len];
            in.readByteArray(data);
            int orientation = in.readInt();
            return new JpegHighResImageWrapper(data, orientation);
        }

        @Override
        public JpegHighResImageWrapper[] newArray(int size) {
            return new JpegHighResImageWrapper[size];
        }
    };
}
