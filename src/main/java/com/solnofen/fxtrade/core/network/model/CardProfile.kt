/*
 * Holds a card's brand, masked digits, holder name and side images, and converts itself to an
 * org.json object.
 */
package com.solnofen.fxtrade.core.network.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import org.json.JSONObject

data class CardProfile(
    @JsonProperty("brand") val brand: String?,
    @JsonProperty("first_six_digits") val firstSixDigits: String,
    @JsonProperty("last_four_digits") val lastFourDigits: String,
    @JsonProperty("cardholder_name") val cardholderName: String,
    @JsonProperty("card_images") val cardImages : List<CardImage>
) {
    /**
     * Jackson with the Kotlin module writes the JsonProperty names as keys and cardImages as an
     * array. A new mapper is built on each call.
     */
    fun asJson(): JSONObject {
        val objectMapper = ObjectMapper()
        objectMapper.registerModule(KotlinModule.Builder().build())
        val jsonString = objectMapper.writeValueAsString(this)
        return JSONObject(jsonString)
    }
}
