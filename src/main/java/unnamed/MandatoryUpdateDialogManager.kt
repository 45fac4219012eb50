/*
 * Decides whether a mandatory update prompt applies to an activity and shows it through the
 * presenter, recording in shared preferences which version was prompted. shouldShowUpdate rejects
 * a matching disable deep link, a required update below MinimumVersion(), and activities that are
 * not UpdateActivity. update shows the update dialog on the first prompt and a close-app dialog
 * afterwards.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences

class MandatoryUpdateDialogManager(
    private val appSharedPrefs: SharedPreferences,
    private val dataSource: MandatoryUpdateDataSource,
    private val presenter: MandatoryUpdatePresenter
) : UpdateUseCase<MandatoryUpdate>
    {

        /**
         * The deep-link check runs first and clears the intent data when it matches, so only the
         * first call for that intent is suppressed.
         */
        override fun shouldShowUpdate(activity: Activity): Boolean =
            !isDisabledByDeepLink(activity) && dataSource.requiredUpdate() >= MinimumVersion() && activity is UpdateActivity

        override fun clear() {}

        override fun update(activity: Activity, continuation: () -> Unit) {
            // The stored version defaults to 0, so the first call shows the update dialog and
            // stores the required version; later calls show the close-app dialog once that stored
            // number reaches MinimumVersion().versionCode().
            if (wasDialogShown()) {
                Logger.debug("Dialog was shown before")
                presenter.showCloseAppDialog(activity)
            } else {
                Logger.debug("Dialog wasn't shown before")
                presenter.showUpdateDialog(activity, continuation)
                saveShownVersion(dataSource.requiredUpdate())
            }
        }

        private fun clearDeepLink(activity: Activity) {
            activity.intent.data = null
        }

        private fun isDisabledByDeepLink(activity: Activity): Boolean {
            val uri = activity.intent.data
            val isActionView = activity.intent.action == Intent.ACTION_VIEW
            return when {
                // Only an ACTION_VIEW intent with this scheme, host and exact path disables the
                // prompt.
                isActionView && uri != null && uri.scheme == "fxtrade" && uri.host == "www.tradingapp.example" ->
                    when (uri.path) {
                        "/settings/update/disable" -> {
                            Logger.info("Disabled by deeplink")
                            clearDeepLink(activity)
                            true
                        }
                        else -> false
                    }
                else -> false
            }
        }

        private fun saveShownVersion(update: MandatoryUpdate) {
            Logger.info("Mandatory Update shown for version ${update.versionCode()}")
            appSharedPrefs.edit().putInt(
                MANDATORY_UPDATE_SHOWN_VERSION_PREF, update.versionCode()
            ).apply()
        }

        private fun wasDialogShown(): Boolean =
            appSharedPrefs.getInt(
                MANDATORY_UPDATE_SHOWN_VERSION_PREF, 0
            ) >= MinimumVersion().versionCode()

        companion object {
            private const val MANDATORY_UPDATE_SHOWN_VERSION_PREF = "mandatory_update_dialog_shown"
        }
    }
