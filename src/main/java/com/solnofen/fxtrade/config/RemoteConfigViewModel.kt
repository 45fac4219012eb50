package com.solnofen.fxtrade.config

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solnofen.fxtrade.MainApplication
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import unnamed.FeatureFlagItem
import unnamed.Logger
import unnamed.NativeConfigsModule
import unnamed.FeatureConfigRepository
import unnamed.RemoteFeatureConfigRepository

class RemoteConfigViewModel(val remoteConfigManager: FeatureConfigRepository) : ViewModel() {

    private val _features = MutableStateFlow<List<FeatureFlagItem>>(emptyList())
    val features = _features.asStateFlow()

    /** True when local overrides exist. */
    private val _hasOverrides = MutableStateFlow(false)
    val hasOverrides = _hasOverrides.asStateFlow()

    /** Incremented on each load and passed to every loaded item. */
    private var loadGeneration: Int = 0

    /**
     * This is null when the manager is not a RemoteFeatureConfigRepository. loadData then does
     * nothing, and overrides are neither stored nor cleared.
     */
    private val manager = remoteConfigManager as? RemoteFeatureConfigRepository

    init {
        // Initial check for existing overrides
        refreshHasOverrides()
        loadData()
    }

    private fun refreshHasOverrides() {
        val newHasOverridesValue = manager?.hasOverrides() ?: false
        if (_hasOverrides.value != newHasOverridesValue) {
            Logger.d("ViewModel: Updating hasOverrides state to $newHasOverridesValue based on manager map status.")
            _hasOverrides.value = newHasOverridesValue
        }
    }

    /**
     * Returns whether [key] is enabled according to [remoteConfigManager].
     */
    fun isFeatureEnabled(key: String): Boolean = remoteConfigManager.isFeatureEnabled(key)

    private fun loadData() {
        val currentManager = manager ?: return
        // Each call starts a new coroutine, so loads can overlap. Whichever finishes last sets
        // features.
        viewModelScope.launch {
            Logger.d("Loading data...")
            // Load local overrides
            currentManager.loadOverrides()
            // Runs after loadOverrides so the flag reflects the overrides just loaded, not the
            // earlier guess.
            refreshHasOverrides()

            // Fetch and activate remote config
            currentManager.fetchAndActivateSuspend()

            // Build the list from all feature flag keys, sorted
            val allKeys = currentManager.listAllKeys().sorted()
            // The counter is bumped after the fetch, so every item in one list carries the same
            // generation and each later load carries a higher one.
            loadGeneration++
            val allFeatures = allKeys.map { key ->
                FeatureFlagItem(
                    key,
                    currentManager.getFeatureConfig(key),
                    loadGeneration
                )
            }
            _features.value = allFeatures
            Logger.d("[FeatureFlags] loadData done itemCount=${_features.value.size} hasOverrides=${currentManager.hasOverrides()} loadGeneration=$loadGeneration")
            // Runs only after features has been published. A push failure is only logged, so the
            // list stays updated.
            pushNativeConfigs()
        }
    }

    fun updateFeature(feature: String, config: PlatformFeatureConfig) {
        // Save the override in the manager
        manager?.setOverride(feature, config)

        // Update the hasOverrides state flow since an override was just added/modified
        if (manager != null && !_hasOverrides.value) {
            // This is set before the reload. loadData later replaces it with the manager's actual
            // state.
            _hasOverrides.value = true
        }

        // Reload data
        loadData()
    }

    /**
     * Pushes the current remote config as SET_NATIVE_CONFIGS; failures are only logged.
     */
    private fun pushNativeConfigs() {
        try {
            val app = MainApplication.instance
            NativeConfigsModule(app, remoteConfigManager).push()
        } catch (e: Exception) {
            Logger.w(e, "Failed to push SET_NATIVE_CONFIGS after remote config reload")
        }
    }

    fun resetOverrides() {
        manager?.clearOverrides()
        _hasOverrides.value = false
        loadData()
    }
}
