package unnamed;

import android.graphics.RectF;

/**
 * Checks that a region of interest lies within the relative frame (0..1 on both axes).
 */
public final class RectChecks {
    private RectChecks() {
    }

    public static void check(RectF rect) {
        if (rect == null) {
            throw new IllegalArgumentException("Region of interest cannot be null");
        }
        if (rect.left < 0f || rect.top < 0f || rect.right > 1f || rect.bottom > 1f
                || rect.left > rect.right || rect.top > rect.bottom) {
            throw new IllegalArgumentException("Region of interest must be within the frame: " + rect);
        }
    }
}
