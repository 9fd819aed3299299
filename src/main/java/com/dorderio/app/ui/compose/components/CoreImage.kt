package com.dorderio.app.ui.compose.components

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** The colour an image is tinted with. */
class ImageTint(@ColorInt val color: Int)

/** How an image is tinted and scaled. */
class CoreImageStyle(@ColorInt val tint: Int, val scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER)

/** A drawable resource shown in an ImageView, tinted with [tint]. */
@Composable
fun CoreImage(modifier: Modifier = Modifier, @DrawableRes iconRes: Int, tint: ImageTint? = null) =
    CoreImage(modifier, res = iconRes, style = CoreImageStyle(tint?.color ?: 0))

/** A drawable resource shown in an ImageView with [style]'s tint (none when 0) and scaling. */
@Composable
fun CoreImage(modifier: Modifier = Modifier, @DrawableRes res: Int, style: CoreImageStyle) {
    AndroidView(
        factory = { ImageView(it) },
        modifier = modifier,
        update = { view ->
            view.setImageResource(res)
            view.scaleType = style.scaleType
            view.imageTintList = style.tint.takeIf { it != 0 }?.let(ColorStateList::valueOf)
        }
    )
}
