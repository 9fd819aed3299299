/*
 * Draws the logo form's colour choice as a 32dp mark. Until a colour is picked it shows the colour
 * wheel icon; after that it shows a filled circle of that colour. The circle's outline uses the
 * theme's secondary colour once hasInitialPressed is true, and the outline colour before that.
 */
package com.dorderio.multiplatform.feature.logoAi.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import dorderio.multiplatform.generated.resources.CommonMainDrawable0
import org.jetbrains.compose.resources.painterResource

/** The logo's colour: a dot of [accentColor], or the colour wheel while none is picked; outlined once pressed. */
@Composable
fun ColorOption(accentColor: Color?, hasInitialPressed: Boolean) {
    val outline = if (hasInitialPressed) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.outline
    // A Color.Unspecified tint keeps the wheel drawable's own colours. The outline applies only to
    // the dot, never to the icon.
    if (accentColor == null)
        Icon(painterResource(CommonMainDrawable0.ic_color_wheel_48dp), contentDescription = null, modifier = Modifier.size(32.dp), tint = Color.Unspecified)
    else
        Box(modifier = Modifier.size(32.dp).clip(CircleShape).background(accentColor).border(1.dp, outline, CircleShape))
}
