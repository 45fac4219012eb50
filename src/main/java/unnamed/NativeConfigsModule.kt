/*
 * Builds the payload of the SET_NATIVE_CONFIGS bridge message. buildConfigMap takes the base map
 * from createPayload, marks it as native and nests a map of build constants, device properties,
 * detected country, the first non-loopback IP, locale and boolean feature flags. Both lookup
 * helpers catch exceptions and return an empty string, so a failing lookup does not abort the
 * payload.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.solnofen.fxtrade.core.model.DeviceLocale

import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

/**
 * Sends native app configurations to JavaScript:
 *   - isNativeApp, nativeConfigs.*
 *   - buildVersion, bundleVersion, mobileAppVersion, AndroidVersion, os, deviceType
 *   - country (from SIM or network ISO)
 *   - ipAddress (device local IP)
 *   - language, remoteConfigs
 */
class NativeConfigsModule(
    private val context: Context,
    private val featureFlagManager: FeatureFlagManager
) : BridgeMessage("SET_NATIVE_CONFIGS") {

  override fun buildConfigMap(): WritableMap {
    val config = createPayload()
    config.putBoolean("isNativeApp", true)
    config.putMap("nativeConfigs", buildNativeConfigs())
    return config
  }

  private fun buildNativeConfigs(): WritableMap {
    val configs = Arguments.createMap()

    // Version values are fixed literals in this code, not read from the installed package.
    configs.putString("buildVersion", "5.6.23208")
    configs.putString("bundleVersion", "7.71.0")
    configs.putString("deviceType", Build.DEVICE)
    configs.putInt("mobileAppVersion", 64123208)
    configs.putInt("AndroidVersion", Build.VERSION.SDK_INT)
    configs.putString("os", System.getProperty("os.version"))

    configs.putString("country", detectCountryCode())
    configs.putString("ipAddress", getLocalIpAddress())
    configs.putString("language", DeviceLocale(context).getLocaleForUniversalPlatform())

    configs.putMap("remoteConfigs", getFeatureFlagsMap())

    return configs
  }

  private fun getFeatureFlagsMap(): WritableMap {
    val featureFlags = Arguments.createMap()
    // Each flag becomes a boolean entry under its own key in a fresh map.
    featureFlagManager.getFlags().forEach { (key, value) ->
      featureFlags.putBoolean(key, value)
    }
    return featureFlags
  }

  /**
   * Detects country code using multiple fallback methods:
   * 1. SIM card ISO code
   * 2. Network operator ISO (fallback)
   */
  fun detectCountryCode(): String {
    // Returns the first two-letter ISO code found, lowercased with Locale.ROOT so the result does
    // not vary with the device locale. An empty string means no code was found or the lookup
    // threw, for example when the service cast fails.
    return try {
      val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

      // Try SIM country first
      tm.simCountryIso
          ?.takeIf { it.length == 2 }
          ?.lowercase(Locale.ROOT)
          ?.let { return it }

      // Fallback to network operator for non-CDMA devices
      val phoneType = tm.phoneType
      // CDMA phones skip the network ISO and so depend on the SIM value alone.
      if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
        tm.networkCountryIso
            ?.takeIf { it.length == 2 }
            ?.lowercase(Locale.ROOT)
            ?.let { return it }
      }

      ""
    } catch (_: Exception) {
      ""
    }
  }

  private fun getLocalIpAddress(): String {
    return try {
      // Interfaces and addresses are scanned in enumeration order and the first non-loopback
      // address wins. That address may be IPv6 or link-local because no family filter is applied.
      val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
      for (networkInterface in interfaces) {
        val addresses = Collections.list(networkInterface.inetAddresses)
        for (address in addresses) {
          if (!address.isLoopbackAddress) {
            return address.hostAddress ?: ""
          }
        }
      }
      ""
    } catch (_: Exception) {
      ""
    }
  }
}
