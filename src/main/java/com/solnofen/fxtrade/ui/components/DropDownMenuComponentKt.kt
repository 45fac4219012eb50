/*
 * Shows a bordered card with the selected string in a header row, and opens a menu of choices when
 * that row is tapped. The card measures its own width and passes it down, so the menu can match
 * the card. Before the first measurement, the menu falls back to a fraction of the available
 * width. The header and the list share two states: an open flag created here, and the selected
 * value owned by the caller. Picking an item writes the value, closes the menu, then runs the
 * caller's callback.
 */
package com.solnofen.fxtrade.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import unnamed.MaterialTheme
import unnamed.Shapes

/**
 * The caller owns value, so it can read the current choice and supply a starting one; if value
 * matches no entry in items, no row is highlighted.
 */
@Composable
fun DropDownMenuComponent(
    value: MutableState<String>,
    items: List<String>,
    onClick: () -> Unit,
    headerModifier: Modifier = Modifier,
    bodyModifier: Modifier = Modifier
) {
    // Shared by header and list, so either one can open or close the menu.
    val expanded = remember { mutableStateOf(false) }
    // Zero means not yet measured; the onSizeChanged callback below writes the real width, which
    // triggers a recomposition.
    var triggerWidthPx by remember { mutableStateOf(0) }
    val density = LocalDensity.current
    // Menu width follows the measured card width once it is known
    val triggerWidthDp = remember(triggerWidthPx) {
        // Recomputed only when the pixel width changes; for example, 840 px at density 2.625 gives
        // 320 dp. Null tells DropDownList to use its fallback width.
        if (triggerWidthPx > 0) with(density) { triggerWidthPx.toDp() } else null
    }

    // The size callback sits on the card's own modifier, not on headerModifier, so the measured
    // width is the whole card's.
    Card(
        modifier = Modifier
            .onSizeChanged { size -> triggerWidthPx = size.width },
        shape = Shapes.cornerRadius,
        border = BorderStroke(1.dp, MaterialTheme.color.divider),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.color.surface
        )
    ) {
        Column(verticalArrangement = Arrangement.Center) {
            DropDownHeader(
                expanded = expanded,
                value = value,
                modifier = headerModifier
            )
            // The Material3 menu is shown in a popup anchored at this point, so it does not add to
            // the card's height even though it is declared inside the Column.
            DropDownList(
                expanded = expanded,
                items = items,
                value = value,
                onClick = onClick,
                modifier = bodyModifier,
                triggerWidthDp = triggerWidthDp
            )
        }
    }
}

@Composable
private fun DropDownHeader(
    expanded: MutableState<Boolean>,
    value: MutableState<String>,
    modifier: Modifier
){
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .clickable {
                // Toggling rather than setting true lets a second tap on the header close the
                // menu.
                expanded.value = !expanded.value
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text all remaining row width, so the icon stays pinned at the end
        // even with long text.
        Text(
            text = value.value,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.h5,
            color = MaterialTheme.color.primary
        )
        Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = "More",
            tint = MaterialTheme.color.secondary
        )
    }
}

@Composable
private fun DropDownList(
    expanded: MutableState<Boolean>,
    items: List<String>,
    value: MutableState<String>,
    onClick: () -> Unit,
    modifier: Modifier,
    triggerWidthDp: Dp?
){
    // The caller's bodyModifier comes first, then the width: the measured card width, or 92
    // percent of the available width before any measurement.
    val targetTrigger = modifier
        .then(
            if (triggerWidthDp != null) Modifier.width(triggerWidthDp) else Modifier.fillMaxWidth(0.92f)
        )

    // A dismissal such as tapping outside clears the shared flag through onDismissRequest, so the
    // header's next tap opens the menu again.
    DropdownMenu(
        modifier = targetTrigger
            .background(color = MaterialTheme.color.elevatedSurface, shape = Shapes.cornerRadius)
            .border(width = 1.dp, color = MaterialTheme.color.divider, shape = Shapes.cornerRadius),
        expanded = expanded.value,
        onDismissRequest = { expanded.value = false }
    ) {
        // Rows are matched to the selection by string equality, so duplicate entries in items are
        // all highlighted together.
        items.forEach { item ->
            val selected = value.value == item
            // The value is written and the menu closed before onClick runs, so the callback
            // already sees the new selection.
            DropdownMenuItem(
                text = {
                    Text(
                        text = item,
                        style = MaterialTheme.typography.h5,
                        color = if (selected) {
                            MaterialTheme.color.positive
                        } else {
                            MaterialTheme.color.primary
                        }
                    )
                },
                onClick = {
                    value.value = item
                    expanded.value = false
                    onClick()
                }
            )
        }
    }
}
