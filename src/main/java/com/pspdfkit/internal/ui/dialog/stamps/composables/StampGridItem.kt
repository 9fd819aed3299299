/*
 * Shows one stamp picker item as a fitted image inside a Box, keeping the bitmap in remembered
 * Compose state so that each new bitmap causes recomposition. A DisposableEffect keyed on the item
 * fills that state. Items that have a bitmap and no appearance stream generator get a scaled copy
 * of that bitmap. All other items are drawn through a StampDrawable sized from the annotation's
 * bounding box. Items with a generator also start an async render. Its subscription is disposed
 * when the effect is torn down.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.annotation.SuppressLint
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampDrawable
import com.pspdfkit.internal.utilities.ViewUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

@Composable
@SuppressLint("CheckResult")
internal fun StampGridItem(modifier: Modifier, item: StampPickerItem) {
    val context = LocalContext.current
    var stampBitmap by remember { mutableStateOf<Bitmap?>(null) }

    Box(modifier = modifier) {
        // Keying on item reruns the effect for a new item, and the old run's onDispose cancels its
        // pending render first.
        DisposableEffect(item) {
            var disposable: Disposable? = null
            // The scaled size is the default PDF size truncated to Int, so 200.7 by 60.2 becomes
            // 200 by 60.
            if (item.appearanceStreamGenerator == null && item.bitmap != null) {
                item.bitmap?.let { bitmap ->
                    stampBitmap = Bitmap.createScaledBitmap(bitmap, item.defaultPdfWidth.toInt(), item.defaultPdfHeight.toInt(), false)
                }
            } else {
                val stampAnnotation = item.createStampAnnotation(0)
                stampBitmap = StampDrawable(context, stampAnnotation).run {
                    // sort() swaps reversed edges so that width() and height() are not negative.
                    val boundingBox = stampAnnotation.boundingBox.apply { sort() }
                    // The intrinsic size converts dp to pixels, so a 100 by 40 box at density 2
                    // gives 200 by 80, and toBitmap below draws at that size.
                    setIntrinsicSize(
                        (ViewUtils.dpToPx(context, boundingBox.width())).toInt(),
                        (ViewUtils.dpToPx(context, boundingBox.height())).toInt()
                    )
                    toBitmap().asImageBitmap().asAndroidBitmap()
                }

                // Generator items show the drawable's bitmap first. The lambda below later
                // overwrites stampBitmap with the rendered one.
                if (item.appearanceStreamGenerator != null) {
                    disposable = item.renderAppearanceStreamToBitmapAsync(context)
                        .h1(AndroidSchedulers.mainThread())
                        .K1 { bitmap -> stampBitmap = bitmap }
                }
            }
            // Without this, a render finishing after the item changed could overwrite the newer
            // item's bitmap.
            onDispose { disposable?.dispose() }
        }
        // The state stays null until the effect assigns it, so the Box is empty on the first
        // frame.
        stampBitmap?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = item.title,
                contentScale = ContentScale.Fit
            )
        }
    }
}

@Preview
@Composable
internal fun StampGridItemPreview() {
    StampGridItem(
        modifier = Modifier.fillMaxSize(),
        item = StampPickerItem.fromPredefinedType(LocalContext.current, PredefinedStampType.APPROVED).build()
    )
}
