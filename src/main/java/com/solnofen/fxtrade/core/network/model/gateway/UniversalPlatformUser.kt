package com.solnofen.fxtrade.core.network.model.gateway

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * accounts uses the lenient list parser, so a bad account entry does not fail the whole user.
 */
data class UniversalPlatformUser(

  @JsonProperty("id")
  val id: String,
  @JsonProperty("email")
  val email: String,
  @JsonProperty("name")
  val name: String,
  @JsonProperty("division")
  val division: Division,
  @JsonProperty("accounts")
  @JsonDeserialize(using = UniversalPlatformAccountListDeserializer::class)
  val accounts: List<UniversalPlatformAccount>
) {
  /**
   * Written and read as its integer code. An unknown code, such as 99, reads as NONE (-1) instead
   * of failing.
   */
  enum class Division(@JsonValue var value: Int) {
    NONE(-1),
    OC(1),
    CANADA(2),
    OAP(3),
    OEL(4),
    TEST(5),
    ECP(6),
    OAP_CFD(7),
    OCI(8),
    OJ_NON_CORPORATE(9),
    OJ_CORPORATE(10),
    OAU(11),
    OEM(12),
    OGM(13),
    OT(14);

    companion object {
      @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
      @JvmStatic
      fun fromInt(value: Int) =
        entries.find { it.value == value } ?: NONE
    }
  }
}
