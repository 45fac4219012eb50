package unnamed

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The optional update on offer (remote config key "updateInfo"): its version code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class UpdateInfo(@JsonProperty("version") val versionCode: Int = 0) : Comparable<MinimumVersion> {
    fun version(): Int = versionCode

    override fun compareTo(other: MinimumVersion): Int = versionCode.compareTo(other.versionCode())

    companion object {
        /** No update on offer. */
        fun createDefault(): UpdateInfo = UpdateInfo(0)
    }
}
