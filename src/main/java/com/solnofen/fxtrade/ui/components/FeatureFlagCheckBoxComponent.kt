/*
 * Renders one feature flag as a checkbox whose label opens or closes a card of users, divisions
 * and phase fields. Every edit becomes a full PlatformFeatureConfig sent through
 * RemoteConfigViewModel.updateFeature. The checked state lives in the top composable and is shared
 * by the header and the divisions field, so both derive platforms from the same value. Each update
 * keeps the edited field and copies the other fields from item.config, the configuration the item
 * was passed with, not from earlier edits. The text fields keep their own raw text and push only
 * when the parsed value changes.
 */
package com.solnofen.fxtrade.ui.components

import android.text.TextUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solnofen.fxtrade.config.PlatformFeatureConfig
import com.solnofen.fxtrade.config.PlatformType
import com.solnofen.fxtrade.config.RemoteConfigViewModel
import unnamed.FeatureFlagItem

@Composable
fun FeatureFlagCheckBoxComponent(
    item: FeatureFlagItem,
    modifier: Modifier = Modifier,
    viewModel: RemoteConfigViewModel
) {
    val isExpanded = remember { mutableStateOf(false) }
    // Keyed on item, so a new item re-reads the enabled state from the view model, while the
    // expanded state above is not keyed and survives an item change.
    val isChecked = remember(item) { mutableStateOf(viewModel.isFeatureEnabled(item.key)) }

    Column {
        //Header
        CheckBoxHeader(
            key = item.key,
            text = item.key,
            modifier = modifier,
            expanded = isExpanded,
            checked = isChecked,
            viewModel = viewModel,
            platformFeatureConfig = item.config,
        )

        // Body
        if (isExpanded.value) {
            FeatureFlagBody(
                item = item,
                checked = isChecked,
                viewModel = viewModel
            )
        }
    }
}

@Composable
private fun FeatureFlagBody(
    item: FeatureFlagItem,
    checked: MutableState<Boolean>,
    viewModel: RemoteConfigViewModel
) {
    KiwiCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        contentPadding = PaddingValues(12.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            UsersInput(
                item,
                viewModel = viewModel
            )
            DivisionsInput(
                item,
                checked = checked,
                viewModel = viewModel
            )
            PhaseInput(
                item,
                viewModel = viewModel
            )
        }
    }
}

@Composable
private fun CheckBoxHeader(
    key: String,
    text: String,
    modifier: Modifier,
    checked: MutableState<Boolean>,
    expanded: MutableState<Boolean>,
    viewModel: RemoteConfigViewModel,
    platformFeatureConfig: PlatformFeatureConfig?
) {
    // The new state is written before updateDivisions runs, because that function reads
    // checked.value. Null divisions means checking on sends both platforms with an empty division
    // list, and checking off sends no platforms but keeps item.config's divisions.
    KiwiCheckbox(
        checked = checked.value,
        onCheckedChange = {
            checked.value = it
            updateDivisions(key, checked, viewModel, platformFeatureConfig, null)
        },
        label = text,
        modifier = modifier,
        onLabelClick = { expanded.value = !expanded.value }
    )
}

@Composable
private fun DivisionsInput(
    item: FeatureFlagItem,
    checked: MutableState<Boolean>,
    viewModel: RemoteConfigViewModel,
) {
    var divisionsList by remember(item) {
        mutableStateOf(item.config?.enabledDivisions ?: listOf())
    }
    // Raw text is held apart from the parsed list so commas and spaces being typed stay visible.
    // Both reset when item changes.
    var divisionsText by remember(item) { mutableStateOf(TextUtils.join(",", divisionsList)) }

    KiwiTextField(
        value = divisionsText,
        onValueChange = { newValueString ->
            divisionsText = newValueString
            // Split the string into a list when the input changes.
            val updatedDivisions = newValueString.split(",").map { it.trim() }.filter { it.isNotEmpty() }
            if (updatedDivisions != divisionsList) {
                // Only push when the parsed list differs. Trailing commas and spaces parse to the
                // same list, so "a, b," after ["a","b"] sends no update, while the field keeps the
                // typed text.
                divisionsList = updatedDivisions
                // Platforms follow the current checkbox, and since divisions is non-null the
                // parsed list is sent even when the flag is unchecked.
                updateDivisions(item.key, checked, viewModel, item.config, divisionsList)
            }
        },
        modifier = Modifier.fillMaxWidth(),
        label = "Divisions",
    )
}

@Composable
private fun PhaseInput(item: FeatureFlagItem,   viewModel: RemoteConfigViewModel) {
    // A missing config or phase starts at 0.
    var phase by remember(item) { mutableStateOf(item.config?.phase ?: 0) }
    // The field shows phase.toString(), and text that fails toIntOrNull, such as empty or "3x",
    // falls back to the current phase, so the field snaps back to the last valid number. Typing
    // "12" over "1" sends phase 12.
    KiwiTextField(
        value = phase.toString(),
        onValueChange = { newValueString ->
            var updatePhase = newValueString.toIntOrNull() ?: phase
            if (updatePhase != phase) {
                phase = updatePhase
                updateUsersAndPhase(featureFlag = item.key,
                    phase = phase,
                    originalConfig = item.config,
                    viewModel = viewModel)
            }
        },
        modifier = Modifier.fillMaxWidth(),
        label = "Phase",
    )

}

@Composable
private fun UsersInput(item: FeatureFlagItem,   viewModel: RemoteConfigViewModel,) {
    var usersList by remember(item) { mutableStateOf(item.config?.enabledUsers ?: listOf()) }
    // Parsed like divisions: "a, ,b" gives ["a","b"], and only a changed list triggers an update.
    var usersText by remember(item) { mutableStateOf(TextUtils.join(",", usersList)) }
    KiwiTextField(
        value = usersText,
        onValueChange = { newValueString ->
            usersText = newValueString
            val updatedUsers = newValueString.split(",").map { it.trim() }.filter { it.isNotEmpty() }
            if (updatedUsers != usersList) {
                usersList = updatedUsers
                // Only users is passed, so the phase sent is item.config's phase, or 0.
                updateUsersAndPhase(featureFlag = item.key,
                    users = usersList,
                    originalConfig = item.config,
                    viewModel = viewModel)
            }
        },
        modifier = Modifier.fillMaxWidth(),
        label = "Users",
    )
}

/**
 * Platforms are TRADE and PRACTICE when checked and none otherwise. Users and phase are copied
 * from originalConfig, with phase falling back to 0.
 */
fun updateDivisions(
    featureFlag: String,
    checked: MutableState<Boolean>,
    viewModel: RemoteConfigViewModel,
    originalConfig: PlatformFeatureConfig?,
    divisions: List<String>? = null
) {
    //if checked, set both platforms, else empty list
    val platforms =
        if (checked.value) listOf(PlatformType.TRADE, PlatformType.PRACTICE) else listOf()
    // Three cases: given divisions are used as is; unchecked with null divisions keeps
    // originalConfig's divisions, or empty; checked with null divisions, which is a fresh check
    // from the header, clears them.
    val myDivisions: MutableList<String> =
        if (!checked.value || divisions != null) {
            (divisions ?: originalConfig?.enabledDivisions.orEmpty()).toMutableList()
        } else {
            mutableListOf()
        }

    viewModel.updateFeature(
        featureFlag,
        PlatformFeatureConfig(
            enabledPlatforms = platforms,
            enabledUsers = originalConfig?.enabledUsers.orEmpty(),
            enabledDivisions = myDivisions.toList(),
            phase = originalConfig?.phase ?: 0
        )
    )
}

/**
 * Replaces users, phase or both, copying platforms and divisions from originalConfig. Each null
 * argument falls back to originalConfig's value, then to an empty list or 0.
 */
fun updateUsersAndPhase(
    featureFlag: String,
    viewModel: RemoteConfigViewModel,
    originalConfig: PlatformFeatureConfig?,
    users: List<String>? = null,
    phase: Int? = null
) {
    val updatedUsers = users ?: originalConfig?.enabledUsers.orEmpty()
    val updatedPhase = phase ?: originalConfig?.phase ?: 0

    viewModel.updateFeature(
        featureFlag,
        PlatformFeatureConfig(
            enabledPlatforms = originalConfig?.enabledPlatforms.orEmpty(),
            enabledUsers = updatedUsers,
            enabledDivisions = originalConfig?.enabledDivisions.orEmpty(),
            phase = updatedPhase
        )
    )
}
