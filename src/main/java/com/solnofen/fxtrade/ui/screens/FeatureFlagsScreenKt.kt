/*
 * Renders a screen that lists feature flags grouped into collapsible categories, with a button to
 * reset overridden values. FeatureFlagsScreen gets one RemoteConfigViewModel from Hilt and passes
 * that same instance down through LoadFeatureFlags and ExpandableCategorySection to every checkbox
 * row, so all rows read and write shared view-model state. The features flow drives the grouped
 * list, and the hasOverrides flow decides whether the restore button shows below it.
 */
package com.solnofen.fxtrade.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.solnofen.fxtrade.config.RemoteConfigViewModel
import com.solnofen.fxtrade.ui.components.KiwiExpandableSection
import com.solnofen.fxtrade.ui.components.KiwiOutlinedTintedButton
import com.solnofen.fxtrade.ui.components.FeatureFlagCheckBoxComponent
import unnamed.FeatureFlagGrouping
import unnamed.FeatureFlagItem
import unnamed.KiwiTheme

@Composable
fun FeatureFlagsScreen(navController: NavController) {
    val viewModel: RemoteConfigViewModel = hiltViewModel()
    val hasOverrides by viewModel.hasOverrides.collectAsStateWithLifecycle()

    // A back press pops this destination off the navigation stack.
    BackHandler {
        navController.popBackStack()
    }

    val restoreAction = { viewModel.resetOverrides() }

    Column(modifier = Modifier.fillMaxSize()) {
        // weight(1f) gives the list all the height the button leaves free, so the button stays at
        // the bottom while only the list scrolls.
        LoadFeatureFlags(Modifier.weight(1f), viewModel)
        // The restore button is only offered while some flag is overridden
        if (hasOverrides) {
            RestoreDefaultValues(restoreAction, Modifier.padding(8.dp, 8.dp, 8.dp, 24.dp))
        }
    }
}

@Composable
fun LoadFeatureFlags(modifier: Modifier = Modifier, viewModel: RemoteConfigViewModel) {
    val features by viewModel.features.collectAsStateWithLifecycle()
    // The grouping is cached with features as its key, so recomposition caused by other state
    // reuses it, while a new features value triggers a regroup.
    val categories = remember(features) { FeatureFlagGrouping.groupByCategory(features) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(8.dp)
    ) {
        for ((category, flags) in categories) {
            // Every category is passed true, so each one starts expanded.
            ExpandableCategorySection(category, true, flags, viewModel)
        }
    }
}

@Composable
fun ExpandableCategorySection(
    title: String,
    expandedByDefault: Boolean,
    items: List<FeatureFlagItem>,
    viewModel: RemoteConfigViewModel
) {
    // Plain remember keeps the toggle across recompositions, but the state resets to
    // expandedByDefault once the section leaves composition.
    var expanded by remember { mutableStateOf(expandedByDefault) }

    KiwiExpandableSection(title, expanded, { expanded = !expanded }) {
        Column(
            modifier = Modifier.padding(start = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            for (item in items) {
                FeatureFlagCheckBoxComponent(item, viewModel = viewModel)
            }
        }
    }
}

@Composable
fun RestoreDefaultValues(onRestoreClicked: () -> Unit, modifier: Modifier = Modifier) {
    // The click runs the callback from FeatureFlagsScreen, which calls resetOverrides on the
    // shared view model.
    KiwiOutlinedTintedButton(
        onRestoreClicked,
        modifier.fillMaxWidth(),
        true,
        KiwiTheme.colors.buttonTint
    ) {
        Text("Restore default values")
    }
}
