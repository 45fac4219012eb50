package unnamed

/**
 * The required update, from the remote config key "mandatoryUpdateVersion" (a version code; none,
 * 0, when the key is unset or not a number).
 */
class MandatoryUpdateDataSource(private val remoteConfig: RemoteConfigProvider) {
    fun requiredUpdate(): MandatoryUpdate =
        MandatoryUpdate(remoteConfig.getString("mandatoryUpdateVersion").trim().toIntOrNull() ?: 0)
}
