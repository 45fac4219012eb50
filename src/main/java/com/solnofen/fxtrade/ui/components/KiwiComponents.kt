/*
 * Stateless Compose building blocks for screens: a top bar with a back button, a surface card,
 * titled sections (plain and expandable), a checkbox with a tappable label, a tinted text field
 * and two outlined buttons. Every piece takes its colors from MaterialTheme and its sizes and
 * corner shape from ModuleLayoutTokens, so theme or token changes reach all of them at once. The
 * two helpers at the end pick a divider color and a button color from the system dark-mode
 * setting; the sections and the untinted outlined button call them. No state lives here: checked,
 * expanded and value come from the caller, and changes go back through callbacks, so nothing
 * updates until the caller recomposes with new values.
 */
package com.solnofen.fxtrade.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import unnamed.ModuleLayoutTokens
import unnamed.Neutral300
import unnamed.Neutral320
import unnamed.Neutral401

/**
 * Fixed-height top bar: the back icon button calls onBackClick, and the title takes all width left
 * after the button. With backContentDescription left null, the icon has no accessibility label.
 */
@Composable
internal fun KiwiHeader(
    title: String,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    backContentDescription: String? = null
) {
    // The caller's modifier comes first, so its padding or offsets wrap the full-width,
    // token-height bar.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(ModuleLayoutTokens.headerHeight),
        color = MaterialTheme.colorScheme.background
    ) {
        // Start padding is 8dp and end padding is 16dp.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 8.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onBackClick,
                modifier = Modifier.size(ModuleLayoutTokens.headerIconButtonSize)
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = backContentDescription,
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
            // Font size and line height are both 21sp, so one line of title is exactly as tall as
            // the glyph size. weight(1f) lets a long title shrink instead of pushing the button
            // off screen.
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 21.sp
                ),
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Surface-colored card with the token shape; content stacks vertically and is start-aligned inside
 * the padding, which is 12dp on every side unless overridden.
 */
@Composable
internal fun KiwiCard(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(12.dp),
    content: @Composable () -> Unit
) {
    Card(
        modifier = modifier,
        shape = ModuleLayoutTokens.shape,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(contentPadding),
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }
}

/**
 * Button text: the theme's labelLarge style made semi-bold, with color left to the enclosing
 * button's content color.
 */
@Composable
internal fun KiwiButtonLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge.copy(
            fontWeight = FontWeight.SemiBold
        )
    )
}

/**
 * Titled block: a header row, a divider, then content, with 24dp below the whole block. A null
 * trailingContent draws nothing, and because the title is weighted, any trailing content sits at
 * the end edge.
 */
@Composable
internal fun KiwiSection(
    title: String,
    modifier: Modifier = Modifier,
    trailingContent: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 24.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f)
            )
            // invoke() runs inside the Row, so trailing content is laid out after the title on the
            // same line.
            trailingContent?.invoke()
        }
        // Divider color follows the system dark-mode setting through kiwiBorderSecondaryColor.
        HorizontalDivider(
            modifier = Modifier.padding(bottom = 12.dp),
            thickness = ModuleLayoutTokens.dividerThickness,
            color = kiwiBorderSecondaryColor()
        )
        content()
    }
}

/**
 * Like KiwiSection but collapsible: the header and divider always show, and content shows only
 * while expanded is true. Only the arrow button calls onToggle; the title text is not clickable.
 * The caller must flip expanded in onToggle, or the section never changes.
 */
@Composable
internal fun KiwiExpandableSection(
    title: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onToggle
            ) {
                // The arrow points up when open and down when closed. The description strings are
                // fixed English, not resources.
                Icon(
                    imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = if (expanded) "Collapse" else "Expand",
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f)
            )
        }
        HorizontalDivider(
            modifier = Modifier.padding(bottom = 8.dp),
            thickness = ModuleLayoutTokens.dividerThickness,
            color = kiwiBorderSecondaryColor()
        )
        // When expanded turns false, content stays until the exit animation ends and then leaves
        // composition, so state it remembered internally is lost on collapse.
        AnimatedVisibility(
            visible = expanded
        ) {
            content()
        }
    }
}

/**
 * Checkbox followed by a clickable label. By default a label tap acts like a box tap. When
 * onLabelClick is given, it replaces that toggle entirely, so a label tap does not change the
 * checked value.
 */
@Composable
internal fun KiwiCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    onLabelClick: (() -> Unit)? = null
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange
        )
        // Example: with checked = true and no onLabelClick, tapping the label calls
        // onCheckedChange(false), the same call the box makes.
        Text(
            text = label,
            modifier = Modifier.clickable(onClick = onLabelClick ?: { onCheckedChange(!checked) }),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}

/**
 * Text field with a translucent tinted background and a consistent color set. An optional label is
 * drawn as separate text above the field, not as the field's floating label.
 */
@Composable
internal fun KiwiTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    textStyle: TextStyle = MaterialTheme.typography.bodyMedium
) {
    // surfaceVariant at 32% alpha is the container in all four states, so the background does not
    // change on focus, disable or error.
    val containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.32f)
    val contentColor = MaterialTheme.colorScheme.onSurface
    // Every disabled text, icon, label, prefix and suffix color is onSurface faded to the token's
    // disabledAlpha.
    val disabledContentColor = contentColor.copy(alpha = ModuleLayoutTokens.disabledAlpha)
    // Borders stay transparent; the tinted container marks the field.
    val colors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = contentColor,
        unfocusedTextColor = contentColor,
        disabledTextColor = disabledContentColor,
        errorTextColor = MaterialTheme.colorScheme.error,
        focusedContainerColor = containerColor,
        unfocusedContainerColor = containerColor,
        disabledContainerColor = containerColor,
        errorContainerColor = containerColor,
        cursorColor = MaterialTheme.colorScheme.primary,
        errorCursorColor = MaterialTheme.colorScheme.error,
        selectionColors = null,
        focusedBorderColor = Color.Transparent,
        unfocusedBorderColor = Color.Transparent,
        disabledBorderColor = Color.Transparent,
        errorBorderColor = MaterialTheme.colorScheme.error,
        focusedLeadingIconColor = contentColor,
        unfocusedLeadingIconColor = contentColor,
        disabledLeadingIconColor = disabledContentColor,
        errorLeadingIconColor = MaterialTheme.colorScheme.error,
        focusedTrailingIconColor = contentColor,
        unfocusedTrailingIconColor = contentColor,
        disabledTrailingIconColor = disabledContentColor,
        errorTrailingIconColor = MaterialTheme.colorScheme.error,
        focusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
        unfocusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
        disabledLabelColor = disabledContentColor,
        errorLabelColor = MaterialTheme.colorScheme.error,
        focusedPlaceholderColor = MaterialTheme.colorScheme.onSurfaceVariant,
        unfocusedPlaceholderColor = MaterialTheme.colorScheme.onSurfaceVariant,
        disabledPlaceholderColor = disabledContentColor,
        errorPlaceholderColor = MaterialTheme.colorScheme.error,
        focusedSupportingTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
        unfocusedSupportingTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
        disabledSupportingTextColor = disabledContentColor,
        errorSupportingTextColor = MaterialTheme.colorScheme.error,
        focusedPrefixColor = contentColor,
        unfocusedPrefixColor = contentColor,
        disabledPrefixColor = disabledContentColor,
        errorPrefixColor = MaterialTheme.colorScheme.error,
        focusedSuffixColor = contentColor,
        unfocusedSuffixColor = contentColor,
        disabledSuffixColor = disabledContentColor,
        errorSuffixColor = MaterialTheme.colorScheme.error
    )

    // The field is wrapped in a lambda so both branches below emit the same configured field. The
    // caller's modifier goes on the field itself, not on the label column. The padding comes after
    // the fixed height, so it insets the field within textFieldHeight rather than adding to it,
    // even when singleLine is false.
    val field = @Composable {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier
                .fillMaxWidth()
                .height(ModuleLayoutTokens.textFieldHeight)
                .padding(ModuleLayoutTokens.textFieldPadding),
            enabled = enabled,
            textStyle = textStyle,
            singleLine = singleLine,
            shape = MaterialTheme.shapes.small,
            colors = colors
        )
    }

    // The label, when present, is stacked above the field.
    if (label != null) {
        // The label and field are 4dp apart; the label uses labelMedium in onSurfaceVariant.
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            field()
        }
    } else {
        field()
    }
}

/**
 * Outlined button with a 2dp border. The border and content share one color:
 * kiwiSecondaryButtonColor when enabled, and onSurface at disabledAlpha when disabled. Height and
 * shape come from the tokens, so a height in the caller's modifier is followed by the token
 * height.
 */
@Composable
internal fun KiwiOutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit
) {
    val borderColor = if (enabled) {
        kiwiSecondaryButtonColor()
    } else {
        MaterialTheme.colorScheme.onSurface.copy(alpha = ModuleLayoutTokens.disabledAlpha)
    }
    val contentColor = if (enabled) {
        kiwiSecondaryButtonColor()
    } else {
        MaterialTheme.colorScheme.onSurface.copy(alpha = ModuleLayoutTokens.disabledAlpha)
    }
    // disabledContentColor repeats the faded color, so the button's own disabled handling agrees
    // with the border computed above.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(ModuleLayoutTokens.buttonHeight),
        enabled = enabled,
        shape = ModuleLayoutTokens.shape,
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = contentColor,
            disabledContentColor = MaterialTheme.colorScheme.onSurface.copy(
                alpha = ModuleLayoutTokens.disabledAlpha
            )
        ),
        border = BorderStroke(2.dp, borderColor),
        content = { content() }
    )
}

/**
 * Same as KiwiOutlinedButton, but the caller's tintColor replaces the theme-dependent color for
 * both the border and the content while enabled. When disabled, both fall back to onSurface at
 * disabledAlpha, whatever tint was passed.
 */
@Composable
internal fun KiwiOutlinedTintedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tintColor: androidx.compose.ui.graphics.Color,
    content: @Composable () -> Unit
) {
    val disabledColor = MaterialTheme.colorScheme.onSurface.copy(alpha = ModuleLayoutTokens.disabledAlpha)
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(ModuleLayoutTokens.buttonHeight),
        enabled = enabled,
        shape = ModuleLayoutTokens.shape,
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = if (enabled) tintColor else disabledColor,
            disabledContentColor = disabledColor
        ),
        border = BorderStroke(
            2.dp,
            if (enabled) tintColor else disabledColor
        ),
        content = { content() }
    )
}

/**
 * Divider and border color for sections: Neutral401 in dark mode, Neutral300 otherwise. It reads
 * the system setting, not MaterialTheme, so an app theme forced to the other mode still gets the
 * system-based color.
 */
@Composable
internal fun kiwiBorderSecondaryColor(): androidx.compose.ui.graphics.Color {
    return if (isSystemInDarkTheme()) Neutral401 else Neutral300
}

/**
 * Outlined-button color: Neutral320 when the system is dark, otherwise the theme's primary color.
 * Like kiwiBorderSecondaryColor, it follows the system setting rather than the active color
 * scheme.
 */
@Composable
internal fun kiwiSecondaryButtonColor(): androidx.compose.ui.graphics.Color {
    return if (isSystemInDarkTheme()) Neutral320 else MaterialTheme.colorScheme.primary
}
