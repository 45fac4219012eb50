/*
 * Wraps a YUV camera frame as a native Image and parcels it through Image's own parceling. It is
 * built either from a Camera2Image through ImageBuilder or, on unparceling, directly from the
 * restored Image.
 */
package com.microblink.blinkcard.image.highres;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.blinkcard.geometry.Rectangle;
import com.microblink.blinkcard.hardware.orientation.Orientation;
import com.microblink.blinkcard.image.Image;
import com.microblink.blinkcard.image.ImageBuilder;

import unnamed.Camera2Image;

class YuvHighResImageWrapper implements HighResImageWrapper {
    public Image image;
    public boolean discarded = false;

    public YuvHighResImageWrapper(Camera2Image imageWrapper, Orientation orientation) {
        // The builder gets the media image, its orientation and the default rectangle, and the
        // built Image becomes the wrapper's content.
        ImageBuilder ib = ImageBuilder.fromMediaImage(imageWrapper.mediaImage, orientation, Rectangle.defaultRectangle());
        this.image = ib.build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (discarded) {
            return;
        }
        // If the wrapper is discarded or its image is null, nothing is written.
        if (image != null) {
            dest.writeParcelable(image, flags);
        }
    }

    public static final Creator<YuvHighResImageWrapper> CREATOR = new Creator<YuvHighResImageWrapper>() {
        @Override
        public YuvHighResImageWrapper createFromParcel(Parcel in) {
            // Image's class loader is supplied so that readParcelable can locate Image.CREATOR.
            Image image = in.readParcelable(Image.class.getClassLoader());
            return new YuvHighResImageWrapper(image);
        }

        @Override
        public YuvHighResImageWrapper[] newArray(int size) {
            return new YuvHighResImageWrapper[size];
        }
    };

    /**
     * CREATOR uses this constructor to wrap the deserialized image without rebuilding it from a
     * media image.
     */
    public YuvHighResImageWrapper(Image image) {
        this.image = image;
    }
}
