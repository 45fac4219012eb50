/*
 * Logs through android.util.Log, either under the default tag through static methods or under a
 * chosen tag through Tagged instances. Every static method forwards to one shared Tagged, and the
 * many aliases (d, debug and log; e, error, errorf, logError, exception and others) end in a few
 * Log calls. Each message passes through format, which copes with a null message and a bad format
 * string. Verbose and debug output depends on DebugFlags, while info, warning and error lines are
 * always written.
 */
package unnamed;

/**
 * The app's logger: static calls log under the default tag; {@link #tag(String)} (or
 * {@link #getLogger(String)}) gives a {@link Tagged} logger with the same calls under a given tag.
 * Messages take String.format arguments; lines go to android.util.Log.
 */
public final class Logger {

	/**
	 * The tag that the static methods log under.
	 */
	static final String DEFAULT_TAG = "FxTrade";

	/**
	 * The shared logger behind every static method; a Tagged holds only its final tag, so sharing
	 * it keeps no other state.
	 */
	private static final Tagged DEFAULT = new Tagged(DEFAULT_TAG);

	private Logger() {
	}

	/**
	 * Returns a new Tagged on each call; getLogger does exactly the same.
	 */
	public static Tagged tag(String tag) {
		return new Tagged(tag);
	}

	public static Tagged getLogger(String tag) {
		return new Tagged(tag);
	}

	/**
	 * Formats with String.format but falls back rather than throwing: a null message becomes
	 * "null", and a mismatch such as "%d" given a String, or "%s %s" given one argument, returns
	 * the raw message.
	 */
	static String format(String message, Object... args) {
		if (message == null) {
			return "null";
		}
		// Without arguments the message is not formatted, so text with a literal '%', such as "50%
		// done", logs as it is.
		if (args == null || args.length == 0) {
			return message;
		}
		try {
			return String.format(message, args);
		} catch (java.util.IllegalFormatException ex) {
			return message;
		}
	}

	/**
	 * Each static method below hands the same arguments to DEFAULT, so it follows the same debug
	 * flag and formatting rules as Tagged.
	 */
	public static void trace(String message, Object... args) { DEFAULT.trace(message, args); }
	public static void verbose(String message, Object... args) { DEFAULT.verbose(message, args); }
	public static void d(String message, Object... args) { DEFAULT.d(message, args); }
	public static void d(Throwable t, String message, Object... args) { DEFAULT.d(t, message, args); }
	public static void debug(String message, Object... args) { DEFAULT.debug(message, args); }
	public static void debug(Throwable t, String message, Object... args) { DEFAULT.debug(t, message, args); }
	public static void log(String message, Object... args) { DEFAULT.log(message, args); }
	public static void log(Throwable t, String message, Object... args) { DEFAULT.log(t, message, args); }
	public static void i(String message, Object... args) { DEFAULT.i(message, args); }
	public static void i(Throwable t, String message, Object... args) { DEFAULT.i(t, message, args); }
	public static void info(String message, Object... args) { DEFAULT.info(message, args); }
	public static void info(Throwable t, String message, Object... args) { DEFAULT.info(t, message, args); }
	public static void w(String message, Object... args) { DEFAULT.w(message, args); }
	public static void w(Throwable t, String message, Object... args) { DEFAULT.w(t, message, args); }
	public static void warn(String message, Object... args) { DEFAULT.warn(message, args); }
	public static void warn(Throwable t, String message, Object... args) { DEFAULT.warn(t, message, args); }
	public static void e(String message, Object... args) { DEFAULT.e(message, args); }
	/**
	 * Logs the throwable's string form as the message, with its stack trace.
	 */
	public static void e(Throwable t) { DEFAULT.e(t); }
	public static void e(Throwable t, String message, Object... args) { DEFAULT.e(t, message, args); }
	public static void error(String message, Object... args) { DEFAULT.error(message, args); }
	public static void error(Throwable t) { DEFAULT.error(t); }
	public static void error(Throwable t, String message, Object... args) { DEFAULT.error(t, message, args); }
	public static void errorf(String message, Object... args) { DEFAULT.errorf(message, args); }
	public static void logError(Throwable t, String message, Object... args) { DEFAULT.logError(t, message, args); }
	public static void exception(Throwable t, String message, Object... args) { DEFAULT.exception(t, message, args); }
	public static void logException(Throwable t) { DEFAULT.logException(t); }
	public static void logException(Throwable t, String message, Object... args) { DEFAULT.logException(t, message, args); }
	public static void report(Throwable t) { DEFAULT.report(t); }

	/** A logger that writes its lines under one tag. */
	public static final class Tagged {
		/**
		 * Fixed at construction; every line from this logger uses it.
		 */
		private final String tag;

		Tagged(String tag) {
			this.tag = tag;
		}

		public String getTag() {
			return tag;
		}

		// Verbose and debug lines are written only while debug logging is on (DebugFlags, the "debugLoggingEnabled" flag).
		public void trace(String message, Object... args) { if (DebugFlags.isLoggingEnabled()) android.util.Log.v(tag, format(message, args)); }
		/**
		 * verbose, debug and log forward to trace or d, so they obey the same debug flag.
		 */
		public void verbose(String message, Object... args) { trace(message, args); }
		public void d(String message, Object... args) { if (DebugFlags.isLoggingEnabled()) android.util.Log.d(tag, format(message, args)); }
		public void d(Throwable t, String message, Object... args) { if (DebugFlags.isLoggingEnabled()) android.util.Log.d(tag, format(message, args), t); }
		public void debug(String message, Object... args) { d(message, args); }
		public void debug(Throwable t, String message, Object... args) { d(t, message, args); }
		public void log(String message, Object... args) { d(message, args); }
		public void log(Throwable t, String message, Object... args) { d(t, message, args); }
		/**
		 * Info, warning and error lines are written whatever the debug flag says.
		 */
		public void i(String message, Object... args) { android.util.Log.i(tag, format(message, args)); }
		public void i(Throwable t, String message, Object... args) { android.util.Log.i(tag, format(message, args), t); }
		public void info(String message, Object... args) { i(message, args); }
		public void info(Throwable t, String message, Object... args) { i(t, message, args); }
		public void w(String message, Object... args) { android.util.Log.w(tag, format(message, args)); }
		public void w(Throwable t, String message, Object... args) { android.util.Log.w(tag, format(message, args), t); }
		public void warn(String message, Object... args) { w(message, args); }
		public void warn(Throwable t, String message, Object... args) { w(t, message, args); }
		public void e(String message, Object... args) { android.util.Log.e(tag, format(message, args)); }
		/**
		 * String.valueOf gives "null" for a null throwable instead of throwing.
		 */
		public void e(Throwable t) { android.util.Log.e(tag, String.valueOf(t), t); }
		public void e(Throwable t, String message, Object... args) { android.util.Log.e(tag, format(message, args), t); }
		/**
		 * Each error alias below ends in one of the three e overloads above.
		 */
		public void error(String message, Object... args) { e(message, args); }
		public void error(Throwable t) { e(t); }
		public void error(Throwable t, String message, Object... args) { e(t, message, args); }
		public void errorf(String message, Object... args) { e(message, args); }
		public void logError(Throwable t, String message, Object... args) { e(t, message, args); }
		public void exception(Throwable t, String message, Object... args) { e(t, message, args); }
		public void logException(Throwable t) { e(t); }
		public void logException(Throwable t, String message, Object... args) { e(t, message, args); }
		public void report(Throwable t) { e(t); }
	}
}
