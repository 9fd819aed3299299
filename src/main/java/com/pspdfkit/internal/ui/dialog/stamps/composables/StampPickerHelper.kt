/*
 * Holds helpers for the stamp picker dialog: a grid cell width, a preview drawable, an optional
 * date or time string, and a rebuilt custom stamp item. getDate returns the kind of nullable
 * subtitle that createStampDrawable and updatePickerItem take. Both of those functions return null
 * when given a null item.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampDrawable
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * In the grid view we have five elements per row with a horizontal spacing of 10.dp.
 */
internal fun calculateBlockWidthDimension(baseUnitDimension: Int) = ((baseUnitDimension - 2 * 5) / 5) - 2 * 5

/**
 * Creates a stamp drawable for the given stamp picker item, using the given subtitle.
 */
internal fun createStampDrawable(context: Context, subtitle: String?, stampPickerItem: StampPickerItem?): StampDrawable? {
    return stampPickerItem?.run {
        val stampAnnotation = createStampAnnotation(0).apply {
            // The subtitle is set before the drawable is built, so the drawing shows it, and a
            // null subtitle is passed through as is.
            this.subtitle = subtitle
        }
        StampDrawable(context, stampAnnotation).apply {
            // As in StampGridItem, sorting keeps width() and height() non-negative before the
            // dp-to-pixel conversion sets the intrinsic size.
            val boundingBox = stampAnnotation.boundingBox.apply { sort() }
            setIntrinsicSize(
                (ViewUtils.dpToPx(context, boundingBox.width())).toInt(),
                (ViewUtils.dpToPx(context, boundingBox.height())).toInt()
            )
        }
    }
}

/**
 * Returns null when neither box is checked. Otherwise it returns a localized date, a localized
 * time or both.
 */
internal fun getDate(context: Context, isDateChecked: Boolean, isTimeChecked: Boolean): String? {
    return if (isDateChecked || isTimeChecked) {
        when {
            isDateChecked && !isTimeChecked -> {
                LocalizationUtils.getLocalizedDate(context)
            }

            // This branch only runs when time is checked and date is not.
            !isDateChecked -> {
                LocalizationUtils.getLocalizedTime(context)
            }

            else -> {
                LocalizationUtils.getLocalizedDateTime(context)
            }
        }
    } else {
        null
    }
}

internal fun updatePickerItem(context: Context, color: Int, customText: String, subtitle: String?, stampPickerItem: StampPickerItem?): StampPickerItem? {
    // The result is always a CUSTOM stamp. From the old item it keeps only its default PDF width
    // and height, and the title, subtitle and text color come from the arguments.
    return stampPickerItem?.run {
        StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM)
            .withTitle(customText)
            .withSubtitle(subtitle)
            .withSize(defaultPdfWidth, defaultPdfHeight)
            .withTextColor(color)
            .build()
    }
}
