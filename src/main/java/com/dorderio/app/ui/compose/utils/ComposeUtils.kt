/*
 * Gathers theme colors into a ColorScheme for a Context, View or Fragment, and adds a Modifier for
 * tap and long-press handling with a ripple. The View and Fragment forms pass their context or
 * activity to the Context form, so every scheme comes from the same helpers.
 */
package com.dorderio.app.ui.compose.utils

import android.content.Context
import android.view.View
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ripple
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.fragment.app.Fragment
import com.dorderio.core.base.ResourceUtils
import com.dorderio.core.base.coloredBackgroundColor
import com.dorderio.core.base.coloredForegroundColor
import com.dorderio.core.base.colorFromResource
import com.dorderio.core.base.disabledColor
import com.dorderio.core.base.inputColor
import com.dorderio.core.base.negativeColor
import com.dorderio.core.base.onBackgroundColor
import com.dorderio.core.base.positiveColor
import com.dorderio.core.base.themeColor
import com.dorderio.multiplatform.feature.core.theme.ColorScheme
import com.dorderio.pdf.R

/**
 * The receiver is nullable, and this is passed straight to the helpers. A new ColorScheme is built
 * on every read. The error color comes from the colorError attribute, or from the error color
 * resource when that attribute is not resolved.
 */
val Context?.colorScheme: ColorScheme get() =
    ColorScheme(
        coloredForeground = coloredForegroundColor,
        coloredBackground = coloredBackgroundColor,
        onBackground = onBackgroundColor,
        disabled = disabledColor(),
        positive = positiveColor,
        negative = negativeColor,
        input = inputColor,
        theme = themeColor,
        error = ResourceUtils.attributeColor(this, R.attr.colorError, colorFromResource(R.color.error)),
        // falls back to white
        onError = ResourceUtils.attributeColor(this, R.attr.colorOnError, -1)
    )

val View.colorScheme: ColorScheme get() =
    context.colorScheme

/**
 * The possibly null activity goes to the nullable-receiver Context form.
 */
val Fragment.colorScheme: ColorScheme get() =
    activity.colorScheme

/**
 * The bounded flag of the ripple is the inverse of borderless. By default the ripple is clipped to
 * the element, and true lets it spread past it. The composed block lets remember run for each
 * element that uses the modifier.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.rippleClickable(
    borderless: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit
): Modifier =
    composed {
        // Remembering the source keeps the same instance across recompositions, so press state
        // that is in progress survives.
        val interactionSource = remember { MutableInteractionSource() }

        // When onLongClick is null, no long-press action is given. onClick runs on a normal tap.
        combinedClickable(
            interactionSource = interactionSource,
            indication = ripple(bounded = !borderless),
            onLongClick = onLongClick,
            onClick = onClick
        )
    }
