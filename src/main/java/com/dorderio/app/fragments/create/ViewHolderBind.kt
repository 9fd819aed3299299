/*
 * Binds one project page into an overview row. It first sizes the row's image view to the page
 * size fitted within the margins along the scroll axis, then loads a thumbnail. PDF projects go
 * through loadPdfPage. Other projects load an image URL through the holder. Both paths share one
 * request setup that sets caching, applies print product options and resizes the request or loads
 * a placeholder. On a failed URL load, a server preview is requested once per page, and
 * pendingPageIds records that the page is waiting.
 */
package com.dorderio.app.fragments.create

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.createTransformation
import com.dorderio.app.utilities.loadPdfPage
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.loadInto
import com.dorderio.core.util.loadPlaceholder
import com.dorderio.core.util.resize
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator

/**
 * Each call runs the whole bind for the holder, page and position captured at construction, which
 * the async callbacks later compare against.
 */
class ViewHolderBind(private val overview: ViewerOverview, private val holder: ViewerOverview.ViewHolder, private val item: ProjectPage, private val position: Int) : () -> Unit {
    override fun invoke() {
        // Only margins along the scroll axis reduce the fitting space: left plus right when
        // horizontal, top plus bottom when vertical, and zero on the other axis.
        val horizontalPadding = if (overview.isHorizontal)
            ViewerOverview.ViewHolder.marginParams(holder).leftMargin + holder.pageMargins.rightMargin
        else
            0
        val verticalPadding = if (overview.isHorizontal)
            0
        else
            ViewerOverview.ViewHolder.marginParams(holder).topMargin + holder.pageMargins.bottomMargin
        val scaledSize = overview.fitSize(
            Size(item.width, item.height),
            horizontalMargin = horizontalPadding,
            verticalMargin = verticalPadding
        )

        ViewerOverview.ViewHolder.imageView(holder).layoutParams.let {
            // A fitted dimension of zero or less falls back by orientation: a horizontal list gets
            // WRAP_CONTENT width and MATCH_PARENT height, and a vertical list the reverse.
            it.width = if (scaledSize.width > 0f) scaledSize.width.toInt() else if (overview.isHorizontal) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            it.height = if (scaledSize.height > 0f) scaledSize.height.toInt() else if (overview.isHorizontal) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // The layout params were changed in place, so a layout pass is requested for the new size
        // to apply.
        ViewerOverview.ViewHolder.imageView(holder).requestLayout()

        // Applies caching, print product and sizing options to a page thumbnail request
        val modification = { recycler: Recycler<ProjectPage>, request: RequestCreator, drawErrorIcon: Boolean ->
            if (overview.project.isTemporary)
                request.networkPolicy(NetworkPolicy.NO_STORE)
                    .memoryPolicy(MemoryPolicy.NO_STORE)

            overview.project.printProduct?.applyTo(request, position, true)

            if (scaledSize.width > 0f && scaledSize.height > 0f) {
                // The request is resized only when both fitted dimensions are positive; a fitted
                // size of 200 by 0 takes the placeholder branch instead.
                request.resize(scaledSize.width, scaledSize.height).centerInside().loadInto(
                    createTransformation(recycler.recyclerView.context, scaledSize),
                    drawErrorIcon
                )
            } else {
                request.loadPlaceholder(
                    recycler,
                    horizontalPadding = horizontalPadding,
                    verticalPadding = verticalPadding
                )
            }
        }

        // A PDF project's pages render locally.
        if (overview.project.isPdf) {
            // Nothing is loaded when the holder's recycler is not a ViewerOverview or has no
            // activity.
            val pageOverview = holder.recycler as? ViewerOverview
            val activity = pageOverview?.activity

            if (pageOverview != null && activity != null) {
                val imageView = ViewerOverview.ViewHolder.imageView(holder)
                // isValid is true only while the holder still shows this position. The callback
                // applies the shared request setup only while the recycler is alive.
                activity.loadPdfPage(
                    pageOverview.project, position, imageView,
                    RenderSize.SMALL,
                    overview.lifecycleScope,
                    isValid = { position == holder.adapterPosition }
                ) { request, drawErrorIcon ->
                    (holder.recycler as? ViewerOverview)?.let { recycler ->
                        if (isAlive(recycler))
                            modification(recycler, request, drawErrorIcon)
                    }
                }
            }
        } else {
            // The same "/344/" size segment is passed on to the preview request below.
            holder.loadImage(
                item.getUrlForSize("/344/"),
                ViewerOverview.ViewHolder.imageView(holder),
                recyclerViewHolder = holder,
                beforeLoad = {
                    modification(this, it, (this as ViewerOverview).pendingPageIds.contains(item.id))
                },
                afterLoad = { success ->
                    val pageOverview = (recycler as? ViewerOverview)

                    if (pageOverview != null) {
                        if (!success) {
                            // A preview is requested only if the holder still shows this position
                            // and the page is not already pending. Pending pages also make
                            // beforeLoad pass true for drawing the error icon.
                            if (adapterPosition == this@ViewHolderBind.position && !pageOverview.pendingPageIds.contains(item.id)) {
                                val project = pageOverview.project
                                pageOverview.activity?.let { activity ->
                                    // The server is asked for the page; it is pending till it comes.
                                    project.requestPreview(activity, this@ViewHolderBind.position + 1, item, "/344/")
                                    // Recording the id stops later failed binds of this page from
                                    // requesting it again.
                                    pageOverview.pendingPageIds += item.id
                                }
                            }
                        }
                    }
                }
            )
        }
    }
}
