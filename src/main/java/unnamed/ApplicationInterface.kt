package unnamed

import com.solnofen.fxtrade.config.PlatformType

/**
 * The application's session as the account view model updates it after a sign-in
 * (MainApplication implements it).
 */
interface ApplicationInterface {
    fun settings(): LoginApp

    fun updateSession(platformType: PlatformType, email: String)

    fun applySession()

    fun commitSession()
}
