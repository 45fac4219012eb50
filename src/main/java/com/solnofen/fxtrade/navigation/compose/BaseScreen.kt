package com.solnofen.fxtrade.navigation.compose

/**
 * Represents a screen in the application.
 * Models each screen as a specific type, using `data object`
 * @property route String related to the screen
 * @property title String for the screen, to be used in UI representation
 */
sealed class BaseScreen(
  val route: String,
  val title: String,
) {
  companion object {
    /**
     * Built lazily because the listed objects extend this class; an eager list could be filled
     * while one of them is still initializing, leaving a null entry.
     */
    private val allScreens by lazy {
      listOf(
        DeveloperMenuScreen,
        FeatureFlagsScreen,
      )
    }

    fun getScreens(): List<BaseScreen> = allScreens

    /**
     * Null or unmatched routes give null; the first match wins, so routes must stay unique.
     */
    fun findByRoute(route: String?): BaseScreen? {
      route ?: return null
      return getScreens().find { it.route == route }
    }
  }

  /**
   * State representing the Developer Menu screen.
   * Represents the entry/main landing screen of the application.
   */
  data object DeveloperMenuScreen : BaseScreen(
    route = "developerMenu",
    title = "Developer Menu",
  )

  /**
   * State representing the Feature Flags screen.
   */
  data object FeatureFlagsScreen : BaseScreen(
    route = "featureFlag",
    title = "Feature Flags",
  )
}
