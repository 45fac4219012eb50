package unnamed;

import android.graphics.Rect;

/**
 * A class implementing this interface provides access to clipping information.
 *
 */
public interface ClippingHost {

  /**
   * Updates internal clipping state.
   */
  void updateClippingRect();

  /**
   * Retrieves the current clipping Rect.
   *
   * @param clippingRect Rect into which the current clipping bounds will be stored.
   */
  void getClippingRect(Rect clippingRect);

  /**
   * Whether clipped subviews are removed.
   */
  boolean getRemoveClippedSubviews();
}
