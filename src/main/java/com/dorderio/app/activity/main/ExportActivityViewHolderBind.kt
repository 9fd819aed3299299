/*
 * Binds one export page thumbnail into an ImageView. It sizes the view to the page's fitted size,
 * then loads either a PDF page or the image at the url. One shared request modification sets cache
 * policy, resizing and an optional placeholder, and both the PDF request hook and the fallback
 * preview load reuse it. If the image load fails and the page has no preview, it checks the
 * network, may load the editor's preview, asks the project for a new preview and shows a status
 * message.
 */
package com.dorderio.app.activity.main

import android.view.ViewGroup
import android.widget.ImageView
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.loadPdfPage
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.dp
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.show
import com.dorderio.core.util.checkNetworkAvailable
import com.dorderio.core.util.resizeToFit
import com.dorderio.core.util.withPlaceholder
import com.dorderio.core.util.setTextResource
import com.dorderio.pdf.R
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator

/**
 * Called with the thumbnail view. Position is the adapter position captured at bind time; it is
 * compared with holder.currentPosition so that stale work is dropped.
 */
internal class ExportActivityViewHolderBind(
    private val holder: ExportActivity.ViewHolder,
    private val position: Int,
    private val activity: ExportActivity,
    private val item: ProjectPage,
    private val url: String
) : (ImageView) -> Unit {
    override fun invoke(ivThumb: ImageView) {
        // The holder may have been rebound to another position in the meantime
        if (holder.currentPosition != position)
            return

        // Fits the page's width and height using fraction 0.9 and a 10dp margin, capped at the
        // preview view's current height.
        val scaledSize = activity.fitSize(Size(item.width, item.height), fraction = 0.9f,
            margin = dpToPx(10), maxHeight = holder.previewView.height)
        // MATCH_PARENT is used when fitting gives no positive size (for example, an unknown page
        // size of 0).
        ivThumb.layoutParams.width = if (scaledSize.width > 0f) scaledSize.width.toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        ivThumb.layoutParams.height = if (scaledSize.height > 0f) scaledSize.height.toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        // Applies the changed layout params before the image arrives.
        ivThumb.requestLayout()

        // The receiver is the holder's Recycler, which resizeToFit takes as this. This lambda runs
        // only when holder.recycler() is non-null.
        val modification: Recycler<ProjectPage>.(RequestCreator) -> Unit = {
            val activity = this@ExportActivityViewHolderBind.activity
            val project = activity.project

            if (project.isTemporary) {
                // Temporary projects bypass Picasso's disk and memory caches.
                it.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)
            }

            val margin = dpToPx(10)
            val m = dp(10)
            it.resizeToFit(this, margin = margin, maxHeight = holder.previewView.height + m.toInt())

            if (activity.fullSizeIds.contains(item.id))
                it.withPlaceholder(activity.placeholderDrawable(scaledSize))
        }

        // Adapts the modification to loadPdfPage's onRequest hook. The Boolean is ignored, and
        // nothing is applied if the holder has no recycler.
        val configureRequestModification = { it: RequestCreator, _: Boolean ->
            holder.recycler()?.let { r ->
                r.modification(it)
            }
            Unit
        }

        // When the page image fails to load, show the editor's preview if there is one and request a new preview
        val onImageLoaded = { _: ImageView, success: Boolean ->
            if (!success && !activity.previewIds.contains(item.id) && holder.currentPosition == position) {
                // Inside the callback, the recycler, activity and position are looked up again
                // because the holder may have been rebound.
                holder.recycler()?.activity.checkNetworkAvailable { networkAvailable ->
                    holder.recycler()?.activity?.let { activity ->
                        if (position == holder.currentPosition) {
                            // The intent holds a 1-based page number, so 3 becomes index 2. A
                            // missing extra gives -1, which matches no position.
                            val editorCurrentPage = activity.intent.getIntExtra("argEditorCurrentPage", 0) - 1

                            // Only the page the editor was on gets the editor's preview, and only
                            // when online.
                            if (position == editorCurrentPage && networkAvailable) {
                                val previewHref = activity.intent.getStringExtra("argPreviewUrl")
                                // A null or empty url skips the load. Otherwise the same
                                // modification sizes the preview.
                                if (!previewHref.isNullOrEmpty()) {
                                    holder.load(previewHref, holder.thumbnail,
                                        modification = modification
                                    )
                                }
                            }

                            if (activity is ExportActivity) {
                                val project = activity.project
                                // The page number is sent 1-based, so position 2 is sent as 3.
                                project.requestPreview(activity, position + 1, item, "/877/")
                            }

                            (if (networkAvailable) R.string.generating_design_preview else R.string.please_check_your_connection).let { msgRes ->
                                holder.messageView.setTextResource(msgRes)
                                // The message is shown either way: a generating note when online,
                                // a connection hint when offline.
                                holder.messageView.show()
                            }
                        }
                    }
                }
            }
        }

        val project = activity.project

        // PDF projects load by position, and isValid lets the loader discard results for a rebound
        // holder. Other projects load the url with the failure fallback above.
        when {
            project.isPdf ->
                activity.loadPdfPage(project, position, ivThumb,
                    isValid = { position == holder.currentPosition },
                    onRequest = configureRequestModification)
            else ->
                activity.loadImage(url, ivThumb,
                targetView = ivThumb,
                modification = modification,
                onLoaded = onImageLoaded)
        }
    }
}
