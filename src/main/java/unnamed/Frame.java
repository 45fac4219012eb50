package unnamed;

import android.graphics.RectF;

import com.microblink.blinkcard.hardware.orientation.Orientation;

/**
 * A camera preview frame with its timing, orientation and region of interest.
 */
public interface Frame extends CameraImage {
    long getTimestamp();

    void reset();

    long getDuration();

    void setOrientation(Orientation orientation);

    void setRect(RectF rect);
}
