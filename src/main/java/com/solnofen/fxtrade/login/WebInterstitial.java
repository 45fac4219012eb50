/*
 * Shows a page in a WebView and reports the user's choice to the caller through result codes.
 * onCreate splits the "url" extra at '?' and POSTs the query part as the body to the base URL.
 * URLs containing continue_login=true or continue_login=false finish with result 100 or 101. A
 * load error hides the WebView and shows a dialog whose OK button finishes.
 */
package com.solnofen.fxtrade.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnofen.fxtrade.login.lib.common.NetworkSensitiveActivity;

public class WebInterstitial extends NetworkSensitiveActivity {

	WebView webview;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// create visual components from XML layout
		setContentView(R.layout.web_interstitial);

		// get url from extras
		String url = "";
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			url = data.getString("url");
		}

		// check if there are post params on the url
		byte[] postData = new byte[0];
		// For example "h/p?a=1&b=2" posts "a=1&b=2" to "h/p"; only the first two parts are used.
		if (url.contains("?")) {
			String[] urlParts = url.split("\\?");
			url = urlParts[0];
			postData = urlParts[1].getBytes();
		}

		// Configure WebView
		webview = findViewById(R.id.web_browser);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.setVisibility(View.GONE);
				showTOSError(errorCode, description);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The marker must not sit at index 0; returning false lets the WebView keep
				// loading the URL.
				if (url.indexOf("continue_login=true") > 0) {
					WebInterstitial.this.setResult(100);
					WebInterstitial.this.finish();
				} else if (url.indexOf("continue_login=false") > 0) {
					WebInterstitial.this.setResult(101);
					WebInterstitial.this.finish();
				}
				return false;
			}
		});

		webview.postUrl(url, postData);
	}

	public void showTOSError(int errorCode, String description) {
		// The dialog cannot be cancelled, so only OK dismisses it, and that finishes the activity.
		new AlertDialog.Builder(this).setTitle(R.string.error)
				.setMessage(
						getResources().getText(R.string.error) + " ("
								+ errorCode + ": " + description + ")")
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
	}
}
