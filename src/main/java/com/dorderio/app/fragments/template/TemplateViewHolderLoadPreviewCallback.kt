/*
 * Handles the end of a template preview load. When the Boolean is true, it reports the URL switch
 * and records the preview as loaded. Otherwise it only changes the image's scale type.
 */
package com.dorderio.app.fragments.template

import android.graphics.Point
import android.widget.ImageView

import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.network.notifyFallbackUsed

import kotlin.jvm.internal.Ref

internal class TemplateViewHolderLoadPreviewCallback(
    private val url: String?,
    private val fallbackUrl: String?,
    private val position: Int,
    private val resizeDimensions: Ref.ObjectRef<Point>,
    private val tag: String,
    private val format: LayoutFormat,
    private val item: DesignTemplate,
    private val templates: Templates
) : (Templates.TemplateViewHolder, Boolean) -> Unit {
    override fun invoke(holder: Templates.TemplateViewHolder, fallbackSuccess: Boolean) {
        if (fallbackSuccess) {
            // The report needs both URLs, so it is skipped when either is null, but the preview is
            // still recorded as loaded.
            if (url != null && fallbackUrl != null)
                notifyFallbackUsed(holder.recycler()?.activity, url, fallbackUrl)

            updatePreviewLoaded(holder, resizeDimensions, tag, format, item, position, templates)
        } else if (holder.boundPosition() == position) {
            holder.imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }
}
