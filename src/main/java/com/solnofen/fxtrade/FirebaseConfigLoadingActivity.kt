/*
 * Keeps a React Native "Splash" fragment on screen in "Loading" mode while the remote config is
 * fetched, then closes itself. onCreate applies the theme, inflates the layout, adds the fragment,
 * stores it in currentFragment and starts the fetch. The fetch runs through a
 * RemoteConfigFetchWithRetry, and every attempt's result and every callback is moved onto the main
 * thread. Success stores the build number and fetch time and tracks a REMOTE event. Failure after
 * retries tracks DEFAULT or CACHE and shows a toast. onReady leads to removeFragmentAndFinish,
 * which always calls finish.
 */
package com.solnofen.fxtrade

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.solnofen.analytics.actions.RemoteConfigFetchEvent
import com.solnofen.fxtrade.config.RemoteConfigFetchWithRetry
import com.solnofen.fxtrade.lib.BackPressedInterface
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import unnamed.AnalyticsTracker
import unnamed.BuildInfo
import unnamed.FeatureFlagManager
import unnamed.PreferenceStore
import unnamed.Preferences
import unnamed.RemoteConfigFetcher
import unnamed.ThemeChecker

@AndroidEntryPoint
class FirebaseConfigLoadingActivity : Hilt_FirebaseConfigLoadingActivity(), BackPressedInterface {
    // On tablets its React fragment records itself here (the tablet host's back entries); the fetch screen routes no back.
    override fun addBackEntry(tag: String) {}
    override fun removeBackEntry(tag: String) {}

    @Inject
    lateinit var featureFlagManager: FeatureFlagManager

    @Inject
    lateinit var amplitudeTracker: AnalyticsTracker

    // Hold reference to current React Native fragment
    private var currentFragment: Fragment = Fragment()

    /**
     * Created per activity instance, so a recreated activity starts a fresh retry sequence.
     */
    private val remoteConfigFetcher = RemoteConfigFetchWithRetry(3)

    /**
     * Fragment transactions committed after onSaveInstanceState throw IllegalStateException, so
     * the pop and remove are skipped in that state, while finish() still runs either way.
     */
    private fun removeFragmentAndFinish() {
        if (!supportFragmentManager.isStateSaved) {
            supportFragmentManager.popBackStackImmediate()
            supportFragmentManager
                .beginTransaction()
                .remove(currentFragment) // remove React Native Fragment
                .commit()
        }
        finish()
    }

    private fun finishAfterTimeout() {
        finishOnUiThread()
    }

    /**
     * runOnUiThread runs the block at once on the main thread and posts it otherwise, so onReady
     * can be called from any thread.
     */
    private fun finishOnUiThread() {
        runOnUiThread {
            removeFragmentAndFinish()
        }
    }

    private fun fetchFirebaseRemoteConfig() {
        // Adapts the feature flag manager to the retry helper: when it is not a
        // RemoteConfigFetcher, the attempt reports false, the same as an unsuccessful fetch.
        val fetch: ((Boolean) -> Unit) -> Unit = { callback ->
            val fetcher = featureFlagManager as? RemoteConfigFetcher
            if (fetcher != null) {
                fetcher.fetch { success ->
                    runOnUiThread {
                        callback(success)
                    }
                }
            } else {
                runOnUiThread { callback(false) }
            }
        }

        // Bound to the main looper, so actions scheduled through postDelayed run on the main
        // thread.
        val handler = android.os.Handler(android.os.Looper.getMainLooper())
        val logRemoteFetch: () -> Unit = {
            runOnUiThread {
                // The fetched config is current for this build from now on (the sign-in screen reads both).
                Preferences.put("FRCLastFetchBuildNumber", BuildInfo.getBuildNumber())
                Preferences.put("FRCLastFetchedAt", System.currentTimeMillis().toString())
                amplitudeTracker.track(
                    RemoteConfigFetchEvent(RemoteConfigFetchEvent.Source.REMOTE)
                )
            }
        }
        val logDefaultOrCacheFetch: () -> Unit = {
            runOnUiThread {
                val preferences = PreferenceStore.preferences()
                val lastFetchedAt = preferences.getString("FRCLastFetchedAt", "") as String
                // With no stored FRCLastFetchedAt (the default "") the source is DEFAULT, and with
                // any stored value it is CACHE.
                val source = if (lastFetchedAt.isEmpty()) {
                    RemoteConfigFetchEvent.Source.DEFAULT
                } else {
                    RemoteConfigFetchEvent.Source.CACHE
                }
                amplitudeTracker.track(RemoteConfigFetchEvent(source))
                android.widget.Toast.makeText(
                    this,
                    getString(com.solnofen.fxtrade.core.model.R.string.remote_config_fetch_failed),
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
        }
        val postDelayed: (delayMs: Long, action: () -> Unit) -> Unit = { delayMs, action ->
            handler.postDelayed({ action() }, delayMs)
        }

        // The fetcher was built with 3 tries, 2000 ms apart; onReady always ends by finishing this
        // activity.
        remoteConfigFetcher.start(
            fetch = fetch,
            onSuccess = logRemoteFetch,
            onFailureAfterRetries = logDefaultOrCacheFetch,
            onReady = { finishAfterTimeout() },
            scheduleAfterDelay = postDelayed,
            delayBetweenRetriesMs = 2000L
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before setContentView so the layout is inflated with it.
        if (ThemeChecker.isDark(this))
            setTheme(R.style.Manager_Theme_Fxtrade)
        else
            setTheme(R.style.Manager_Theme_Engine2)
        setContentView(R.layout.activity_loading_firebase_config)
        val bundle = Bundle()
        bundle.putString("mode", "Loading")

        val fragment = ReactFragment
            .Builder("Splash")
            .setLaunchOptions(bundle)
            .build()

        supportFragmentManager
            .beginTransaction()
            .add(R.id.container, fragment)
            .commit()
        // Replaces the placeholder Fragment(), so removeFragmentAndFinish removes the fragment
        // that was actually added.
        currentFragment = fragment
        // Started right after the transaction is queued, and commit() is asynchronous, so the
        // fragment may not be attached yet when the fetch begins.
        fetchFirebaseRemoteConfig()
    }
}
