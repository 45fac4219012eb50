/*
 * Drives a request's callbacks directly, without any network traffic. Each helper gets the
 * listener from the request and calls it with parsed JSON. processError instead builds a
 * NetworkError around a synthetic NetworkResponse and gives it to the error listener, the same
 * shape that getFundingErrorString reads through networkResponse.data.
 */
package com.solnofen.fxtrade.proprietary;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestUtilities {

	/**
	 * Simulates handling a successful response from a request
	 */
	public static void processRequest(ProprietaryClient.LegacyJsonObjectRequest request, String json) {
		try {
			// If parsing fails, the stack trace is printed and the listener is never called.
			TestUtilities.processRequest(request, new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void processRequest(ProprietaryClient.LegacyJsonObjectRequest request, JSONObject data) {
		
		Response.Listener<JSONObject> handler = request.getListener();
		
		handler.onResponse(data);
	}
	
	/**
	 * Simulates handling a successful response from a request
	 */
	public static void processRequest(ProprietaryClient.GetRequestArray request, String json) {
		try {
			TestUtilities.processRequest(request, new JSONArray(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void processRequest(ProprietaryClient.GetRequestArray request, JSONArray data) {
		
		Response.Listener<JSONArray> handler = request.getListener();
		
		handler.onResponse(data);
	}
	
	public static void processRequest(ProprietaryClient.FmsRequest request, String json) {
		
		Response.Listener<JSONObject> handler = request.getListener();
		JSONObject data = null;
		try {
			data = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Unlike the other overloads, this calls the listener even when parsing fails, and it
		// passes null as the data.
		handler.onResponse(data);
	}

	
	public static void processError(ProprietaryClient.FmsRequest request, int statusCode, String data, Map<String, String> headers) {
		
		Response.ErrorListener handler = request.getErrorListener();
		
		// The body bytes use the platform default charset. The final false marks the response as
		// not "not modified".
		NetworkResponse response = new NetworkResponse(statusCode, data.getBytes(), headers, false);
		VolleyError error = new NetworkError(response);
		
		handler.onErrorResponse(error);
	}

}
