/*
 * Builds a language tag for the device's primary locale: usually just the language code, but
 * language-country for the locales listed below. Nothing is cached, so each call to
 * getLocaleForUniversalPlatform reads the current configuration from the Context.
 */
package com.solnofen.fxtrade.core.model

import android.content.Context
import android.os.Build
import java.util.Locale

class DeviceLocale(private val context: Context) {

    companion object {
        private val MALAYSIA_MALAYAN = Locale("ms", "MY")

        private val LANGUAGES_WITH_COUNTRIES = listOf(
            Locale.TRADITIONAL_CHINESE,
            Locale.SIMPLIFIED_CHINESE,
            Locale.CANADA_FRENCH,
            MALAYSIA_MALAYAN
        )
    }

    /**
     * Matches on both language and country, so zh-HK or fr-FR fall through to the bare language,
     * e.g. "fr".
     */
    private fun Locale.isLocaleThatShouldIncludeCountry(supportedLocale: Locale): Boolean =
        this.language == supportedLocale.language && this.country == supportedLocale.country

    /**
     * Returns the device's two letter language code (e.g. "en"). For the locales listed in
     * [LANGUAGES_WITH_COUNTRIES] the country is appended as well (e.g. "zh-TW").
     */
    fun getLocaleForUniversalPlatform(): String {
        // API 24 and later keep a list of locales, and its first entry is the user's top
        // preference.
        val myLocale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        }

        LANGUAGES_WITH_COUNTRIES.forEach { locale: Locale ->
            if(myLocale.isLocaleThatShouldIncludeCountry(locale)) {
                return "${myLocale.language}-${myLocale.country}"
            }
        }

        return myLocale.language
    }
}
