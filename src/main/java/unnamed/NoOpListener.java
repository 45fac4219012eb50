/*
 * A shared handler that discards events, created lazily on first request.
 */
package unnamed;

/**
 * Event handler that ignores every event.
 */
public class NoOpListener implements EventHandler {
	public static NoOpListener instance;

	/**
	 * The method is synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized NoOpListener getInstance() {
		if (NoOpListener.instance == null) {
			NoOpListener.instance = new NoOpListener();
		}

		return NoOpListener.instance;
	}

	@Override
	public void onEvent(Event event) {
		// no-op
	}
}
