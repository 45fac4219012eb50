/*
 * Holds a progress message and shows a progress dialog built from it through TradeDialogs,
 * creating the dialog only when none is set and reusing it on later shows. Only the message is
 * written to and read from a Parcel, so a restored proxy builds a new dialog on its next show.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solnofen.fxtrade.ui.AlertDialogProxy;

import unnamed.TradeDialogs;

/**
 * Parcelable proxy that re-creates a progress dialog showing the stored message.
 */
public class ProgressDialogProxy extends AlertDialogProxy {

    public String message;

    public ProgressDialogProxy(String message) {
        this.message = message;
    }

    @Override
    public void show(Context activity) {

        if (getDialog() == null) {
            setDialog(TradeDialogs.createProgressDialog(activity,
                    message));
        }
        super.show(activity);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the message is written; the Parcel constructor reads it back in the same order.
        dest.writeString(message);
    }

    public static final Creator<ProgressDialogProxy> CREATOR
            = new Creator<ProgressDialogProxy>() {

        @Override
        public ProgressDialogProxy createFromParcel(Parcel in) {
            return new ProgressDialogProxy(in);
        }

        @Override
        public ProgressDialogProxy[] newArray(int size) {
            return new ProgressDialogProxy[size];
        }
    };

    public ProgressDialogProxy(Parcel in) {
        message = in.readString();
    }

}
