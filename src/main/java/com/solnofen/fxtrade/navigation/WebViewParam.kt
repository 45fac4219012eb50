package com.solnofen.fxtrade.navigation

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import com.solnofen.fxtrade.MainApplication

/**
 * The in-app web pages: where each lives on the broker's website, the tab it belongs to and what
 * its web view needs. CommonWebViewFragment finds the page by the "name" argument.
 */
enum class WebViewParam(
    val path: String,
    val title: String,
    val sourceTab: String,
    val isJavaScriptEnabled: Boolean,
    val isDomStorageEnabled: Boolean
) {
    HELP_AND_SUPPORT("/help", "Help & Support", "More", true, true),
    TECH_ANALYSIS("/technical-analysis", "Technical Analysis", "More", true, true);

    /**
     * The page's URL on the broker's website (the current platform's web hub, as the More menu's
     * website), with the user's account ids when there are any.
     */
    fun buildUrl(activity: Activity, accountIds: String?): String {
        val base = MainApplication.instance.components.platforms.currentPlatform.hubUrl
        return if (accountIds.isNullOrEmpty()) base + path else "$base$path?accounts=$accountIds"
    }

    fun toBundle(): Bundle = Bundle().apply { putString(PARAM_NAME, name) }

    /**
     * A page that stops being the visible one pauses its web view; it resumes when shown again.
     */
    fun setActive(webView: WebView?, active: Boolean) {
        if (active) webView?.onResume() else webView?.onPause()
    }

    companion object {
        const val PARAM_NAME = "name"

        @JvmStatic
        fun fromName(name: String?): WebViewParam = valueOf(name!!)
    }
}
