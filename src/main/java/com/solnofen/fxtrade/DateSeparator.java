package com.solnofen.fxtrade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The {@link DateSeparator} object represents a separator between date ranges in views.
 */
public class DateSeparator implements Parcelable {

    private String mDate;

    /**
     * Public constructor. {@link DateSeparator} is constructed with the date string argument that is
     * returned with the {@link DateSeparator#getDate()}. A null <tt>date</tt> results in an empty String.
     * 
     * @param date
     *            the separators date to be returned with the {@link #getDate()} method call.
     */
    public DateSeparator(final String date) {
        mDate = date;
    }

    /**
     * Return the separators date. The return value of this method call is either an empty String
     * (if a null was set in the creation of this object) or the date string given at creation.
     * 
     * @return String representing the date of the separator triggered with an empty date (NOT A NULL)
     *         when there is no date.
     */
    public String getDate() {
        // Null is kept in the field and mapped only here, so callers never see null.
        return (mDate != null) ? mDate : "";
    }

    // Parcelable implementation
    public static final Parcelable.Creator<DateSeparator> CREATOR =
            new Parcelable.Creator<DateSeparator>() {
                @Override
                public DateSeparator createFromParcel(final Parcel in) {
                    return new DateSeparator(in);
                }

                @Override
                public DateSeparator[] newArray(final int size) {
                    return new DateSeparator[size];
                }
            };

    private DateSeparator(final Parcel in) {
        mDate = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // writeString accepts null and readString returns it as null, so a missing date still
        // reads back as "" after a round trip.
        dest.writeString(mDate);
    }
}
