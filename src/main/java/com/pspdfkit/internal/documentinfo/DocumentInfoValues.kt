/*
 * Reads the document info screen's spacing, icon sizes, text sizes and colors from Android
 * resources and exposes them as values ready for Compose layouts. Every property is a val filled
 * in eagerly by the constructor, so one instance does all resource lookups up front and keeps the
 * results for the context and density it was given. Raw pixel dimensions from getDimension are
 * converted with the supplied Density, so a density or configuration change needs a new instance.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.compose.ui.unit.Density
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.internal.utilities.pxToSp

/**
 * Constructing this reads every listed resource at once, and a lookup that fails throws from the
 * constructor rather than later during layout.
 */
open class DocumentInfoValues(context: Context, density: Density) {
    // Document info sizes and colors
    val verticalPaddingTop =
        pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_top), density)
    val verticalPaddingBottom =
        pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_bottom), density)
    val horizontalPaddingStart =
        pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_start), density)
    val horizontalPaddingEnd =
        pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_end), density)
    val groupTitleMarginBottom =
        pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_title_margin_bottom), density)
    val groupTitleTextSize =
        pxToSp(context.resources.getDimension(R.dimen.pspdf__document_info_group_title_text_size), density)
    val itemTitleTextSize =
        pxToSp(context.resources.getDimension(R.dimen.pspdf__document_info_item_title_text_size), density)
    val itemValueTextSize =
        pxToSp(context.resources.getDimension(R.dimen.pspdf__document_info_item_value_text_size), density)
    /**
     * The colors stay plain ARGB color ints, resolved through ContextCompat against this context,
     * so a caller must wrap them before using them as Compose colors.
     */
    val groupTitleTextColor =
        ContextCompat.getColor(context, R.color.pspdf__document_info_group_title_text_color)
    val itemTitleTextColor =
        ContextCompat.getColor(context, R.color.pspdf__document_info_item_title_text_color)
    val itemValueTextColor =
        ContextCompat.getColor(context, R.color.pspdf__document_info_item_value_text_color)

    val groupContentMarginStart =
        pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_content_margin_start), density)
    val itemSpacing =
        pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_item_spacing), density)
    val groupIconSize =
        pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_size), density)
    val itemTitleAndValueSpacing =
        pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_item_title_and_value_spacing), density)

    val groupIconMarginStarting =
        pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_margin_start), density)
}
