package com.dorderio.app.fragments.editor

import android.view.GestureDetector
import android.view.MotionEvent
import com.dorderio.app.model.PrintProduct
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.configurePagePreview
import com.dorderio.app.utilities.loadPdfPagePreview
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator

class PageOrder {
    class ViewHolder {

        /**
         * Binds one page thumbnail into the holder; a null printProduct means no print preview
         * transform is applied.
         */
        class BindAction(
            private val holder: ViewHolder,
            private val order: PageOrder,
            private val position: Int,
            private val item: ProjectPage,
            private val printProduct: PrintProduct?
        ) : () -> Unit {
            override fun invoke() {
                // Prepares a page thumbnail request before it is loaded into the image view
                val modification: Recycler<ProjectPage>.(RequestCreator, Boolean) -> Unit = { requestCreator, drawErrorIcon ->
                    if (order.project.bypassesImageCache()) {
                        // Pages of cache-bypassing projects are kept out of both Picasso's disk
                        // and memory caches, so each bind fetches again.
                        requestCreator
                            .networkPolicy(NetworkPolicy.NO_STORE)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                    }

                    printProduct?.applyPreviewTransform(requestCreator, position, true)

                    requestCreator.configurePagePreview(
                        item,
                        this,
                        cornerRadius = dpToPx(12),
                        drawErrorIcon = drawErrorIcon
                    )
                }

                holder.cardView.setCardBackgroundColor(holder.backgroundColor)

                // PDF pages are rendered per index through the activity; with no activity
                // attached, nothing is loaded.
                if (order.project.isPdf) {
                    order.activity?.loadPdfPagePreview(
                        project = order.project,
                        index = position,
                        imageView = holder.imageView,
                        renderSize = RenderSize.SMALL,
                        onRendered = PdfPageRendered(position, holder),
                        afterRender = ApplyModificationIfVisible(holder, modification)
                    )
                } else {
                    // Other pages load from the item's URL, with the same modification run after
                    // render and on load.
                    holder.loadImage(
                        url = item.getUrlForSize("/344/"),
                        imageView = holder.imageView,
                        renderInto = holder,
                        afterRender = ApplyModificationToItem(modification, item),
                        afterLoad = OnPreviewLoaded(item, position, order, modification)
                    )
                }
            }
        }
    }

    /**
     * Handles horizontal flings to cycle through pages, wrapping at both ends and stepping past at
     * most one skipped page per check.
     */
    class FlingListener(private val isRtl: Boolean, private val order: PageOrder) : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Which fling direction means "next page" depends on the layout direction
            if (if (isRtl) velocityX > 0f else velocityX < 0f) {
                order.run {
                    val selectedPageIndex = selectedPage
                    var currentPageIndexToUse = selectedPageIndex + 1

                    // Checked before and after wrapping: with 5 pages and page 4 selected, 5 wraps
                    // to 0, then 0 may still be skipped.
                    if (project.shouldSkipPage(currentPageIndexToUse))
                        currentPageIndexToUse++

                    if (currentPageIndexToUse >= project.pages.size)
                        currentPageIndexToUse = 0

                    if (project.shouldSkipPage(currentPageIndexToUse))
                        currentPageIndexToUse++

                    selectPage(currentPageIndexToUse)
                }
            } else if (if (isRtl) velocityX < 0f else velocityX > 0f) {
                order.run {
                    val selectedPageIndex = selectedPage
                    var currentPageIndexToUse = selectedPageIndex - 1

                    if (project.shouldSkipPage(currentPageIndexToUse))
                        currentPageIndexToUse--

                    if (currentPageIndexToUse < 0)
                        currentPageIndexToUse = project.pages.lastIndex

                    if (project.shouldSkipPage(currentPageIndexToUse))
                        currentPageIndexToUse--

                    selectPage(currentPageIndexToUse)
                }
            }

            // Only horizontal flings are consumed; clearing the pressed state stops a touched view
            // staying highlighted.
            if (velocityX != 0f)
                order.touchedView?.isPressed = false

            return velocityX != 0f
        }
    }
}
