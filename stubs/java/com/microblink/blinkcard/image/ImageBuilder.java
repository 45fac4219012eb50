// Stand-in for MicroBlink BlinkCard SDK's ImageBuilder (device/camera SDK, not served). The SDK's
// Image lives in native memory (see the SDK's Image class); no native image library runs
// on the JVM, so build() refuses instead of handing back an image without pixels.
package com.microblink.blinkcard.image;

import com.microblink.blinkcard.geometry.Rectangle;
import com.microblink.blinkcard.hardware.orientation.Orientation;

public final class ImageBuilder {
    public final android.media.Image mediaImage;
    public final Orientation orientation;
    public final Rectangle roi;

    private ImageBuilder(android.media.Image mediaImage, Orientation orientation, Rectangle roi) {
        this.mediaImage = mediaImage;
        this.orientation = orientation;
        this.roi = roi;
    }

    public static ImageBuilder fromMediaImage(android.media.Image mediaImage, Orientation orientation, Rectangle roi) {
        return new ImageBuilder(mediaImage, orientation, roi);
    }

    public Image build() {
        throw new IllegalStateException("MicroBlink native image library is not available");
    }
}
