/*
 * Draws a two-option toggle: an outlined 56dp pill holding two buttons, exactly one of which
 * appears selected for a given isSelected value. CustomSwitchButton holds no state of its own. It
 * passes isSelected to the left button and its negation to the right, and a click reports true
 * (left) or false (right) through onSelectedChange, so the caller must store the value and
 * recompose. CustomAnimatedButton fades its container colour over animationDuration milliseconds
 * whenever its selected flag changes.
 */
package com.dorderio.multiplatform.feature.core.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

@Composable
fun CustomAnimatedButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    selectedColor: Color,
    selectedBackgourndColor: Color,
    unselectedColor: Color,
    unselectedBackgroundColor: Color = Color.Transparent,
    animationDuration: Int,
    iconImage: DrawableResource?
) {

    val buttonShape = RoundedCornerShape(24.dp)

    // Content colour is the opposite of the background choice. A selected button draws its text
    // and icon in unselectedColor so they contrast with the selectedBackgourndColor fill. An
    // unselected button uses selectedColor over the default transparent background.
    val textColor = if (selected) {
        unselectedColor
    } else {
        selectedColor
    }
    // animateColorAsState keeps the last colour across recompositions and tweens toward the new
    // target, so flipping selected fades the fill instead of jumping.
    val buttonAnim by animateColorAsState(
        targetValue = if (selected) {
            selectedBackgourndColor
        } else {
            unselectedBackgroundColor
        },
        animationSpec = tween(
            durationMillis = animationDuration
        )
    )

    // Only the container colour is overridden here; the content colour is set directly on Icon and
    // Text below.
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = buttonAnim
    )

    Button(
        modifier = Modifier
            .height(56.dp)
            .padding(4.dp),
        onClick = onClick,
        shape = buttonShape,
        colors = buttonColors
    ) {
        // With a null icon, nothing is drawn here, but the 2dp spacer still comes before the text.
        iconImage?.let {
            Icon(
                painter = painterResource(iconImage),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = textColor
            )
        }
        Spacer(modifier = Modifier.width(2.dp))
        Text(
            text = text,
            color = textColor,
            fontSize = 16.sp
        )

    }
}

@Composable
fun CustomSwitchButton(
    modifier: Modifier = Modifier,
    leftText: String,
    leftIcon: DrawableResource?,
    rightText: String,
    rightIcon: DrawableResource?,
    selectedColor: Color,
    unselectedColor: Color,
    isSelected: Boolean,
    onSelectedChange: (Boolean) -> Unit
) {
    val shape = RoundedCornerShape(32.dp)
    val outlineColor = MaterialTheme.colorScheme.outline

    // The outline uses 32dp corners, while each inner button uses 24dp corners and 4dp padding, so
    // the buttons sit inset inside the border.
    Box(
        modifier = Modifier
            .then(modifier)
            .height(56.dp)
            .border(1.dp, outlineColor, shape),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {

            // The left button appears selected when isSelected is true. A click always reports
            // true, even when it is already selected.
            CustomAnimatedButton(
                text = leftText,
                selected = isSelected,
                onClick = { onSelectedChange(true) },
                selectedColor = selectedColor,
                selectedBackgourndColor = selectedColor,
                unselectedColor = unselectedColor,
                animationDuration = 500,
                iconImage = leftIcon
            )

            // The right button gets the negated flag, so the two buttons are never shown selected
            // together. A click reports false.
            CustomAnimatedButton(
                text = rightText,
                selected = !isSelected,
                onClick = { onSelectedChange(false) },
                selectedColor = selectedColor,
                selectedBackgourndColor = selectedColor,
                unselectedColor = unselectedColor,
                animationDuration = 500,
                iconImage = rightIcon
            )
        }
    }
}
