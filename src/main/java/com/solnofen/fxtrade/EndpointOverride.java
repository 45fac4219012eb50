/*
 * Static helpers that save one endpoint-to-override pair as a properties file in app-private
 * storage, in either a legacy file or a normal file. overrideExists and removeOverride only look
 * at the legacy file; the normal file is written here but never checked or deleted.
 */
package com.solnofen.fxtrade;

import android.content.Context;

import com.solnofen.logging.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Writes, checks and removes endpoint override files.
 */
public class EndpointOverride {
	/**
	 * Throwing here blocks instances even when the constructor is reached through reflection.
	 */
	private EndpointOverride() {
		throw new AssertionError();
	}

	private static final String LOG_TAG = "EndpointOverride";

	private static final String ENDPOINT_LEGACY_FILE = "endpoints-legacy.txt";

	private static final String ENDPOINT_NORMAL_FILE = "endpoints.txt";

	/**
	 * Checks only the file name among the app's private files, not what the file contains.
	 */
	public static boolean overrideExists(Context context) {
		List<String> availableFiles = Arrays.asList(context.fileList());

		return availableFiles.contains(ENDPOINT_LEGACY_FILE);
	}

	public static void removeOverride(Context context) {
		context.deleteFile(ENDPOINT_LEGACY_FILE);
	}

	public static void createLegacyOverride(Context context, String endpoint, String override) {
		Properties props = new Properties();

		props.setProperty(endpoint, override);

		// MODE_PRIVATE replaces any existing file, so it holds only the most recent pair. Failures
		// are logged and not thrown, so callers get no signal.
		try (FileOutputStream overrideFile = context.openFileOutput(ENDPOINT_LEGACY_FILE, Context.MODE_PRIVATE)) {
			props.store(overrideFile, null);
		}
		catch (FileNotFoundException fnf) {
			Log.e(LOG_TAG, "Attempted to create override, but failed due to FileNotFound", fnf);
		}
		catch (IOException ioe) {
			Log.e(LOG_TAG, "Unable to store override", ioe);
		}
	}

	public static void createNormalOverride(Context context, String endpoint, String override) {
		Properties props = new Properties();

		props.setProperty(endpoint, override);

		try (FileOutputStream overrideFile = context.openFileOutput(ENDPOINT_NORMAL_FILE, Context.MODE_PRIVATE)) {
			props.store(overrideFile, null);
		}
		catch (FileNotFoundException fnf) {
			Log.e(LOG_TAG, "Attempted to create override, but failed due to FileNotFound", fnf);
		}
		catch (IOException ioe) {
			Log.e(LOG_TAG, "Unable to store override", ioe);
		}
	}

}
