package unnamed;

import com.microblink.blinkcard.image.Image;

/**
 * Receives the debug images produced while recognizing.
 */
public interface DebugImageConsumer {
    void onDebugImage(Image image);
}
