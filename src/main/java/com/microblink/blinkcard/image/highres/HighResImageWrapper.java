/*
 * Turns a captured camera image into a parcelable high-resolution wrapper, chosen by the image's
 * source type and pixel format. Factory.create checks the orientation first. A Camera2 YUV_420_888
 * image then goes to the YUV wrapper. A Camera2 JPEG image has its bytes copied into the JPEG
 * wrapper, and a CameraFrame buffer goes into that wrapper directly. Every other case ends in an
 * IllegalArgumentException.
 */
package com.microblink.blinkcard.image.highres;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.os.Parcelable;

import com.microblink.blinkcard.hardware.orientation.Orientation;

import java.nio.ByteBuffer;

import unnamed.CameraFrame;
import unnamed.Camera2Image;
import unnamed.CameraImage;

public interface HighResImageWrapper extends Parcelable {
    final class Factory {
        /**
         * Create a HighResImage wrapper from given camera image.
         * @param image Image from camera frame grabber
         * @param orientation Image orientation
         * @return HighResImage wrapper with grabbed image data
         */
        @SuppressLint("NewApi")
        public static HighResImageWrapper create(CameraImage image, Orientation orientation) {
            // This check runs before the image type is examined, so a null or unknown orientation
            // is rejected even for a supported image.
            if (orientation == null || orientation == Orientation.ORIENTATION_UNKNOWN) {
                throw new IllegalArgumentException("Image orientation cannot be null nor unknown");
            }

            if(image instanceof Camera2Image) {
                Camera2Image camera2Image = (Camera2Image)image;
                int imageFormat = camera2Image.mediaImage.getFormat();
                if (imageFormat == ImageFormat.YUV_420_888) {
                    return new YuvHighResImageWrapper(camera2Image, orientation);
                } else if (imageFormat == ImageFormat.JPEG) {
                    // The JPEG data comes from the first plane and is copied, capacity bytes of
                    // it, into a new heap array for the wrapper.
                    ByteBuffer jpegBytes = camera2Image.mediaImage.getPlanes()[0].getBuffer();
                    byte[] buffer = new byte[jpegBytes.capacity()];
                    jpegBytes.get(buffer);
                    return new JpegHighResImageWrapper(buffer, orientation);
                }
            } else if(image instanceof CameraFrame) {
                CameraFrame frameImage = (CameraFrame)image;
                // The frame's buffer array is passed by reference, not copied.
                return new JpegHighResImageWrapper(frameImage.buffer, orientation);
            }

            // This line is reached for a Camera2 image in any other format and for any other
            // CameraImage type, including null, because instanceof is false for null.
            throw new IllegalArgumentException("Camera image must be in YUV_420_888 or JPEG format. Other formats are not supported!");
        }
    }
}
