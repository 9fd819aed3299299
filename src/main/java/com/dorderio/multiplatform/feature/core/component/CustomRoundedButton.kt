/*
 * Draws a Material 3 button with 12dp rounded corners that shows an optional icon, an optional
 * label, or both side by side. One color, picked from the enabled flag, is applied to the label
 * and to the icon unless the icon has its own tint.
 */
package com.dorderio.multiplatform.feature.core.component

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * If both label and icon are null, the button renders with no content.
 */
@Composable
fun CustomRoundedButton(
    modifier: Modifier = Modifier,
    label: String? = null,
    enabled: Boolean = true,
    icon: DrawableResource? = null,
    iconTintColor: Color? = null,
    foregroundColor: Color = MaterialTheme.colorScheme.onSecondary,
    textStyle: TextStyle = MaterialTheme.typography.titleMedium,
    backgroundColor: Color = MaterialTheme.colorScheme.secondary,
    onClick: () -> Unit
) {
    // Only the container colors are overridden here, and a disabled button uses inverseSurface as
    // its background.
    val colors = ButtonDefaults.buttonColors(
        containerColor = backgroundColor,
        disabledContainerColor = MaterialTheme.colorScheme.inverseSurface
    )

    // Zero content padding lets the content fill the button, while the 48dp minimum height keeps
    // it tall enough to tap.
    Button(
        modifier = modifier.defaultMinSize(minHeight = 48.dp),
        shape = RoundedCornerShape(12.dp),
        contentPadding = PaddingValues(0.dp),
        colors = colors,
        enabled = enabled,
        onClick = { onClick() }
    ) {
        // For example, with enabled false the label becomes onBackground even when a
        // foregroundColor is passed.
        val textColor = if (enabled) foregroundColor else MaterialTheme.colorScheme.onBackground

        if (icon != null) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.align(Alignment.CenterVertically),
                tint = iconTintColor ?: textColor
            )

            // The 8dp gap appears only when both an icon and a label are shown.
            if (label != null) Spacer(Modifier.width(8.dp))
        }

        if (label != null) {
            // The color is set through a copy of the style, so a color inside textStyle is
            // replaced.
            Text(
                text = label,
                style = textStyle.copy(color = textColor),
                textAlign = TextAlign.Center
            )
        }
    }
}
