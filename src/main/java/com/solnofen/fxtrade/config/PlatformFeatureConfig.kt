package com.solnofen.fxtrade.config

import java.io.Serializable

/**
 * Platform-based feature configuration for remote config.
 *
 * - [enabledPlatforms]: platforms for which the feature is enabled.
 * - [enabledUsers]: users for which the feature is enabled.
 * - [enabledDivisions]: divisions for which the feature is enabled.
 * - [phase]: rollout phase.
 */
data class PlatformFeatureConfig(
    val enabledPlatforms: List<PlatformType>,
    val enabledUsers: List<String>,
    val enabledDivisions: List<String>,
    val phase: Int,
) : Serializable
