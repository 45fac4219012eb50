package com.solnofen.fxtrade;

/**
 * An interface for tracking analytics events.
 */
public interface TrackingInterface {
  /**
   * Send a tracking event.
   * @param label The label to tag this event.
   * @param params is a list of optional parameters.
   */
  void track(String label, Object ... params);

  /**
   * Send a tracking event.
   * @param categoryId The id of the event.
   */
  void sendEvent(int categoryId);
}
