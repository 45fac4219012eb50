/*
 * Hosts the app's Compose navigation graph and reports each destination's title to the caller. A
 * listener on the nav controller looks up the destination route through BaseScreen.findByRoute and
 * passes that screen's title to onTitleChange. The NavHost starts at the developer menu route.
 */
package com.solnofen.fxtrade.navigation.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.solnofen.fxtrade.ui.screens.DeveloperMenuScreen
import com.solnofen.fxtrade.ui.screens.FeatureFlagsScreen

@Composable
fun Navigation(
  modifier: Modifier = Modifier,
  navController: NavHostController = rememberNavController(),
  onTitleChange: (String) -> Unit
) {
  // Keyed on navController, so a new controller re-registers the listener, and onDispose removes
  // it so a dropped controller stops calling onTitleChange.
  DisposableEffect(navController) {
    val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
      val currentScreen = BaseScreen.findByRoute(destination.route)
      // A null or unlisted route falls back to "Developer Menu".
      val title = currentScreen?.title ?: BaseScreen.DeveloperMenuScreen.title
      onTitleChange(title)
    }

    navController.addOnDestinationChangedListener(listener)
    onDispose {
      navController.removeOnDestinationChangedListener(listener)
    }
  }

  NavHost(
    navController = navController,
    startDestination = BaseScreen.DeveloperMenuScreen.route,
    modifier = modifier
  ) {
    composable(route = BaseScreen.DeveloperMenuScreen.route) {
      // This screen gets only a navigate-by-route lambda, while the feature flags screen receives
      // the whole controller.
      DeveloperMenuScreen(navController = { navController.navigate(it) })
    }
    composable(route = BaseScreen.FeatureFlagsScreen.route) {
      FeatureFlagsScreen(navController = navController)
    }
  }
}
