/*
 * Shows a web page chosen by the "name" argument, loaded once the active client returns account
 * ids. onCreate requires the arguments and resolves a WebViewParam, which supplies the title,
 * JavaScript and DOM storage settings, the URL and the active-state handling. onCreateView sets up
 * the toolbar and a logging web client, then starts the load. pushMethod decides whether back
 * navigation pops the fragment or removes it, and it survives recreation through the saved state
 * bundle. When maintainAccountHeadVisibility is set, the activity's account header is hidden while
 * the page is resumed or active.
 */
package com.solnofen.fxtrade;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.navigation.WebViewParam;
import com.solnofen.fxtrade.ui.CustomToolbar;

import unnamed.Activatable;
import unnamed.Logger;
import unnamed.TradeFacade;

public class CommonWebViewFragment extends BackPressedFragment implements Activatable {
    public enum PushMethod {
        ADD,
        PUSH
    }

    private AccountInfoView mAccountHeader;
    private CustomToolbar mCustomToolbar;
    WebView mWebView;
    /**
     * The toolbar's back action goes through handleNavigationBack, so it follows pushMethod.
     */
    private final CustomToolbar.NavigationListener toolbarListener = () -> handleNavigationBack();
    private WebViewParam mWebViewParam;
    /**
     * When true, onResume and setActive(true) hide the activity's account header, and onPause and
     * setActive(false) show it again.
     */
    private boolean maintainAccountHeadVisibility = false;

    private PushMethod pushMethod = PushMethod.PUSH;
    /**
     * Bundle key under which pushMethod is saved and restored.
     */
    private String PUSH_METHOD_KEY = "PUSH_METHOD_KEY";

    private void commonLoadWebViewUrl(WebView webView, String accountIds) {
        // The URL is built from the host activity cast to ImageViewActivity, so any other host
        // type throws ClassCastException here.
        webView.loadUrl(mWebViewParam.buildUrl((ImageViewActivity) getActivity(), accountIds));
    }

    /**
     * PUSH goes through the fragment's back-press handling; ADD removes only this fragment with a
     * transaction.
     */
    private void handleNavigationBack() {
        if (pushMethod == PushMethod.PUSH) {
            onBackPressedFragment();
        } else {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * With no active client nothing is requested and the web view stays empty. A failed fetch is
     * only logged, so no page loads.
     */
    private void loadWebViewUrl(final WebView webView) {
        if (MainApplication.instance.getActiveClient() != null) {
            MainApplication.instance.getActiveClient().fetchAccountIds(new TradeFacade.Callback<String>() {
                @Override
                public void onSuccess(String accountIds) {
                    CommonWebViewFragment.this.commonLoadWebViewUrl(webView, accountIds);
                }

                @Override
                public void onError(Exception exc) {
                    Logger.e(exc, "Failed to exchange JWT for SSO Token");
                }
            });
        }
    }

    /**
     * Arguments must be non-null and contain "name", or IllegalArgumentException is thrown, which
     * onCreate lets propagate.
     */
    private void unpackBundle(Bundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("No valid arguments provided to CommonWebViewFragment");
        } else if (!bundle.containsKey("name")) {
            throw new IllegalArgumentException("arguments doesn't contain WebViewParams.PARAM_NAME key");
        } else {
            this.mWebViewParam = WebViewParam.fromName(bundle.getString("name"));
        }
    }

    public void finish() {
        onBackPressedFragment();
    }

    @Override
    public String getSourceTab() {
        return this.mWebViewParam.getSourceTab();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        unpackBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_common_web_view, viewGroup, false);
        CustomToolbar customToolbar = rootView.findViewById(R.id.fragment_details_nav_bar_layout);
        this.mCustomToolbar = customToolbar;
        // The toolbar's listener and title are set only if the layout contains it.
        if (customToolbar != null) {
            customToolbar.setListener(this.toolbarListener);
            this.mCustomToolbar.setTitle(this.mWebViewParam.getTitle());
        }
        // On phones the toolbar is hidden and the header flag is forced off.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            this.mCustomToolbar.setVisibility(View.GONE);
            this.maintainAccountHeadVisibility = false;
        }
        this.mWebView = rootView.findViewById(R.id.fragment_details_web_view);
        // Each override logs the failure and then defers to the default WebViewClient handling, so
        // the logging does not change how the load proceeds.
        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Logger.log("onReceivedError-1; errorCode: %s; description: %s;", errorCode, description);
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                Logger.log("onReceivedHttpError; errorResponse.statusCode: %s; errorResponse.reasonPhrase: %s;", webResourceResponse.getStatusCode(), webResourceResponse.getReasonPhrase());
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                Logger.log("onReceivedSslError; error.primaryError: %s;", sslError.getPrimaryError());
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                Logger.log("onReceivedError-2; error.errorCode: %s; error.description: %s;", webResourceError.getErrorCode(), webResourceError.getDescription());
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }
        });
        // After recreation the saved value replaces the PUSH default.
        if (bundle != null) {
            this.pushMethod = (PushMethod) bundle.getSerializable(this.PUSH_METHOD_KEY);
        }
        // Settings are applied before loadWebViewUrl so that the first page load already uses
        // them.
        WebSettings settings = this.mWebView.getSettings();
        settings.setJavaScriptEnabled(this.mWebViewParam.isJavaScriptEnabled());
        settings.setDomStorageEnabled(this.mWebViewParam.isDomStorageEnabled());
        loadWebViewUrl(this.mWebView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The web view is destroyed here and in onDestroy. Nulling the field makes whichever call
        // runs second skip it.
        WebView webView = this.mWebView;
        if (webView != null) {
            webView.destroy();
            this.mWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        WebView webView = this.mWebView;
        if (webView != null) {
            webView.destroy();
            this.mWebView = null;
        }
        if (this.mAccountHeader != null) {
            this.mAccountHeader = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Shows the header again before pausing, then pauses the web view after super.onPause.
        if (this.maintainAccountHeadVisibility) {
            AccountInfoView accountInfoView = this.mAccountHeader;
            if (accountInfoView != null) {
                accountInfoView.setVisibility(View.VISIBLE);
            }
        }
        super.onPause();
        this.mWebView.onPause();
    }

    @Override
    public void onResume() {
        this.mWebView.onResume();
        super.onResume();
        // The header is looked up in the activity on every resume, so the reference matches the
        // current activity view.
        AccountInfoView accountInfoView = getActivity().findViewById(R.id.account_info_view);
        this.mAccountHeader = accountInfoView;
        if (this.maintainAccountHeadVisibility && accountInfoView != null) {
            accountInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putSerializable(this.PUSH_METHOD_KEY, this.pushMethod);
    }

    @Override
    public void setActive(boolean active) {
        if (this.maintainAccountHeadVisibility) {
            AccountInfoView accountInfoView = this.mAccountHeader;
            if (accountInfoView != null) {
                // While this page is active the header is GONE. It is shown when the page
                // becomes inactive.
                accountInfoView.setVisibility(active ? View.GONE : View.VISIBLE);
            }
        }
        // Passes the active state and the current web view to the param, which may get null after
        // onDestroyView.
        this.mWebViewParam.setActive(this.mWebView, active);
    }

    /**
     * The value set here is saved with the instance state, and after recreation the restored value
     * is the one used.
     */
    public void setPushMethod(PushMethod pushMethod) {
        this.pushMethod = pushMethod;
    }
}
