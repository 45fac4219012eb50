/*
 * Sends the login-related HTTP calls over a shared static client and returns the response body as
 * text, turning non-200 statuses and thrown exceptions into HttpException. Callers set baseURL,
 * loginURL, regionValidationUrl and client before calling callMethod;
 * FXTradeServerDefault.switchPlatform does this. getMethodRequest picks the URL and verb for each
 * RequestMethod, and getResponseContent reads the body line by line. rxBytes and txBytes are
 * running counters updated on each call.
 */
package com.solnofen.fxtrade.login.lib.backend;

import com.solnofen.logging.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class FXTradeRequest
{
	public static final int DEFAULT_TIMEOUT = 5000;
	public static final String REGISTRATION_USERNAME_ERROR = "Username is already in use, please choose another.";
	public static final String SESSION_ERROR = "Session idled or timed out";

	// Bytes received & transmitted
	public static volatile long rxBytes = 0L;
	/**
	 * txBytes adds the length of the request's toString, and rxBytes adds the response
	 * Content-Length only when it is positive.
	 */
	public static volatile long txBytes = 0L;

	public static String baseURL = "";
	public static String regionValidationUrl = "";
	public static String loginURL = "";

	public static HttpClient client = null;

	private static String TAG = FXTradeRequest.class.getSimpleName();

	public enum RequestMethod
	{
		USER_LOGIN, USER_LOGOUT, USER_SEND_OTP ,VALID_REGION;
	}

	public static String callMethod
	(
		RequestMethod method,
		List<NameValuePair> params
	)
		throws HttpException
	{
		return callMethod(method, params, DEFAULT_TIMEOUT);
	}

	public static String callMethod
	(
		RequestMethod method,
		List<NameValuePair> params,
		int timeout
	)
		throws HttpException
	{
		String result = "";
		String errorMessage = "";
		boolean errorOccured = false;

		HttpRequestBase request = getMethodRequest(method, params);

		// set timeout
		HttpParams tpHttpParams = new BasicHttpParams();
		// The same timeout in milliseconds covers connecting and each socket read; for example,
		// the 5000 default allows 5 seconds for each.
		HttpConnectionParams.setConnectionTimeout(tpHttpParams, timeout);
		HttpConnectionParams.setSoTimeout(tpHttpParams, timeout);
		request.setParams(tpHttpParams);

		txBytes += request.toString().length();

		try
		{
			HttpResponse output;
			// Locking the shared client makes the redirect setting and execute one step per
			// thread. With redirects off, a 3xx reply comes back as a non-200 status and is
			// treated as an error.
			synchronized (client)
			{
				HttpClientParams.setRedirecting(client.getParams(), false);
				output = client.execute(request);
			}

			final HttpEntity entity = output.getEntity();
			final long contentLength = entity.getContentLength();
			// Content-Length is negative when unknown, so only positive lengths are counted.
			if (contentLength > 0)
			{
				rxBytes += contentLength;
			}
			InputStream content = entity.getContent();
			// The body is read before the status check so error bodies can be matched and logged.
			result += getResponseContent(content);
			if (output.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				Log.e(TAG, output.getStatusLine().toString());
				Log.e(TAG, "Error: " + result);
				errorOccured = true;
				// A 403 whose body begins "1: " maps to SESSION_ERROR. A 400 whose body, trimmed
				// of the newline that getResponseContent appends, is exactly "10: invalid account"
				// maps to REGISTRATION_USERNAME_ERROR. Any other status gives "Error " plus the
				// body.
				if (output.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN && result.startsWith("1: "))
				{
					errorMessage = SESSION_ERROR;
				}
				else if ((output.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) && 
						result.trim().equals("10: invalid account"))
				{
					errorMessage = REGISTRATION_USERNAME_ERROR;
				}
				else
				{
					errorMessage = "Error " + result;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including a timeout or a null client, becomes the error message
			// through its toString.
			errorOccured = true;
			errorMessage = e.toString();
		}
		if (errorOccured)
		{
			Log.e("FXTradeRequest::callMethod::" + method.toString(), "call end with failure:" + errorMessage);
			throw new HttpException(errorMessage);
		}
		return result;
	}

	private static HttpRequestBase getMethodRequest
	(
		RequestMethod method,
		List<NameValuePair> params
	)
	{
		HttpRequestBase request = null;

		// A query string and a form body are both built from the same params, and each case below
		// picks the one it uses.
		String getParams = "?" + URLEncodedUtils.format(params, HTTP.UTF_8);
		HttpEntity postParams = null;

		try
		{
			postParams = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e(FXTradeRequest.class.getName(), "Caught exception encoding request parameters", e);
		}

		switch (method)
		{
			case USER_LOGIN:
			{
				request = new HttpPost(loginURL);
				((HttpPost) request).setEntity(postParams);
				break;
			}
			case USER_LOGOUT:
			{
				request = new HttpPost(baseURL + "/v1/user/logout.json");
				((HttpPost) request).setEntity(postParams);
				break;
			}
			case USER_SEND_OTP:
			{
				// send_otp carries the params both in the query string and in the form body.
				request = new HttpPost(baseURL + "/v1/user/send_otp.json" + getParams);
				((HttpPost) request).setEntity(postParams);
				break;
			}
			case VALID_REGION:
			{
				// With a null regionValidationUrl no request is built, and null is returned.
				if (regionValidationUrl != null)
				{
					request = new HttpGet(regionValidationUrl + getParams);
				}
				break;
			}
		}

		return request;
	}

	private static String getResponseContent(InputStream in)
	{
		// Appends a newline after every line read, so a non-empty result always ends with a
		// newline. Read errors are logged, and whatever was read up to that point is returned.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8192);
		StringBuilder contentSB = new StringBuilder();
		String nextLine = null;
		try
		{
			while ((nextLine = reader.readLine()) != null)
			{
				contentSB.append(nextLine).append("\n");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Could not get HTTP Response content", e);
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (Exception e)
			{
				Log.e(TAG, "Could not close HTTP Response content", e);
			}
		}
		return contentSB.toString();
	}

}
