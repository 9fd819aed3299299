/*
 * A no-argument callback that loads one template's preview image into a list cell. It reads the
 * project, the page mode and the cache key from Templates. It builds the image modifications from
 * the item and a shared Ref, which the completion block reads later. It then picks either a
 * per-page preview URL or the item's own URL. After the load it either records the item's
 * intrinsic size and rebinds the row, or reports the preview position to the list.
 */
package com.dorderio.app.fragments.template

import android.graphics.Point
import android.widget.ImageView
import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Size
import com.dorderio.app.model.Template
import com.dorderio.core.util.ErrorReporter
import kotlin.jvm.internal.Ref

class PreviewLoadCallback(
    private val holder: Templates.TemplateViewHolder,
    private val templates: Templates,
    private val restrictedItem: Template?,
    private val position: Int,
    private val format: LayoutFormat?,
    private val item: DesignTemplate
) : () -> Unit {
    override fun invoke() {
        holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER

        val project = templates.project
        val showTemplates = templates.isShowingPages
        val key = templates.previewKey
        val dimension = Ref.ObjectRef<Point>()
        val modification = previewModification(item, dimension)
        val viewModification = previewCacheModification(modification)
        // Per-page URLs are used only in page mode with a restricted template. For example, items
        // [header, T, T, header, T] at position 4 give offset 2, so page 2 is used.
        val url = if (showTemplates && restrictedItem != null) {
            // Entries before this position that are not templates do not count towards the page index
            val offset = templates.items.subList(0, position).count { it !is Template }
            restrictedItem.pages[position - offset].getPagePreviewUrl(restrictedItem, format, project)
        } else
            item.getPreviewUrl(format, project)

        holder.loadImage(url, holder.imageView, key, holder, viewModification) {
            // Nothing happens after the load unless the Ref received a value.
            dimension.element?.let { bounds ->
                ErrorReporter.log("Finished image load $url")
                // The size is recorded only when no format applies and the size is unknown. If the
                // holder still shows this position, the row is rebound and the position report is
                // skipped.
                if (format == null && item.knownSize == null) {
                    item.knownSize = Size(holder.imageView.drawable.intrinsicWidth, holder.imageView.drawable.intrinsicHeight)
                    if (position == holder.boundPosition()) {
                        holder.findRecycler()?.notifyItemChanged(position)
                        return@let
                    }
                }
                (holder.findRecycler() as? Templates)?.setPreviewPosition(position, bounds.x, if (templates.isSingleColumn()) 0 else bounds.y)
            }
        }
    }
}
