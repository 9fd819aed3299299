/*
 * Binds one page thumbnail into a picker view holder when invoked. It first resets the card
 * colour, then loads the page in one of two ways: PDF projects render the page through
 * loadPdfPage, and other projects fetch the "/344/" image URL through loadImage. Both ways share
 * one Picasso request setup. When an image load finishes, the card turns transparent on success or
 * for a regenerated page. On a failure the project is asked to regenerate the thumbnail. Each of
 * these steps happens only while the holder still shows this position.
 */
package com.dorderio.app.widget

import android.graphics.Color
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.loadPdfPage
import com.dorderio.app.utilities.setupForPage
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.loadImage
import com.dorderio.core.util.isAttached
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.functions.Function0

class ViewHolderBindAction(private val holder: ProjectPagesPicker.ViewHolder, private val picker: ProjectPagesPicker,
                                 private val position: Int, private val item: ProjectPage) : Function0<Unit> {
    override fun invoke() {
        // Shared request setup for both ways. When the project disables image caching, the result
        // is kept out of Picasso's disk and memory caches, and setupForPage then applies the
        // page-specific settings.
        val modification: (Recycler<ProjectPage>, RequestCreator, Boolean) -> Unit = { recycler, requestCreator, drawErrorIcon ->
            if (picker.project.isImageCacheDisabled())
                requestCreator.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)

            requestCreator.setupForPage(item, recycler, null, dpToPx(12), drawErrorIcon = drawErrorIcon)
        }

        // Holders are reused, so a previous bind may have left the card transparent; resetting the
        // colour here keeps a stale look off the new page.
        holder.cardView.setCardBackgroundColor(holder.backgroundColor)

        if (picker.project.isPdf) {
            // Nothing loads when activity is null. isVisible lets the loader compare this position
            // with the holder's current one, so a holder recycled to another page can be detected.
            picker.activity?.loadPdfPage(
                picker.project, position, holder.image,
                renderSize = RenderSize.SMALL, scope = picker.lifecycleScope,
                isVisible = { position == holder.currentPosition }
            ) { requestCreator, drawErrorIcon ->
                (holder.recycler as? ProjectPagesPicker)?.takeIf { it.isAttached() }?.let { recycler ->
                    modification(recycler, requestCreator, drawErrorIcon)
                }
            }
        } else {
            holder.loadImage(
                item.getUrlForSize("/344/"), holder.image,
                target = holder,
                modification = {
                    modification(this, it, (this as ProjectPagesPicker).regeneratedPageIds.contains(this@ViewHolderBindAction.item.id))
                }
            ) { success ->
                (recycler as? ProjectPagesPicker)?.let { recycler ->
                    if (((success
                                || this@ViewHolderBindAction.item.id in recycler.regeneratedPageIds)
                                && currentPosition == this@ViewHolderBindAction.position)
                    )
                        card.setCardBackgroundColor(Color.TRANSPARENT)
                    else if (
                        !success
                        && currentPosition == this@ViewHolderBindAction.position
                    )
                        // The page number is one-based, so position 0 asks for page 1. A null
                        // activity skips the regeneration through return@let.
                        recycler.project.regenerateThumbnail(
                            recycler.activity ?: return@let,
                            this@ViewHolderBindAction.position + 1,
                            this@ViewHolderBindAction.item,
                            "/344/"
                        )
                }
            }
        }
    }
}
