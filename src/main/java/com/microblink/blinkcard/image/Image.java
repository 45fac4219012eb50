package com.microblink.blinkcard.image;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

import unnamed.ImageCreator;

/**
 * Image backed by a native handle.
 */
public class Image implements Parcelable {
    // native handle is a pointer to actually allocated memory internally
    public long nativeHandle;

    // flag that determines whether this image owns native handle or just borrows a reference to it
    public boolean ownsNativeHandle;

    /**
     * Custom application data associated with this image.
     */
    public Object userData;

    /**
     * When ownsNativeHandle is true, dispose frees the native memory. When it is false, the handle
     * is only borrowed and its owner must free it.
     */
    public Image(long nativeImage, boolean ownsNativeHandle) {
        this.nativeHandle = nativeImage;
        this.ownsNativeHandle = ownsNativeHandle;
    }

    /**
     * Clone the image. Creates a deep copy of underlying image.
     */
    @Override
    public Image clone() {
        // A zero handle marks a disposed image, which has no native memory left to copy.
        if (nativeHandle == 0) {
            throw new IllegalStateException("Cannot clone disposed image!");
        }

        long newNativeHandle = nativeClone(nativeHandle);
        // The copy owns its own handle, so disposing either image leaves the other intact.
        return new Image(newNativeHandle, true);
    }

    /**
     * Disposes internal memory used by image.
     *
     * After calling this method, the image should be discarded and not used in any way.
     */
    public void dispose() {
        // Only owned handles are destroyed. Zeroing the handle in every case makes later dispose
        // calls do nothing.
        if (nativeHandle != 0 && ownsNativeHandle) {
            nativeDestruct(nativeHandle);
        }
        nativeHandle = 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        // Owned memory is freed when the object is collected. Because handle is zeroed, an earlier
        // explicit dispose does not cause a second destroy.
        dispose();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (nativeHandle == 0) {
            throw new IllegalStateException("Cannot use disposed image!");
        }
        // Layout is a length, then the serialized bytes. The Parcel constructor reads them back in
        // that same order.
        byte[] serialized = serialize(nativeHandle);
        // 1. write length
        dest.writeInt(serialized.length);
        // 2. write bytes
        dest.writeByteArray(serialized);
    }

    public static final Creator<Image> CREATOR = new ImageCreator();

    public Image(Parcel in) {
        // Be sure to nullify old native handle.
        this.nativeHandle = 0;
        this.ownsNativeHandle = false;
        // length of serialized object buffer
        int len = in.readInt();
        // The array is sized from the written length so that readByteArray fills it exactly.
        byte[] serialized = new byte[len];
        in.readByteArray(serialized);
        this.nativeHandle = deserialize(serialized);
        // The deserialized image is a new native object that this instance owns.
        this.ownsNativeHandle = true;
    }

    private native static byte[] serialize(long nativhandle);
    private native static long deserialize(byte[] serialized);
    private native static void nativeDestruct(long nativeHandle);
    private native static long nativeClone(long nativeHandle);
    private native static ByteBuffer nativeGetPixelBuffer(long nativeHandle);
    private native static int nativeGetWidth(long nativeHandle);
    private native static int nativeGetHeight(long nativeHandle);
    private native static int nativeGetRowStride(long nativeHandle);
    private native static void nativeSetImageOrientation(long nativeHandle, int orientation);
    private native static int nativeGetImageOrientation(long nativeHandle);
    private native static String nativeGetImageName(long nativeHandle);
    private native static boolean nativeCopyPixelsToBitmap(long nativeHandle, Bitmap bitmap);
}
