/*
 * Builds a Compose developer screen with session copy buttons, an API environment dropdown, chart
 * bundle version text and debug tool buttons. The first overload reads the view model's state and
 * passes it, together with setEnvironment, to the second overload, which draws everything from a
 * single ViewState. Values are read only when that state is InitialDataLoaded; in any other state
 * the text fields are empty and the dropdown is left out. Navigation goes through the
 * navController lambda, which takes a route string.
 */
package com.solnofen.fxtrade.ui.screens

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import com.solnofen.fxtrade.R
import com.solnofen.fxtrade.devmenu.DeveloperMenuViewModel
import com.solnofen.fxtrade.devmenu.ViewState
import com.solnofen.fxtrade.navigation.compose.BaseScreen
import com.solnofen.fxtrade.ui.components.KiwiOutlinedButton
import com.solnofen.fxtrade.ui.components.KiwiSection
import com.solnofen.fxtrade.ui.components.DropDownMenuComponent

@Composable
fun DeveloperMenuScreen(
    navController: (String) -> Unit = {},
    viewModel: DeveloperMenuViewModel = hiltViewModel(),
) {
    // collectAsState makes this overload recompose whenever the view model's state changes, so the
    // stateless overload always receives the latest ViewState.
    DeveloperMenuScreen(
        uiState = viewModel.state.collectAsState().value,
        navController = navController,
        onEnvironmentSelected = viewModel::setEnvironment
    )
}

@Composable
fun DeveloperMenuScreen(
    uiState: ViewState,
    navController: (String) -> Unit = {},
    onEnvironmentSelected: (String) -> Unit = {},
) {
    val clipboardManager = LocalClipboardManager.current
    // In any other state, both copy buttons put an empty string on the clipboard and the version
    // lines end right after the colon, for example "Assets: ".
    val oneId = if (uiState is ViewState.InitialDataLoaded) uiState.oneID else ""
    val accessToken = if (uiState is ViewState.InitialDataLoaded) uiState.accessToken else ""
    val assetsVersion = if (uiState is ViewState.InitialDataLoaded) uiState.assetsVersion else ""
    val tradingviewVersion = if (uiState is ViewState.InitialDataLoaded) uiState.tradingviewVersion else ""
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        KiwiSection(title = "Session & identity") {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Both buttons use weight(1f), so they split the row width evenly after the 12dp
                // gap.
                KiwiOutlinedButton(
                    onClick = { clipboardManager.setText(AnnotatedString(oneId)) },
                    modifier = Modifier.weight(1f),
                    content = { Text("Copy OneId") },
                )
                KiwiOutlinedButton(
                    onClick = { clipboardManager.setText(AnnotatedString(accessToken)) },
                    modifier = Modifier.weight(1f),
                    content = { Text("Copy Access Token") },
                )
            }
        }

        KiwiSection(title = "Configuration") {
            EndPointMenu(uiState = uiState, onEnvironmentSelected = onEnvironmentSelected)
        }

        KiwiSection(title = "Chart bundle (assets/charts.bundle)") {
            Text(
                text = "Assets: $assetsVersion",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = "TradingView: $tradingviewVersion",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        KiwiSection(title = "Developer tools") {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                FeatureFlagButton(navController)
                EnjoyDialogButton()
                CrashApplicationButton()
            }
        }
    }
}

@Composable
fun EndPointMenu(
    uiState: ViewState,
    onEnvironmentSelected: (String) -> Unit,
) {
    // The when has only the InitialDataLoaded branch, so in any other state the Configuration
    // section stays empty.
    when (uiState) {
        is ViewState.InitialDataLoaded -> {
            val environment = uiState.environment
            // remember has no key, so selectedValue keeps the first environment seen, and a later
            // state with a different environment does not reset it while this composable stays in
            // composition. The dropdown writes into this MutableState, and onClick forwards
            // whatever it holds at click time.
            val selectedValue = remember { mutableStateOf(environment) }
            // The dropdown options come from a string-array resource, converted to a List for the
            // component.
            val endPointForDropdown = stringArrayResource(R.array.api_end_points)

            Column(
                modifier = Modifier.padding(top = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = stringResource(id = R.string.environment_dropdown_prompt),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                DropDownMenuComponent(
                    value = selectedValue,
                    items = endPointForDropdown.toList(),
                    onClick = { onEnvironmentSelected(selectedValue.value) }
                )
            }
        }
    }
}

@Composable
fun FeatureFlagButton(navController: (String) -> Unit) {
    // The click passes only the feature flags route string, so the caller's lambda decides how
    // navigation happens.
    KiwiOutlinedButton(
        onClick = { navController.invoke(BaseScreen.FeatureFlagsScreen.route) },
        modifier = Modifier.fillMaxSize(),
        content = { Text("Feature Flag") },
    )
}

@Composable
fun EnjoyDialogButton() {
    val context = LocalContext.current
    // The activity is looked up when the button is clicked, not during composition. If the context
    // chain has no FragmentActivity, findFragmentActivity throws IllegalStateException from the
    // click handler. The tag string names the dialog fragment inside the fragment manager.
    KiwiOutlinedButton(
        onClick = {
            val supportFragmentManager = context.findFragmentActivity().supportFragmentManager
            EnjoyAppReviewDialog().show(supportFragmentManager, "EnjoyAppReviewDialog")
        },
        modifier = Modifier.fillMaxSize(),
        content = { Text("Enjoy Dialog") },
    )
}

@Composable
fun CrashApplicationButton() {
    // Nothing here catches the exception, so it propagates out of the click handler.
    KiwiOutlinedButton(
        onClick = {
            throw Exception(CrashMessages.message())
        },
        modifier = Modifier.fillMaxSize(),
        content = { Text("Crash Application") },
    )
}

// Walks the ContextWrapper chain up to the hosting FragmentActivity.
fun Context.findFragmentActivity(): FragmentActivity {
    var context = this
    // Every Activity is a ContextWrapper, so the FragmentActivity check can sit inside the loop.
    // Wrappers around the activity are removed one layer per pass.
    while (context is ContextWrapper) {
        if (context is FragmentActivity) return context
        context = context.baseContext
    }
    // Reached when unwrapping hits a base context that is not a ContextWrapper and no
    // FragmentActivity was found on the way.
    throw IllegalStateException("Permissions should be called in the context of an Activity")
}
