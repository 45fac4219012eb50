package com.solnofen.fxtrade.config

import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.FxClientError
import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile
import unnamed.ActiveStateListener
import unnamed.BooleanSetting
import unnamed.Logger
import unnamed.ProfileDocument
import unnamed.ProfilePatch
import unnamed.ProfileProperty
import unnamed.SettingsListener
import unnamed.SettingsProfile
import unnamed.SettingsStore
import unnamed.TradeFacade

internal class UserSettingsManager(private val app: MainApplication) {
    val store = SettingsStore(app)
    var profile: SettingsProfile? = null
    var pendingDocument: ProfileDocument? = null
    /**
     * Set to SHARED_PREFS by resetState and to USER_PROFILE by loadProfile, so which one is active
     * depends on where the load sequence stands.
     */
    private lateinit var hideEmptyCandlesDelegate: UserSettingsDelegate
    /**
     * Its sync runs after every fetch answer, success or error, and whenever fetchProfile finds no
     * profile.
     */
    private var fallbackDelegate: UserSettingsDelegate? = null

    val hideEmptyCandles: BooleanSetting = HideEmptyCandlesSetting()

    private val listener: SettingsListener = object : SettingsListener {}
    private val accountListener = object : ActiveStateListener {
        override fun onAccountChanged(account: FxAccount) {
            registerListeners()
        }
    }
    val refreshTask = Runnable { reloadProfile() }

    init {
        registerListeners()
        // registerListeners has just set this to SHARED_PREFS, so a sync also runs at
        // construction, separate from the ones the fetch answer triggers.
        fallbackDelegate?.sync(this)
    }

    /**
     * Sends pending changes of [profile] and [pendingDocument] as user profile updates.
     */
    fun applySharedProfileUpdates() {
        // A missing profile becomes a pair of nulls, which updateProperty treats as having no
        // patch.
        val profilePatch = profile?.pendingUpdate() ?: (null to null)
        updateProperty(profile, profilePatch.first, profilePatch.second) { profile = it }

        val pendingPatch = pendingDocument?.pendingUpdate() ?: (null to null)
        updateProperty(pendingDocument, pendingPatch.first, pendingPatch.second) {
            pendingDocument = it
        }
    }

    /** Sends [patch] for [updatedDoc]; without a patch the property's pending changes are discarded. */
    private fun <T : ProfileProperty> updateProperty(propertyGetter: T?,
                                                     patch: ProfilePatch?,
                                                     updatedDoc: UserProfile?,
                                                     assignResult: (T?) -> Unit) {
        // A null patch discards the pending changes. A patch without a document, or with no active
        // client, sends nothing and leaves the pending changes in place.
        if (patch == null) {
            propertyGetter?.discardPendingChanges()
            return
        }
        if (updatedDoc != null) {
            val tradeApi = app.activeClient ?: return
            tradeApi.patchUserProfile(
                updatedDoc.profileName,
                patch,
                UpdateProfileCallback(
                    propertyGetter,
                    updatedDoc,
                    assignResult,
                    this
                )
            )
        }
    }

    fun refreshAll() {
        store.save()
        applySharedProfileUpdates()
    }

    private fun registerListeners() {
        // Removing the listener before adding it keeps it registered only once, however often this
        // runs.
        app.removeAccountListener(accountListener)
        app.addAccountListener(accountListener)

        resetState()
        loadProfile()
    }

    private fun resetState() {
        profile = null
        fallbackDelegate = null
        hideEmptyCandlesDelegate = UserSettingsDelegate.SHARED_PREFS
    }

    /**
     * Reads the user's settings document from the server (fetchProfile), as the manager starts
     * (after a sign-in) and on each account change; until it answers an empty one stands in. From
     * then on a setting changed is also sent to the document.
     */
    private fun loadProfile() {
        profile = SettingsProfile(UserProfile(SettingsProfile.DOCUMENT_ID, null, null, JsonNodeFactory.instance.objectNode()), null)
        hideEmptyCandlesDelegate = UserSettingsDelegate.USER_PROFILE
        fallbackDelegate = UserSettingsDelegate.SHARED_PREFS
        fetchProfile()
    }

    private fun applyProfile(profile: SettingsProfile) {
        hideEmptyCandles.value = profile.isHideEmptyCandles()
    }

    private fun reloadProfile() {
        fetchProfile()
    }

    private fun fetchProfile() {
        val current = profile
        // This case arises only after resetState, when no profile has been loaded yet.
        if (current == null) {
            fallbackDelegate?.sync(this)
            return
        }

        app.activeClient?.getUserProfile(
            current.documentId(),
            object : TradeFacade.Callback<UserProfile> {
                override fun onSuccess(response: UserProfile) {
                    fallbackDelegate?.sync(this@UserSettingsManager)
                    // The new profile keeps the version of the one it replaces. That version is
                    // read before the assignment takes effect.
                    profile = SettingsProfile(response, profile?.version())
                    profile?.let { applyProfile(it) }
                    applySharedProfileUpdates()
                }

                override fun onError(error: Exception) {
                    fallbackDelegate?.sync(this@UserSettingsManager)
                }
            })
    }

    private class UpdateProfileCallback<T : ProfileProperty>(val propertyGetter: T?,
                                                             val updatedDoc: UserProfile,
                                                             val assignResult: (T?) -> Unit,
                                                             val manager: UserSettingsManager) : TradeFacade.Callback<String> {
        override fun onSuccess(response: String?) {
            if (response != null) {
                val result = propertyGetter?.applyResponse(response, updatedDoc)
                // The property that the server reply produces replaces the one the manager holds,
                // through assignResult.
                assignResult(result as T?)
            }
        }

        override fun onError(error: Exception) {
            // On a conflict status the pending changes are kept and the profile is fetched again.
            // The success path of that fetch calls applySharedProfileUpdates again.
            if (error is FxClientError && error.getVolleyError()?.networkResponse?.statusCode == FxClientError.ErrorCode.CONFLICT.code) {
                Logger.d("UpdateUserProfiles failed on a conflict for ${updatedDoc.profileName}: " +
                        " retrying")
                manager.reloadProfile()
                return
            }
            propertyGetter?.discardPendingChanges()
            Logger.e(error, "updateUserProfiles failed")
        }
    }

    internal inner class HideEmptyCandlesSetting : BooleanSetting() {
        /**
         * Reads through whichever delegate is current, and a null from it counts as true.
         */
        override var value: Boolean
            get() = hideEmptyCandlesDelegate.getHideEmptyCandles(this@UserSettingsManager) ?: true

            set(value) {
                // An unchanged value returns early, so nothing is saved, notified or sent.
                if (currentValue == value) {
                    return
                }
                hideEmptyCandlesDelegate.setHideEmptyCandles(this@UserSettingsManager, value)
                currentValue = value
                // The chart and the settings screen observe the setting.
                notifyValue(value)
                // Each real change saves the local store and sends any pending profile patches.
                refreshAll()
            }
    }
}
