/*
 * Loads update information from the remote config string under "updateInfo". It logs the raw
 * value, then parses it as JSON into UpdateInfo, falling back to a default when parsing fails.
 */
package unnamed

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

class RemoteUpdateInfoSource(
    private val remoteConfigApi: RemoteConfigProvider,
    private val objectMapper: ObjectMapper
) : UpdateDataSource {

    override fun getUpdateInfo(): UpdateInfo {
            val optionalUpdateConfig = remoteConfigApi.getString("updateInfo")
            logOptionalUpdate(optionalUpdateConfig)
            return try {
                val optionalUpdateInfo =
                    objectMapper.readValue(optionalUpdateConfig, UpdateInfo::class.java)!!
                optionalUpdateInfo
            } catch (jsonProcessingException: JsonProcessingException) {
                // Reached only on a JsonProcessingException; the raw value was logged before
                // parsing, so malformed config still appears in the log.
                UpdateInfo.Companion.createDefault()
            }
        }

    private fun logOptionalUpdate(optionalUpdateConfig: String) {
        Logger.log(("Optional update version: $optionalUpdateConfig"))
    }
}
