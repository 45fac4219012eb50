/*
 * Runs a registration site inside an in-app WebView and turns its outcome into an app login or a
 * hand-off elsewhere. setupWebView installs a client whose onPageStarted, onLoadResource and
 * onPageFinished each call checkCookies and then checkCases. Cookie scanning captures a session
 * token and a username, and once both are seen it calls loginToFxTrade; checkCases routes each URL
 * to the external browser, the login screen, a login, or lets the WebView carry on. A chrome
 * client serves upload requests through a camera/gallery chooser whose answer returns in
 * onActivityResult. The two tracking flags survive recreation through the instance-state bundle,
 * and camera captures are deleted in onDestroy.
 */
package com.solnofen.fxtrade.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.solnofen.fxtrade.lib.config.RegistrationPlatform;
import com.solnofen.fxtrade.login.lib.common.LoginTradeApplication;

import java.io.File;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

public class RegistrationWebInterstitial extends Activity {
	WebView mWebView;
	ViewGroup mWebViewContainer;
	Button mWebExitButton;
	LoginApplicationInterface mApplicationInterface;
	LoginTradeApplication mApp;
	Activity mActivity;
	String mAuthToken;
	String mUsername;
	/**
	 * Set once by checkCookies and never reset; both flags true is the condition for logging in,
	 * both in checkCookies and on the exit button.
	 */
	boolean mHaveSSOCookie;
	boolean mHaveUsernameCookie;
	private static final int CHOOSERINTENT_RESULTCODE = 100;
	private static final String TRACK_COMPLETED = "track_completed";
	private static final String TRACK_FIRST = "track_first";
	/**
	 * Pending upload callback held between openFileChooser and onActivityResult; cleared once a
	 * single result is delivered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private File mCaptureImageFile = null;
	/**
	 * Camera captures handed to the page, deleted in onDestroy.
	 */
	private List<File> mFilesToDelete = new ArrayList<File>();
	/**
	 * Turned off once both cookies trigger a login, so later page events cannot call
	 * loginToFxTrade again.
	 */
	private boolean mCheckCookies = true;
	private boolean mTrackedCompleted;
	private boolean mTrackedFirstPageCompleted;

	/**
	 * Called when the activity is first created.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCheckCookies = true;

		// create visual components from XML layout
		setContentView(R.layout.registration_web_interstitial);
		mWebViewContainer = findViewById(R.id.web_browser_container);
		mWebExitButton = findViewById(R.id.registration_exit);
		mWebExitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mHaveSSOCookie && mHaveUsernameCookie)
					loginToFxTrade();
				else
					goToLoginScreen();
			}
		});
		mActivity = this;

		mApplicationInterface = (LoginApplicationInterface) this
				.getApplication();
		mApp = mApplicationInterface.getApp();
		String url = "";

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
		}

		CookieSyncManager.createInstance(this);
		CookieManager cookies = CookieManager.getInstance();
		// Clearing every cookie first keeps session cookies from an earlier visit from being read
		// by checkCookies as a fresh login.
		cookies.removeAllCookie();
		cookies.setAcceptCookie(true);

		// Configure WebView
		if (mWebView == null) {
			// Must run after mWebViewContainer is looked up, because setupWebView adds the new
			// WebView to it.
			setupWebView();
		}

		// A data URI on the intent wins over the "url" extra; the extra is loaded only on a fresh
		// start, since after recreation onRestoreInstanceState restores the WebView's history
		// instead.
		Uri intentData = getIntent().getData();
		if (intentData != null) {
			mWebView.loadUrl(intentData.toString());
		} else if (savedInstanceState == null) {
			mWebView.loadUrl(url);
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setupWebView() {
		mWebView = new WebView(this);
		mWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mWebViewContainer.addView(mWebView);

		// append the app marker to the user agent
		String origUserAgent = mWebView.getSettings().getUserAgentString();
		String adtlString = " solnofen-mobile-android";
		// The marker is appended to the WebView's default agent string rather than replacing it.
		String fxTradeUserAgent = origUserAgent + adtlString;
		mWebView.getSettings().setUserAgentString(fxTradeUserAgent);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebViewClient(new WebViewClient() {
			// Any load error sends the user to the regular registration page in the external
			// browser, which also finishes this activity.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Reverts to regular registration if loading the interstitial
				// fails.
				goToUrlInBrowser(getString(R.string.regular_registration));
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// proceed only when the region validation platform allows
				// ignoring SSL errors
				RegistrationPlatform platform = mApp.config.getActivePlatform().regionValidation;
				// With no region validation platform, or with its flag false, the load is
				// cancelled.
				if (platform != null && platform.ignoreSslErrors)
					handler.proceed();
				else
					handler.cancel();
			}

			public void onPageFinished(WebView view, String url) {
				checkCookies(url);
				// A true result means checkCases already redirected or closed the screen, so the
				// default callback is skipped.
				if (!checkCases(url)) {
					super.onPageFinished(view, url);
				}
			}

			public void onLoadResource(WebView view, String url) {
				checkCookies(url);
				if (!checkCases(url)) {
					super.onLoadResource(view, url);
				}
			}

			private void checkCookies(String url) {
				if (mCheckCookies) {
					String cookieString = CookieManager.getInstance()
							.getCookie(url);

					if (cookieString != null) {
						// HttpCookie.parse splits multiple cookies on commas
						cookieString = cookieString.replace(";", ";,");
						List<HttpCookie> cookies = HttpCookie
								.parse(cookieString);
						for (HttpCookie cookie : cookies) {
							// check if the auth token is passed back
							String name = cookie.getName();
							String value = cookie.getValue();

							// Only the first token cookie is kept; either the trade or the game
							// cookie name counts.
							if (!mHaveSSOCookie
									&& (name.equals(getString(R.string.trade_sso_token)) || name
											.equals(getString(R.string.game_sso_token)))) {
								mHaveSSOCookie = true;
								mAuthToken = value;
							}
							if (!mHaveUsernameCookie
									&& (name.equals(getString(R.string.trade_username)) || name.equals(getString(R.string.game_username)))) {
								mHaveUsernameCookie = true;
								mUsername = value;

								// Tracking Username
								// trim whitespace from username
								String stripped = mUsername.trim();
								// The alias is tracked with whitespace trimmed, while mUsername
								// keeps the untrimmed value later passed to login.
								mApp.trackAlias(stripped);
							}
						}
					}
					// Checked even when this URL had no cookies, so a pair gathered across earlier
					// URLs still triggers the login.
					if (mHaveSSOCookie && mHaveUsernameCookie) {
						mCheckCookies = false;
						loginToFxTrade();
					}
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading tel: links and opens the dialer
				// instead.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(intent);
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				checkCookies(url);

				if (!checkCases(url)) {
					super.onPageStarted(view, url, favicon);
				}
			}

			private boolean checkCases(String url) {
				// Starts true; only the branch that lets the WebView proceed sets it false.
				boolean handled = true;

				// the regular registration site opens in the external browser
				String regularReg = getString(R.string.regular_registration);
				// Cases in order: the regular registration prefix opens externally; a URL outside
				// the web GUI base, or containing /r10n-api/ or /register/, goes to tracking and
				// the account checks; any other web GUI URL returns to the login screen.
				if (url.startsWith(regularReg)) {
					goToUrlInBrowser(regularReg);
				} else if (!url.startsWith(getString(R.string.web_gui_url))
						|| url.contains("/r10n-api/") || url.contains("/register/")) {

					// Tracking Completed Registration
					if (!mTrackedCompleted
							&& url.contains(getString(R.string.registration_sign_up))
							&& url.contains(getString(R.string.registration_thank_you))) {
						// Each tracking flag makes its event fire once, and the flags are restored
						// across recreation.
						mTrackedCompleted = true;
						mWebExitButton.setText(getString(R.string.done));
						mApp.track(getResources().getString(
								R.string.track_completed_fxtrade_registration));
					}

	                 // Tracking 1st Page Completed Registration
	                 if (!mTrackedFirstPageCompleted && url.contains(getString(R.string.registration_sign_up)) && url.contains(getString(R.string.registration_suitability))) {
						mTrackedFirstPageCompleted = true;
	                         mApp.track(getResources().getString(R.string.track_completed_first_page_fxtrade_registration));
	                 }

					// Inside account pages, the trade prefix logs in; any other account page opens
					// in the external browser and ends this screen.
					if (url.startsWith(getString(R.string.account_url))) {
						if (url.startsWith(getString(R.string.account_trade_url))) {
							// attempt to login if the registration is complete
							loginToFxTrade();
							// loginToFxTrade has already called finish, so this only halts the
							// page still loading.
							mWebView.stopLoading();
						} else {
							goToUrlInBrowser(url);
						}
					} else {
						handled = false;
					}
				} else {
					// leaving the registration pages returns to the login screen
					goToLoginScreen();
				}
				return handled;
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are handed to whatever external app views the URL.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			// The overloads below ignore the accept type and capture hint and all end here.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;

				File imageStorageDir = new File(
						getExternalFilesDir(null),
						"fxTrade");
				if (!imageStorageDir.exists()) {
					imageStorageDir.mkdir();
				}

				// A timestamped name per request; the camera writes to this file through
				// EXTRA_OUTPUT.
				mCaptureImageFile = new File(imageStorageDir
						+ File.separator + "Registration_"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg");

				// Camera.
				final Intent captureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mCaptureImageFile));

				// Filesystem.
				final Intent galleryIntent = new Intent(
						Intent.ACTION_GET_CONTENT);
				galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
				galleryIntent.setType("image/*");

				// Chooser of filesystem options.
				final Intent chooserIntent = Intent.createChooser(
						captureIntent, null);

				// Add the filesystem option.
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						new Parcelable[] { galleryIntent });

				startActivityForResult(chooserIntent, CHOOSERINTENT_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				openFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg);
			}
		});
	}

	private void loginToFxTrade() {
		// Passes whatever token and username were captured, with an empty password, then starts
		// loading and closes this screen.
		mApplicationInterface.setSessionToken(mAuthToken);
		mApplicationInterface.setUsername(mUsername);
		mApplicationInterface.getApp().config.setCredentials(mUsername, "");

		mApplicationInterface.doLoading(mActivity, false);

		// close this screen
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == CHOOSERINTENT_RESULTCODE && mUploadMessage != null) {
			Uri result = null;

			// A cancelled chooser still completes the page's request, with a null result.
			if (resultCode != RESULT_OK) {
				result = null;
			} else {
				// retrieve from the private variable if the intent is null
				result = data == null ? (mCaptureImageFile == null ? null : Uri
						.fromFile(mCaptureImageFile)) : data.getData();

				if (data == null && mCaptureImageFile != null) {
					mFilesToDelete.add(mCaptureImageFile);
				}
			}

			// The callback is answered once and then cleared, so a later result with the same code
			// is ignored.
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	public void goToUrlInBrowser(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
		// Stops the WebView and closes this screen after handing the URL to the external browser.
		mWebView.stopLoading();
		finish();
	}

	public void goToLoginScreen() {
		mWebView.stopLoading();
		Intent loginIntent = new Intent(this, PlatformSelectActivity.class);
		// REORDER_TO_FRONT brings an existing PlatformSelectActivity forward instead of stacking a
		// new one.
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(loginIntent);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mWebView != null) {
			// The same WebView is detached from the old layout and reattached to the new
			// container, so the page survives the change; the exit button is rewired and its
			// "done" label restored.
			mWebViewContainer.removeView(mWebView);
		}
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.registration_web_interstitial);
		mWebViewContainer = findViewById(R.id.web_browser_container);
		mWebViewContainer.addView(mWebView);
		mWebExitButton = findViewById(R.id.registration_exit);
		mWebExitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mHaveSSOCookie && mHaveUsernameCookie)
					loginToFxTrade();
				else
					goToLoginScreen();
			}
		});
		if (mTrackedCompleted)
			mWebExitButton.setText(getString(R.string.done));
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView history together with both tracking flags.
		mWebView.saveState(outState);
		outState.putBoolean(TRACK_FIRST, mTrackedFirstPageCompleted);
        outState.putBoolean(TRACK_COMPLETED, mTrackedCompleted);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mWebView.restoreState(savedInstanceState);

		// Missing keys leave the current flag values untouched.
		if (savedInstanceState.containsKey(TRACK_FIRST)) {
			mTrackedFirstPageCompleted = savedInstanceState.getBoolean(TRACK_FIRST);
		}
		if (savedInstanceState.containsKey(TRACK_COMPLETED)) {
			mTrackedCompleted = savedInstanceState.getBoolean(TRACK_COMPLETED);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (msg.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back steps through the WebView history first and closes the screen only at its
				// start.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
				return true;
			default:
				break;

			}
		}

		return super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes camera captures once the activity is destroyed.
		for (File file : mFilesToDelete) {
			file.delete();
		}
	}
}
