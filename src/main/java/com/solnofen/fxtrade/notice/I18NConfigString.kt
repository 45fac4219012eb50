/*
 * Picks the translated string for a Locale by its three-letter ISO language code. German, Spanish,
 * Italian, Japanese, Portuguese and Chinese each map to their own field. Chinese is further split
 * by script. Any other language, a missing or empty translation, or a failure while reading the
 * locale falls back to `default`, which may itself be null.
 */
package com.solnofen.fxtrade.notice

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Locale
import unnamed.Logger

data class I18NConfigString(
    @JsonProperty("default") val default: String? = null,
    @JsonProperty("de") val de: String? = null, // German
    @JsonProperty("es") val es: String? = null, // Spanish
    @JsonProperty("it") val it: String? = null, // Italian
    @JsonProperty("ja") val ja: String? = null, // Japanese
    @JsonProperty("pt") val pt: String? = null, // Portuguese
    @JsonProperty("zh-Hans") val zhHans: String? = null, // Chinese (Simplified)
    @JsonProperty("zh-Hant") val zhHant: String? = null, // Chinese (Traditional)
) {
    fun getValue(locale: Locale): String? {
        try {
            return when (locale.isO3Language.lowercase(Locale.US)) {
                "deu", "ger" -> de
                "spa" -> es
                "ita" -> it
                "jpn" -> ja
                "por" -> pt
                "zho", "chi" -> {
                    // Only the script "Hant" picks Traditional; an empty script or any other
                    // script gives Simplified.
                    if (locale.script?.lowercase(Locale.US) == "hant") zhHant else zhHans
                }

                else -> default
            }.let {
                // An empty string counts as missing, so `de = ""` with `default = "Hi"` returns
                // "Hi".
                if (it.isNullOrEmpty()) {
                    default
                } else {
                    it
                }
            }
        } catch (e: Exception) {
            Logger.e(e, "Caught exception parsing locale $locale")
            return default
        }
    }
}
