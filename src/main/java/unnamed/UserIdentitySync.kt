package unnamed

import com.solnofen.fxtrade.UniversalPlatformActivity

/**
 * Identifies the signed-in user to the analytics tracker when the platform screen resumes.
 */
class UserIdentitySync(private val activity: UniversalPlatformActivity) {
    fun sync() {
        val user = activity.userViewModel.getUser()?.toUserData() ?: return
        BaseApplication.instance.applicationComponent.analyticsTracker().setUserId(user)
    }
}
