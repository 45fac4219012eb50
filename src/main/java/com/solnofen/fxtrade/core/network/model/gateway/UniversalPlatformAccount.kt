package com.solnofen.fxtrade.core.network.model.gateway

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue

data class UniversalPlatformAccount(
    @JsonProperty("id")
    val id: String,
    @JsonProperty("server")
    val accountType: Type,
    @JsonProperty("fund")
    val fund: Fund = Fund.DEMO,
    @JsonProperty("currency")
    val currency: String = "USD",
    @JsonProperty("displayName")
    val displayName: String = "",
    @JsonProperty("marginRate")
    val marginRate: Float = 0.0f,
    @JsonProperty("tags")
    val tags: List<String> = emptyList(),
    @JsonProperty("experience")
    val experience: Experience = Experience.SPOT,
    @JsonProperty("disabled")
    val disabled: Boolean = false,
    @JsonProperty("isGSLOAllowed")
    val isGSLOAllowed: Boolean = false,
    @JsonProperty("division")
    val division: UniversalPlatformUser.Division = UniversalPlatformUser.Division.NONE
) {
    /**
     * Written and matched by the server string, not the enum name: MT5 appears in JSON as "solnofen".
     * Matching ignores case, so "SOLNOFEN-DEMO" reads as MT5_DEMO.
     */
    enum class Type(@JsonValue val value: String) {
        MT5("solnofen"),
        MT5_DEMO("solnofen-demo"),
        TMS("otms"),
        TMS_DEMO("otms-demo"),
        OJ("oj"),
        OJ_DEMO("oj-demo"),
        V20("v20"),
        V20_DEMO("v20-demo");

        companion object {
            // Unknown server values map to null
            @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
            @JvmStatic
            fun fromString(value: String) =
                entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
        }
    }

    /**
     * An unrecognized fund string falls back to DEMO instead of failing, so an unknown value is
     * never read as LIVE. Case is ignored, so "live" reads as LIVE.
     */
    enum class Fund(@JsonValue var value: String) {
        LIVE("LIVE"),
        DEMO("DEMO");

        companion object {
            @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
            @JvmStatic
            fun fromString(value: String) =
                entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: DEMO
        }
    }

    /**
     * An unrecognized experience string falls back to SPOT, the same as the field's default.
     */
    enum class Experience(@JsonValue var value: String) {
        MARGIN("MARGIN"),
        SPOT("SPOT");

        companion object {
            @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
            @JvmStatic
            fun fromString(value: String) =
                entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: SPOT
        }
    }
}
