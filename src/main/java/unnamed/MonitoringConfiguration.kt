package unnamed

/**
 * Crash/performance monitoring: who the signed-in user is.
 */
interface MonitoringConfiguration {
    fun setUser(userData: UserData)
    fun unsetUser()
}
