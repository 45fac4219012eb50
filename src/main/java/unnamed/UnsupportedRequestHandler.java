package unnamed;

/**
 * A {@link RequestHandler} that rejects every request as unsupported and logs it.
 */
public abstract class UnsupportedRequestHandler implements RequestHandler {

	/**
	 * Warnings are logged under RequestDispatcher's name, not this class's name.
	 */
	public static final String TAG = RequestDispatcher.class.getSimpleName();

	@Override
	public final void handle( Object request, ResultCallback callback ) {
		String message = "Request is not supported";
		callback.onError( message );
		DebugLog.warn( TAG, message );
	}
}
