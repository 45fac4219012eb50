/*
 * Relays shake start and stop events to the controller's primary and secondary listeners, logging
 * each event, and after a stop resumes the controller when its session exists and is active.
 */
package unnamed;

import com.microblink.blinkcard.util.Log;

public final class ShakeListener implements ShakeCallback {
  public final ShakeController owner;

  public ShakeListener(ShakeController controller) {
    owner = controller;
  }

  @Override
  public void onShakingStarted() {
    Log.k(this, "Shaking started");

    owner.primaryListener.onShakingStarted();
    owner.secondaryListener.onShakingStarted();
  }

  @Override
  public void onShakingStopped() {
    Log.k(this, "Shaking stopped");

    owner.primaryListener.onShakingStopped();
    owner.secondaryListener.onShakingStopped();

    if (owner.session != null && owner.session.active) {
      owner.resume();
    }
  }
}
