/*
 * Reads two chart bundle version strings from the app's assets and publishes them as a StateFlow.
 * Reading starts on a background scope at construction. Until it finishes, the state holds the
 * empty snapshot with both values null. Each file is read on its own, so one failing does not
 * affect the other.
 */
package com.solnofen.fxtrade.charts

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.EntityDecoder

class ChartBundleVersionRepository(
    private val context: Context,
) {
    /**
     * SupervisorJob keeps a failure in one launched job from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val mutableState = MutableStateFlow(ChartBundleVersionSnapshot.createEmpty())
    val state: StateFlow<ChartBundleVersionSnapshot> = mutableState.asStateFlow()

    init {
        scope.launch {
            val (assetsVersion, tradingviewVersion) = readBundleVersions()
            // Written once, after both reads end; there is no later update.
            mutableState.value =
                ChartBundleVersionSnapshot(
                    assetsVersion = assetsVersion,
                    tradingviewVersion = tradingviewVersion,
                )
        }
    }

    private suspend fun readBundleVersions(): Pair<String?, String?> =
        withContext(Dispatchers.IO) {
            val assetVersionFilePath = "charts.bundle/version.json"
            val assetsVersion =
                try {
                    context.assets.open(assetVersionFilePath).use { input ->
                        val json = input.bufferedReader().readText()
                        // A missing key gives an empty string, which the next line turns into
                        // null.
                        val version = JSONObject(json).optString("version")
                        version.ifBlank { null }
                    }
                } catch (_: Exception) {
                    // Any failure, such as a missing file or bad JSON, gives null for this value.
                    null
                }
            val tradingviewPackagePath = "charts.bundle/charting_library/package.json"
            val tradingviewPackageVersion =
                try {
                    context.assets.open(tradingviewPackagePath).use { input ->
                        val json = input.bufferedReader().readText()
                        val rawDescription = JSONObject(json).optString("description")
                        // The package description is entity-decoded and trimmed; only whitespace
                        // left gives null.
                        val packageVersion = EntityDecoder.instance().decode(rawDescription, "").trim()
                        packageVersion.ifBlank { null }
                    }
                } catch (_: Exception) {
                    null
                }
            assetsVersion to tradingviewPackageVersion
        }
}
