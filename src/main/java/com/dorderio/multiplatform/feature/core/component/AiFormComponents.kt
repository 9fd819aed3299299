/*
 * Compose building blocks shared by the image and logo AI forms: titled text inputs that wrap
 * InputField, a lazy row of outlined, selectable labels reused for aspect ratios and art styles, a
 * rounded button, and a switch row with an icon. The two InputFieldWithTitle overloads filter
 * edits differently. The first drops every edit while readOnly and only reports the length against
 * its limit. The second drops any edit longer than maxLength. The callers own all state; these
 * functions only draw it and forward callbacks.
 */
package com.dorderio.multiplatform.feature.core.component

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dorderio.multiplatform.feature.core.defaultClickable
import com.dorderio.multiplatform.feature.core.model.ArtStyle
import com.dorderio.multiplatform.feature.core.model.AspectRatio
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/** A titled [InputField] with the count of [inputLimit] symbols below it when [showSymbolCount]. */
@Composable
fun InputFieldWithTitle(
    value: String,
    height: Dp,
    title: StringResource,
    placeholderText: StringResource,
    inputLimit: Int,
    showSymbolCount: Boolean,
    onChange: (String) -> Unit,
    onSubmit: () -> Unit,
    imeAction: ImeAction,
    singleLine: Boolean,
    readOnly: Boolean
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(title), modifier = Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleMedium)
        // Edits reach onChange only when not readOnly, so while readOnly the caller's value never
        // changes.
        InputField(
            input = value, height = height, hintRes = placeholderText,
            onInputChange = { if (!readOnly) onChange(it) }, onSubmit = onSubmit, imeAction = imeAction,
            singleLine = singleLine, onGainFocus = {}, onLoseFocus = {}
        )
        // The limit is not enforced here. The counter only shows value.length against inputLimit
        // (for example 410 against 400), and the caller decides what an overrun means.
        if (showSymbolCount)
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.End) {
                SymbolCounter(value.length, inputLimit)
            }
    }
}

/** The logo screen's fields: the title only when [showTitle]; input past [maxLength] is not taken. */
@Composable
fun InputFieldWithTitle(
    value: String,
    height: Dp,
    title: StringResource,
    placeholder: StringResource,
    onValueChange: (String) -> Unit,
    imeAction: ImeAction,
    singleLine: Boolean,
    showTitle: Boolean,
    maxLength: Int? = null,
    onDone: () -> Unit = {}
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        if (showTitle)
            Text(stringResource(title), modifier = Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleMedium)
        // An edit longer than maxLength is dropped whole, not cut: pasting 50 characters with 10
        // left changes nothing. A null maxLength means no limit.
        InputField(
            input = value, height = height, hintRes = placeholder,
            onInputChange = { if (maxLength == null || it.length <= maxLength) onValueChange(it) }, onSubmit = onDone,
            imeAction = imeAction, singleLine = singleLine, onGainFocus = {}, onLoseFocus = {}
        )
    }
}

/** A row of choices drawn as outlined labels; the [selected] one is outlined in the theme colour. */
@Composable
private fun <T> ChoiceRow(modifier: Modifier, items: List<T>, selected: T?, label: @Composable (T) -> String, onSelected: (T) -> Unit) {
    // Items are compared with ==, so any equal instance counts as selected, and a null selected
    // highlights nothing.
    LazyRow(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(items) { item ->
            val color = if (item == selected) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.outline
            // Modifier order matters here. The start padding sits outside the border, the click
            // area covers the bordered label, and the last padding is inside the border. Only the
            // first item, or any item equal to it, gets the 16dp start inset that lines the row up
            // with the form's margins; the later items rely on spacedBy. items() calls this lambda
            // only for existing items, so first() is never called on an empty list.
            Text(
                text = label(item),
                modifier = Modifier
                    .padding(start = if (item == items.first()) 16.dp else 0.dp)
                    .border(1.dp, color, RoundedCornerShape(12.dp))
                    .defaultClickable(onClick = { onSelected(item) })
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Aspect ratios are labelled by their ratio id such as "1:1", and selected is non-null, so one is
 * always highlighted.
 */
@Composable
fun AspectRatioPicker(modifier: Modifier, items: List<AspectRatio>, selected: AspectRatio, onSelected: (AspectRatio) -> Unit) =
    ChoiceRow(modifier, items, selected, { it.id }, onSelected)

/**
 * Styles show their localized title. selected is nullable, so no style may be highlighted.
 */
@Composable
fun StylePicker(modifier: Modifier, items: List<ArtStyle>, selected: ArtStyle?, onSelected: (ArtStyle) -> Unit) =
    ChoiceRow(modifier, items, selected, { stringResource(it.title) }, onSelected)

/** A rounded button with a [text] label, in [colors] when given, else on [backgroundColor] (the theme colour if unspecified). */
@Composable
fun CustomRoundedButton(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    colors: ButtonColors? = null,
    color: Color = Color.Unspecified,
    textStyle: TextStyle = MaterialTheme.typography.titleMedium,
    backgroundColor: Color = Color.Unspecified,
    onClick: () -> Unit
) {
    // An explicit colors argument wins. Otherwise only the container colour is set, with
    // Color.Unspecified falling back to the theme's secondary colour, and every other button
    // colour keeps the Material defaults.
    Button(
        modifier = modifier.defaultMinSize(minHeight = 48.dp),
        shape = RoundedCornerShape(12.dp),
        colors = colors ?: ButtonDefaults.buttonColors(containerColor = backgroundColor.takeOrElse { MaterialTheme.colorScheme.secondary }),
        enabled = enabled,
        onClick = onClick
    ) {
        // With color left Unspecified, Text takes the style's colour and then the content colour
        // the Button provides.
        Text(text = text, style = textStyle, color = color)
    }
}

/** A row with [icon], [title] over [subtitle], and a switch showing [checked]. */
@Composable
fun CustomSwitchButton(
    modifier: Modifier = Modifier,
    title: String,
    icon: DrawableResource,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    activeColor: Color,
    inactiveColor: Color
) {
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The icon's tint follows checked, so it matches the track's active or inactive colour.
        // contentDescription is null, so the title text describes the row.
        Icon(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(24.dp), tint = if (checked) activeColor else inactiveColor)
        Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(subtitle, style = MaterialTheme.typography.bodySmall)
        }
        // Only the track colours are overridden; the thumb keeps the switch defaults. Toggles come
        // only through the Switch, because the row itself has no click handler.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedTrackColor = activeColor, uncheckedTrackColor = inactiveColor)
        )
    }
}
