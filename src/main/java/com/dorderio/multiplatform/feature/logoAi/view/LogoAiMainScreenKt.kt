/*
 * Holds reusable composable lambdas: slots for the loading and error states of a Coil
 * SubcomposeAsyncImage, and the content of an add button. The two image lambdas take
 * SubcomposeAsyncImageScope as receiver, so they can only be passed to SubcomposeAsyncImage.
 * addButtonContent needs a RowScope, such as the content slot of a Material Button. No state is
 * shared between them.
 */
package com.dorderio.multiplatform.feature.logoAi.view

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope
import dorderio.multiplatform.generated.resources.Drawables
import dorderio.multiplatform.generated.resources.StringResources
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

object LogoAiMainScreenKt {
    /**
     * The loading slot emits nothing, so the image area stays empty until the load succeeds or
     * fails.
     */
    val loadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = { loadingState -> }

    /**
     * On a failed load, a 30 dp placeholder drawable is centered within the image bounds.
     */
    val errorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = { loadingState ->
        Box(modifier = Modifier.Companion.size(30.dp, 30.dp).align(Alignment.Companion.Center)) {
            Icon(
                painter = painterResource(Drawables.ic_style_placeholder),
                contentDescription = null,
                modifier = Modifier.Companion.size(30.dp)
                    .align(Alignment.Companion.Center)
            )
        }
    }

    /**
     * Draws a circled plus icon followed by the create_new label. The first 5 dp padding spaces
     * the ring from its neighbours, and the second, applied after the border, insets the icon 5 dp
     * inside the ring.
     */
    val addButtonContent: @Composable (RowScope.() -> Unit) = {
        val modifier: Modifier = Modifier.Companion.padding(5.dp)
        val iconModifier: Modifier = modifier
            .border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
            .padding(5.dp)
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "",
            modifier = iconModifier,
            tint = MaterialTheme.colorScheme.onBackground
        )
        Text(
            text = stringResource(StringResources.create_new),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
