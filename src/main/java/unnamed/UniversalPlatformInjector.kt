package unnamed

import com.solnofen.fxtrade.UniversalPlatformActivity

/**
 * Injects the platform screen; the activity component implements it.
 */
interface UniversalPlatformInjector {
    fun injectActivity(activity: UniversalPlatformActivity)
}
