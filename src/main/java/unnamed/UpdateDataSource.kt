package unnamed

/**
 * Where the optional update on offer is read from.
 */
interface UpdateDataSource {
    fun getUpdateInfo(): UpdateInfo
}
