/*
 * Handles the end of a preview image load for a PageOrder row. A successful load, or a page whose
 * id is in pageIds, clears the card background. A failed load checks network availability and, if
 * the holder still shows the same position, may load the preview URL from the arguments. It then
 * opens the page through the project.
 */
package com.dorderio.app.fragments.editor

import android.graphics.Color
import android.view.View
import com.dorderio.app.model.ProjectPage
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.checkNetworkAvailableFromFragment
import com.dorderio.core.util.safeArguments
import com.squareup.picasso.RequestCreator

fun PageOrder.onPreviewLoaded(
    holder: PageOrder.ViewHolder,
    success: Boolean,
    item: ProjectPage,
    position: Int,
    modification: (recycler: Recycler<ProjectPage>, it: RequestCreator, current: Boolean) -> Unit
) {
    // Returns early when the holder is no longer attached to a PageOrder.
    val recycler = holder.recycler as? PageOrder ?: return

    if (success || item.id in recycler.pageIds) {
        // Holders are recycled, so changes apply only while the holder is still bound to this
        // position.
        if (holder.adapterPosition == position) {
            with(holder.cardView) {
                setCardBackgroundColor(Color.TRANSPARENT)
            }
        }
    } else if (holder.adapterPosition == position) {
        checkNetworkAvailableFromFragment {
            // The network check calls back later, so the position is compared again here.
            if (position == holder.adapterPosition) {
                // argEditorCurrentPage is one-based, hence the minus one. The retry also requires
                // the network flag it to be true.
                if (position == safeArguments.getInt("argEditorCurrentPage") - 1 && it) {
                    val previewUrl = safeArguments.getString("argPreviewUrl")

                    if (previewUrl != null && previewUrl.isNotEmpty()) {
                        with(holder) {
                            with(previewTarget) {
                                holder.loadImage<View>(
                                    url = previewUrl,
                                    target = this,
                                    onBitmapLoaded = applyModificationForItem(modification, item),
                                    viewHolder = holder
                                )
                            }
                        }
                    }
                }

                // Runs whether or not the network is available, with a one-based page number. A
                // null activity skips the call.
                recycler.project.openPage(
                    recycler.activity ?: return@checkNetworkAvailableFromFragment,
                    position + 1,
                    item,
                    "/344/"
                )
            }
        }
    }
}
