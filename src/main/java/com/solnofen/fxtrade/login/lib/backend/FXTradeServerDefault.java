/*
 * Implements the login flow against the servers a Platform describes: each authenticate or OTP
 * call first points FXTradeRequest's static URLs and client at that platform through
 * switchPlatform, then builds form parameters, posts them and stores the returned session_token.
 * The token is kept both in this object and in the app interface through setSessionToken, and
 * isAuthenticated only checks that it is non-empty. getLoginParams gathers brand entries and
 * device details and needs an active platform in the app config. The constructor restores the
 * previous platform, token and credentials from saved state.
 */
package com.solnofen.fxtrade.login.lib.backend;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.solnofen.fxtrade.lib.config.Platform;
import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.login.LoginApplicationInterface;
import com.solnofen.fxtrade.login.lib.Branding;
import com.solnofen.fxtrade.login.lib.backend.FXTradeRequest.RequestMethod;
import com.solnofen.fxtrade.login.lib.common.KeyValueEntry;
import com.solnofen.fxtrade.login.lib.common.LoginTradeApplication;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.logging.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FXTradeServerDefault implements FXTradeServer
{
	private String sessionToken;
	private String username;
	private String password;
	private final LoginTradeApplication app;
	private final LoginApplicationInterface mAppInterface;
	private boolean isOTP;
	private FxClient mFxSession;

	/**
	 * reset runs first, and the stored token and credentials then overwrite the cleared fields
	 * only when config has a previous active platform. FxClient's third argument is 0 for a game
	 * platform and 1 otherwise, including when no platform is stored.
	 */
	public FXTradeServerDefault(LoginTradeApplication loginTradeApplication, LoginApplicationInterface appInterface)
	{
		reset();
		this.app = loginTradeApplication;
		mAppInterface = appInterface;
		Platform prevPlatform = app.config.getActivePlatform();
		mFxSession = new FxClient(app.context, Branding.getApiKey(), prevPlatform != null && prevPlatform.isGame ? 0 : 1);

		if (prevPlatform != null)
		{
			switchPlatform(prevPlatform);
			sessionToken = appInterface.getSessionToken();
			username = app.config.getUsername();
			password = app.config.getPassword();
		}
	}
	
	@Override
	public FxClient getFxClient()
	{
		return mFxSession;
	}



	public void reset()
	{
		sessionToken = null;
		username = null;
		password = null;
		isOTP = false;
	}

	/**
	 * Stores the credentials, then posts either the alternate server's fixed field set or the
	 * standard login params plus username and password, with a 15000 ms timeout instead of the
	 * 5000 ms default. A body that is not JSON or lacks session_token returns false. HTTP failures
	 * propagate as HttpException.
	 */
	private boolean authenticate(String username, String password, boolean alternate) throws HttpException
	{
		this.username = username;
		this.password = password;
		List<NameValuePair> params;
		if (alternate)
		{
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("reqCode", "9500"));
			params.add(new BasicNameValuePair("userId", username));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("authentication_Key", "YOUR_AUTHENTICATION_KEY"));
		}
		else
		{
			params = getLoginParams();
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
		}

		try
		{
			setSessionToken(new JSONObject(FXTradeRequest.callMethod(RequestMethod.USER_LOGIN, params, 15000)).getString("session_token"));
		}
		catch (JSONException e)
		{
			Log.e("FXTradeServer", "JSON error:", e);
			return false;
		}
		return true;
	}

	/**
	 * Authenticate user with username and password 
	 * @param username
	 * @param password
	 * @param platform
	 * @return true for success. 
	 * @throws HttpException
	 */
	public boolean authenticate(String username, String password, Platform platform) throws HttpException
	{
		// switchPlatform must run before the request, since it sets the loginURL and client that
		// callMethod uses.
		switchPlatform(platform);
		this.mAppInterface.updatePreferencesFromLogin();
		
		return authenticate(username, password, platform.alternateLoginServer);
	}

	/**
	 * OTP 1st step, send OTP request.
	 * @param username
	 * @param tempSessionToken
	 * @param platform
	 * @throws HttpException
	 */
	public void sendOTPRequest(String username, String tempSessionToken, Platform platform) throws HttpException
	{
		// Uses the default 5000 ms timeout; the response body is ignored, so only a thrown
		// HttpException signals failure.
		switchPlatform(platform);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("session_token", tempSessionToken));
		FXTradeRequest.callMethod(RequestMethod.USER_SEND_OTP, params);
	}

	/**
	 * OTP 2round, verify the OTP code. 
	 * @param username
	 * @param tempSessionToken
	 * @param oneTimePassword
	 * @param platform
	 * @return true for success.
	 * @throws HttpException
	 */
	public boolean authenticateOTP(String username, String tempSessionToken, String oneTimePassword, Platform platform) throws HttpException
	{
		switchPlatform(platform);
		// getLoginParams picks brand entries from the active platform in config, not from the
		// platform argument.
		List<NameValuePair> params = getLoginParams();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("session_token", tempSessionToken));
		params.add(new BasicNameValuePair("one_time_password", oneTimePassword));
		try
		{
			// The session_token returned by this second step replaces the temporary token passed
			// in.
			setSessionToken(new JSONObject(FXTradeRequest.callMethod(RequestMethod.USER_LOGIN, params, 15000)).getString("session_token"));
		}
		catch (JSONException e)
		{
			Log.e("FXTradeServer", "JSON error:", e);
			return false;
		}
		return true;
	}
	
	public void refreshActivePlatform()
	{
		switchPlatform(app.config.getActivePlatform());
	}

	private void switchPlatform(Platform platform)
	{
		// regionValidationUrl is only overwritten when the platform has region validation, so
		// otherwise the previous platform's value stays.
		FXTradeRequest.baseURL = platform.URL;
		if (platform.regionValidation != null)
		{
			FXTradeRequest.regionValidationUrl = platform.regionValidation.apiUrl;
		}

		// A new client is created on every switch, so the constructor and each authenticate or OTP
		// call replace FXTradeRequest.client.
		FXTradeRequest.client = HttpClientFactory.getThreadSafeClient(platform);
		if (platform.alternateLoginServer)
		{
			FXTradeRequest.loginURL = platform.loginURL;
		}
		else
		{	
			// The trailing slash is removed so that, for example, "base/" becomes
			// "base/v1/user/login.json" with no double slash.
			final String url = StringUtils.removeTrailingSlash(platform.URL);
			FXTradeRequest.loginURL = url + "/v1/user/login.json";
		}
	}

	private List<NameValuePair> getLoginParams()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("api_key", Branding.getApiKey()));
		// Requires an active platform in config; its requiresSecurityCode value decides which
		// brand entries are added.
		KeyValueEntry[] entries = Branding.getLoginEntries(app.config.getActivePlatform().requiresSecurityCode());
		for (KeyValueEntry entry:entries)
		{
			params.add(new BasicNameValuePair(entry.key, entry.value));
		}

		params.add(new BasicNameValuePair("client_type", "MOBILE"));
		params.add(new BasicNameValuePair("device_type", "Android"));
		params.add(new BasicNameValuePair("device_version", Build.MODEL));
		params.add(new BasicNameValuePair("client_version", this.mAppInterface.getVersionName()));
		params.add(new BasicNameValuePair("operating_system", Build.VERSION.RELEASE));
		Display display = ((WindowManager) this.app.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		ConnectivityManager cm = (ConnectivityManager) this.app.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) this.app.context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = Secure.getString(this.app.context.getContentResolver(), Secure.ANDROID_ID);
		// When the secure ID is null or equals this one fixed value, a name-based UUID is derived
		// from the Build fields instead, so the same build yields the same device_id on every
		// call.
		if (deviceid == null || deviceid.equals("9774d56d682e549c"))
		{
			String buildparams =
					Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER;
			try
			{
				UUID uuid = UUID.nameUUIDFromBytes(buildparams.getBytes("utf8"));
				deviceid = uuid.toString();
			}
			catch (UnsupportedEncodingException e)
			{
				throw new RuntimeException(e);
			}
		}
		params.add(new BasicNameValuePair("device_id", deviceid));

		int width;
		int height;
		// Width and height are swapped at 90 and 270 degree rotation so screen_size does not
		// change with rotation; for example, a 1280x720 reading while rotated is sent as 720x1280.
		if (display.getOrientation() == Surface.ROTATION_90 || display.getOrientation() == Surface.ROTATION_270)
		{
			width = display.getHeight();
			height = display.getWidth();
		}
		else
		{
			width = display.getWidth();
			height = display.getHeight();
		}
		params.add(new BasicNameValuePair("screen_size", width + "x" + height));
		String locale = Locale.getDefault().getDisplayName();
		params.add(new BasicNameValuePair("locale", locale));
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		String networkType = activeNetwork != null ? activeNetwork.getTypeName() : null;
		// connection_type and network_operator are added only when non-empty, so the number of
		// params can vary between calls.
		if (null != networkType && networkType.length() > 0)
		{
			params.add(new BasicNameValuePair("connection_type", "" + networkType));
		}
		String networkOperatorName = tm.getNetworkOperatorName();
		if (null != networkOperatorName && networkOperatorName.length() > 0)
		{
			params.add(new BasicNameValuePair("network_operator", "" + networkOperatorName));
		}
		return params;
	}

	/**
	 * Makes no server call and always returns true. reset clears only this object's fields, so
	 * setSessionToken(null) is also needed to clear the token held by the app interface.
	 */
	public boolean logout()
	{
		boolean result = true;
		reset();
		setSessionToken(null);
		return result;
	}

	public boolean isAuthenticated()
	{
		// An empty string counts as not authenticated, the same as null.
		return (sessionToken != null && !sessionToken.equals(""));
	}

	public void setSessionToken(String token)
	{
		this.sessionToken = token;
		this.mAppInterface.setSessionToken(token);
	}

}
