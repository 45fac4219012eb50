/*
 * Holds the shared state of one ImageReader session: the owner, settings, callback, active flag,
 * pending-image count and last timestamp. It also holds image and surface listeners, each created
 * with a reference to this session. closeImageReader closes the reader and clears the field, so a
 * second call does nothing.
 */
package unnamed;

import android.media.ImageReader;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImageReaderSession {
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    public final ReaderOwner owner;
    public final ReaderSettings settings;
    public AtomicBoolean active = new AtomicBoolean(false);
    public ReaderCallback callback;
    public ImageReader imageReader;
    public long lastTimestamp = 0;

    public final ImageListener imageListener = new ImageListener(this);
    public final SurfaceListener surfaceListener = new SurfaceListener(this);

    public ImageReaderSession(final ReaderOwner owner, final ReaderSettings settings) {
        this.settings = settings;
        this.owner = owner;
    }

    public final void closeImageReader() {
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }
}
