/*
 * Builds the developer menu screen: a Scaffold with a header showing a title and a back button,
 * above a Navigation graph driven by the given NavHostController. The title is local state that
 * Navigation replaces through onTitleChange, so the header shows whatever title Navigation last
 * reported. A back click pops the Compose back stack while a previous entry exists, and otherwise
 * passes the press to the host activity's onBackPressed.
 */
package com.solnofen.fxtrade.ui.fragments.moreFragments

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavHostController
import com.solnofen.fxtrade.R
import com.solnofen.fxtrade.navigation.compose.Navigation
import com.solnofen.fxtrade.ui.components.KiwiHeader
import com.solnofen.fxtrade.ui.screens.findFragmentActivity

/**
 * The default controller is created and remembered here, so callers that pass none get one tied to
 * this composition.
 */
@Composable
fun DeveloperMenuScreen(
    navController: NavHostController = rememberNavController()
) {
    // Starts as "Developer Menu" and changes only through onTitleChange; remembered, so it
    // survives recomposition.
    var currentTitle by remember { mutableStateOf("Developer Menu") }

    // Used only when the Compose stack has no previous entry.
    val activity = LocalContext.current.findFragmentActivity()

    // Re-evaluated whenever the current back stack entry changes, i.e. on each navigation
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    // Keyed on the current entry so the value is rebuilt after each navigation, because
    // previousBackStackEntry is read straight from the controller rather than from observable
    // state.
    val canNavigateBackInCompose by remember(currentBackStackEntry) {
        derivedStateOf {
            // For example, true after moving from the start destination to one child, false back
            // at the start.
            navController.previousBackStackEntry != null
        }
    }

    // Content insets are zeroed, so innerPadding holds only the header's height and the header
    // itself pads for the top status bar.
    Scaffold(
        topBar = {
            KiwiHeader(
                title = currentTitle,
                onBackClick = {
                    if (canNavigateBackInCompose) {
                        // Pops one destination; the resulting back stack change recomputes
                        // canNavigateBackInCompose.
                        navController.navigateUp()
                    } else {
                        // At the start destination there is nothing to pop in Compose, so the
                        // activity handles the back press.
                        activity.onBackPressed()
                    }
                },
                modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars.only(WindowInsetsSides.Top)),
                backContentDescription = stringResource(R.string.accessibility_button_back)
            )
        },
        contentWindowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp),
        content = { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The title callback updates the header title.
                Navigation(
                    modifier = Modifier.fillMaxSize(),
                    navController = navController,
                    onTitleChange = { newTitle ->
                        currentTitle = newTitle
                    }
                )
            }
        }
    )
}
