// Stand-in for MicroBlink BlinkCard SDK's Rectangle (device/camera SDK, not served): a region of
// an image in relative coordinates (0..1), parcelled as four floats.
package com.microblink.blinkcard.geometry;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.RectangleCreator;

public class Rectangle implements Parcelable {
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rectangle(Parcel in) {
        this(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }

    /** The whole image. */
    public static Rectangle defaultRectangle() {
        return new Rectangle(0f, 0f, 1f, 1f);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<Rectangle> CREATOR = new RectangleCreator();
}
