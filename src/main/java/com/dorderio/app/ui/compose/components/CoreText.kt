package com.dorderio.app.ui.compose.components

import android.util.TypedValue
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.widget.TextViewCompat

/** A text appearance, colour and line count; the text shrinks from [maxTextSize] down to [minTextSize] sp to fit. */
class CoreTextStyle(
    @StyleRes val fontStyle: Int,
    @ColorInt val textColor: Int,
    val maxLines: Int,
    val minTextSize: Int,
    val maxTextSize: Int
)

/** [text], or the string [textRes], shown in a TextView with [style]. */
@Composable
fun CoreText(modifier: Modifier = Modifier, text: String? = null, @StringRes textRes: Int? = null, style: CoreTextStyle) {
    AndroidView(
        factory = { AppCompatTextView(it).apply { gravity = Gravity.CENTER } },
        modifier = modifier,
        update = { view ->
            TextViewCompat.setTextAppearance(view, style.fontStyle)
            view.setTextColor(style.textColor)
            view.maxLines = style.maxLines
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, style.minTextSize, style.maxTextSize, 1, TypedValue.COMPLEX_UNIT_SP)
            view.text = text ?: textRes?.let(view.context::getString).orEmpty()
        }
    )
}
