package com.solnofen.fxtrade.sdk.network.legacy;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** 
 * Handles the external definition of the server endpoints.
 */
public class LegacyEndpoints {
	
    /** The default endpoints for the practice and trade clusters. */
	private static final Properties defaultEndpoints = 
				new Properties() {{ 
					setProperty("practice", "https://practice-api.example"); 
					setProperty("trade", "https://trade-api.example"); 
				}}; 
	
    /** 
     * Returns the endpoints set for the server clusters.
     * @param context: used to load the endpoints from file
     * @return a Properties object with 'practice' and 'trade' keys and endpoint urls as the values
     */
    public static Properties getEndpoints(Context context) {
    	String endPointFile = "endpoints-legacy.txt";
    	return getEndpoints(context, endPointFile);
    }

    /**
     * Same as getEndpoints(context), but allows a different file name to be used.
     * @param context - used to load the endpoints from file
     * @param endpointFile - the file to load from
     * @return a Properties object with 'practice' and 'trade' keys and endpoint urls as the values
     */
    public static Properties getEndpoints(Context context, String endpointFile) {
		// The defaults are a fallback table, not copied in: getProperty falls back to them for
		// keys the file lacks, but get() and keySet() see only keys loaded from the file.
		Properties endpoints = new Properties(defaultEndpoints);
		try (InputStream in = context.openFileInput(endpointFile)) {
			// openFileInput reads from the app's private files directory, so endpointFile must be
			// a plain name without path separators.
			endpoints.load(in);
		} catch (FileNotFoundException f){
			// No file: the default endpoints are used
		} catch (IOException e) {
			// A read error is only logged; the returned Properties still falls back to the
			// defaults for any key it lacks.
			Log.e("Endpoints","Loading "+endpointFile, e );
		}
		return endpoints;
    }
    
    
}
