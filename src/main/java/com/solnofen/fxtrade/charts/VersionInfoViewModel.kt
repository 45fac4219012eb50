/*
 * Sends one analytics event with the chart bundle versions, 1.5 seconds after the ViewModel is
 * created. The repository's state is also exposed for display. If the repository's read has not
 * finished by then, the event carries nulls.
 */
package com.solnofen.fxtrade.charts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import unnamed.AnalyticsTracker
import unnamed.VersionEvent

class VersionInfoViewModel(
    private val chartBundleVersionRepository: ChartBundleVersionRepository,
    private val amplitudeTracker: AnalyticsTracker,
) : ViewModel() {
    val versionState: StateFlow<ChartBundleVersionSnapshot> = chartBundleVersionRepository.state
    private var versionSent = false

    init {
        viewModelScope.launch {
            // Gives the repository time to publish before the snapshot is read.
            delay(1500L)
            // Makes sure this instance sends at most one event.
            if (!versionSent) {
                versionSent = true
                val versions = chartBundleVersionRepository.state.value
                amplitudeTracker.track(
                    VersionEvent(
                        assetsContentVersion = versions.assetsVersion,
                        tradingviewContentVersion = versions.tradingviewVersion,
                    ),
                )
            }
        }
    }

    companion object
}
