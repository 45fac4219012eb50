/*
 * Shows the active platform's registration page in a WebView and finishes once the page reports
 * success. onCreate shows a loading dialog, routes every link and load error through its
 * WebViewClient, exposes RegisterJavascriptInterface to the page as AndroidReg, and loads the
 * registration URL. loadURL keeps only same-host mobile registration pages in the WebView and
 * hands everything else to an external viewer. On success the trimmed username and password go
 * back as the activity result, and the activity finishes.
 */
package com.solnofen.fxtrade.login.lib.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnofen.fxtrade.login.LoginApplicationInterface;
import com.solnofen.fxtrade.login.R;
import com.solnofen.fxtrade.login.lib.Branding;
import com.solnofen.fxtrade.login.lib.common.LoginTradeApplication;
import com.solnofen.fxtrade.login.lib.common.NetworkSensitiveActivity;
import com.solnofen.fxtrade.login.lib.util.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterActivity extends NetworkSensitiveActivity {
	public static final int REGISTER_CALL = 0;
	
    LoginTradeApplication app;
    
    LoadingDialog loadingDialog;
    LoadingDialog progressDialog;
    WebView browser;
    
    long registrationStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        
        // This must run before loadURL, whose external branch dismisses loadingDialog and would
        // fail on null.
        showLoadingDialog();
        
        app = ((LoginApplicationInterface) getApplication()).getApp();

		browser = findViewById(R.id.register_browser);
        browser.getSettings().setJavaScriptEnabled(true);
		browser.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failed page is hidden behind the error dialog, whose OK button finishes the
                // activity.
                view.setVisibility(View.GONE);
                showRegisterError(errorCode, description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating on its own. Passing false keeps
                // this activity open when a link goes to the external viewer.
                loadURL(browser, url, false);
                return true;
            }
        });
		
		browser.getSettings().setSavePassword(false);
		browser.addJavascriptInterface(new RegisterJavascriptInterface(), "AndroidReg"); 

        // Passing true means that if the configured URL itself fails the checks, the activity
        // finishes right after handing off.
        loadURL(browser, app.config.getActivePlatform().regURL, true);
        registrationStartTime = System.currentTimeMillis();
    }


    /**
     * Loads url in place only when /register/mobile appears after its first character and its
     * scheme and host match the platform registration URL. Otherwise it opens the platform
     * registration URL, not url, in an external activity and dismisses the loading dialog. A
     * relative url has no host, so it always takes the external branch.
     */
    public void loadURL(WebView browser, String url, boolean finishActivity) {
        String handled = "/register/mobile";
        if (url.indexOf(handled) > 0
                && hasSameHost(Uri.parse(url), Uri.parse(app.config.getActivePlatform().regURL))) {
            browser.loadUrl(url);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(app.config.getActivePlatform().regURL));
            startActivity(i);
            loadingDialog.dismiss();
            if (finishActivity) {
                finish();
            }
        }
    }

    /**
     * Scheme and host are compared ignoring case; port and path are not compared.
     */
    private static boolean hasSameHost(Uri target, Uri base) {
        String host = target.getHost();
        String scheme = target.getScheme();
        return host != null && scheme != null
                && host.equalsIgnoreCase(base.getHost())
                && scheme.equalsIgnoreCase(base.getScheme());
    }

    public void showRegisterError(int errorCode, String description) {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.registration_error)
                .setMessage(description + " (" + errorCode + ")")
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).create();
        alert.show();
    }	
	
	public void showLoadingDialog() {
		loadingDialog = new LoadingDialog(this, R.string.loading, R.string.loading);
		loadingDialog.show();
	}

	protected void registerWithPlatform(String email, String username, String password, String sslToken, boolean receiveEmails) {
		// Nothing happens unless the page supplied a non-null sslToken.
		if(sslToken != null) {
			String statPath = Branding.getBrand().getWebstatsPath() + "register?";
			String params = "";
			try {
				params = URLEncoder.encode("username=" + username.trim()+ "&email=" + email.trim()+"&", "UTF-8");
			} catch (UnsupportedEncodingException e) {
				//Should never happen.
			}
                        
			Intent data = new Intent(this, Branding.getLoginActivityClass());
			String name = username.trim();
			// Registers the alias under the trimmed name, which TrackerConfig hashes before
			// sending.
			app.trackAlias(name);
			data.putExtra("username", name);
			data.putExtra("password", password.trim());
			// The result intent targets the brand's login activity and carries the trimmed
			// username and password as extras.
			setResult(RESULT_OK, data);
			app.config.setRememberCredentials(true);
			finish();
		}
	}

	/**
	 * The page's JavaScript calls these methods on a WebView background thread, not the UI thread.
	 */
	class RegisterJavascriptInterface {
		@JavascriptInterface
		public void hideLoadingDialog() {
		    // Any exception while dismissing is swallowed, so it does not propagate back into the
		    // page's script.
		    try{ if (loadingDialog.isShowing()) { loadingDialog.dismiss(); } } catch(Exception e) {
			// ignored
		    }
		}	
	
		@JavascriptInterface
		public void showProgressDialog() {
			progressDialog = new LoadingDialog(RegisterActivity.this, R.string.registering);
		}
		
		@JavascriptInterface
		public void alert(String title, String message) {
			AlertDialog alert = new AlertDialog.Builder(RegisterActivity.this).setTitle(title)
					.setMessage(message).setCancelable(true)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			alert.show();
		}
		
		@JavascriptInterface
		public void success(String email, String username, String password, String sslToken, boolean receiveEmails) {
			registerWithPlatform(email, username, password, sslToken, receiveEmails);
		}
	}
}
