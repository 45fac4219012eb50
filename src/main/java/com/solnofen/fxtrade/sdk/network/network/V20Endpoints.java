/*
 * Builds the table of named server base URLs, starting from two built-in entries and letting an
 * optional properties file in the app's private storage replace them or add new names.
 */
package com.solnofen.fxtrade.sdk.network.network;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class V20Endpoints {

	private static final Properties defaultEndpoints = new Properties() { 
		{setProperty("practice", "https://fxserver02.trading.example:443");}
		{setProperty("trade", "https://fxserver01.trading.example:443");}
	};

	public static Properties getEndpoints(Context context) {
		return getEndpoints(context, "endpoints.txt");
	}
	
	public static Properties getEndpoints(Context context, String filename) {
		
		// The built-in table is the fallback, so getProperty returns a default for any name the
		// file does not set.
		Properties properties = new Properties(defaultEndpoints);
		try (FileInputStream in = context.openFileInput(filename)) {
			properties.load(in);
		} catch (FileNotFoundException e) {
			// no override file: the defaults apply
		} catch (IOException e) {
			// Any read failure other than a missing file is only logged, and the defaults still
			// answer.
			Log.e("Endpoints", "Loading " + filename, e);
		}
		return properties;
	}
}
