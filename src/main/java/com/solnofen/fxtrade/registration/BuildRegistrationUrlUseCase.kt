/*
 * Builds a registration URL by appending tracking query parameters to a base address. The
 * parameters are gathered asynchronously once the Firebase app instance ID task completes, so the
 * finished Uri is delivered through a callback rather than returned.
 */
package com.solnofen.fxtrade.registration

import android.net.Uri
import com.adjust.sdk.Adjust
import com.google.firebase.analytics.FirebaseAnalytics

class BuildRegistrationUrlUseCase(private val firebaseAnalytics: FirebaseAnalytics) {

    // Parameters get an "ext-" prefix when the request goes through the login prompt
    private fun String.prefixParameterName(isLogin: Boolean) = if (isLogin) "ext-$this" else this

    /**
     * The callback fires whether the ID task succeeds or fails. Null values are filtered out, so a
     * failed task drops app_instance_id, and prompt appears only with the prefix flag. For
     * example, with the flag set the map holds returnbutton=true, prompt=login, ext-is_mobile=1
     * and so on.
     */
    fun collectParameters(onReturnParameters: (Map<String, String>) -> Unit, needsRedirectionPrefix: Boolean = false) {
        firebaseAnalytics.appInstanceId.addOnCompleteListener { task ->
            onReturnParameters(mapOf(
                    "returnbutton" to "true",
                    "prompt" to if (needsRedirectionPrefix) "login" else null,
                    "adid".prefixParameterName(needsRedirectionPrefix) to Adjust.getAdid(),
                    "is_mobile".prefixParameterName(needsRedirectionPrefix) to "1",
                    "gpsid".prefixParameterName(needsRedirectionPrefix) to "com.solnofen.fxtrade",
                    "app_instance_id".prefixParameterName(needsRedirectionPrefix) to (if (task.isSuccessful) task.result else null),
                    "tracker_token".prefixParameterName(needsRedirectionPrefix) to Adjust.getAttribution()?.trackerToken
            ).filterValues { it != null } as Map<String, String>)
        }
    }

    operator fun invoke(url: String? = null, onUriReady: (Uri) -> Unit) {
        // The builder is mutated later inside the callback, after the listener runs.
        val builder = Uri.parse(url ?: "https://hub.example/apply/select").buildUpon()

        // No prefix flag is passed here, so keys stay unprefixed and no prompt is added.
        collectParameters({ parameters ->
            parameters.forEach { (key, value) ->
                builder.appendQueryParameter(key, value)
            }
            onUriReady.invoke(builder.build())
        })
    }
}
