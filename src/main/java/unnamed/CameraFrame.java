package unnamed;

import android.graphics.RectF;

import com.microblink.blinkcard.hardware.orientation.Orientation;

public abstract class CameraFrame implements Frame {
    public byte[] buffer = null;
    public long timestamp = 0;
    public final int width;
    public final int height;

    public long duration;

    public RectF rect;

    public boolean complete;

    public boolean valid;

    public Orientation orientation;

    /**
     * Convenience constructor for storing frame details.
     *
     * @param width           pixel width of the frame.
     * @param height          pixel height of the frame.
     * @param bufferByteSizes size of buffer in bytes.
     */
    public CameraFrame(int width, int height, int bufferByteSizes) {
        this.width = width;
        this.height = height;
        // A size of zero or less leaves buffer null, so users must handle a frame with no pixel
        // storage.
        if (bufferByteSizes > 0) {
            buffer = new byte[bufferByteSizes];
        }
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void reset() {
        // Only rect and orientation are cleared. buffer, timestamp, duration, complete and valid
        // keep their values.
        rect = null;
        orientation = null;
    }

    @Override
    public final long getDuration() {
        return duration;
    }

    @Override
    public final void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public final void setRect(RectF rect) {
        // The rect is stored before the check runs, so it stays set even if the check throws.
        this.rect = rect;
        RectChecks.check(rect);
    }

}
