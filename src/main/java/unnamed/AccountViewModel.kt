/*
 * Keeps the active account index and the session in step with which accounts the user holds.
 * refresh first copies a stored index from applicationPreferences into the config, then saves the
 * active user (and a toggled index when both account kinds exist). Only when asked does it finish
 * the session through markLoggedBefore. resolvePlatformType maps the index parity to TRADE or
 * PRACTICE, and when only one kind of account exists it moves the index onto the matching parity.
 */
package unnamed

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel

import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.config.PlatformType

class AccountViewModel(
    private val userViewModel: UserViewModel,
    private val applicationPreferences: SharedPreferences,
    private val applicationInterface: ApplicationInterface,
    application: Application,
) : AndroidViewModel(application) {

    /**
     * Restore runs before save so that the toggled index written by saveActiveAccount is based on
     * the stored index.
     */
    fun refresh(updateSession: Boolean) {
        applicationInterface.restoreActiveAccount()
        applicationInterface.saveActiveAccount()
        if (updateSession) {
            markLoggedBefore()
        }
    }

    val email: String
        get() = userViewModel.user.value?.email ?: ""

    val isLoggedIn: Boolean
        get() = userViewModel.hasDemoAccount()

    val isPracticeAllowed: Boolean
        get() = userViewModel.hasLiveAccount()

    fun ApplicationInterface.restoreActiveAccount() {
        // -1 is the default when nothing is stored, and any negative value leaves the config index
        // unchanged.
        val activeAccountIndex = applicationPreferences.getInt("ACTIVE_ACCOUNT_INDEX_KEY", -1)
        if (activeAccountIndex >= 0) {
            settings().config.setAccountIndex(activeAccountIndex)
        }
    }

    fun ApplicationInterface.saveActiveAccount() {
        if (isPracticeAllowed && isLoggedIn) {
            // (index + 1) % 2 toggles between 0 and 1: index 0 saves 1, and index 3 saves 0.
            settings().config.saveAccountIndex(email, (settings().config.accountIndex() + 1) % 2)
        }
        settings().config.saveActiveUser(email)
    }

    fun markLoggedBefore() {
        val platformType = resolvePlatformType(applicationInterface.settings().config)
        applicationInterface.updateSession(platformType, email)
        applicationInterface.applySession()
        applicationInterface.commitSession()
        applicationPreferences.putValue("LOGGED_BEFORE", true)
    }

    /**
     * With both accounts, an even index gives TRADE and an odd one gives PRACTICE. With only
     * hasLiveAccount, index 3 becomes 2 and the result is TRADE. Otherwise index 0 becomes 1 and
     * the result is PRACTICE.
     */
    fun resolvePlatformType(platformProvider: PlatformProvider): PlatformType {
        return when {
            isPracticeAllowed && isLoggedIn -> {
                if (platformProvider.accountIndex() % 2 == 0) {
                    PlatformType.TRADE
                } else {
                    PlatformType.PRACTICE
                }
            }

            isPracticeAllowed -> {
                if (platformProvider.accountIndex() % 2 != 0) {
                    platformProvider.setAccountIndex(platformProvider.accountIndex() - 1)
                }
                PlatformType.TRADE
            }

            else -> {
                if (platformProvider.accountIndex() % 2 == 0) {
                    platformProvider.setAccountIndex(platformProvider.accountIndex() + 1)
                }
                PlatformType.PRACTICE
            }
        }
    }

    companion object
}
