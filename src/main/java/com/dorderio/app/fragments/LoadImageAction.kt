/*
 * Loads a post's image into a Schedule row's image view after a delay. A blank drawable sized to
 * the post is shown right away. The load is skipped if the holder has since been rebound or the
 * fragment is no longer usable. When pinging is on and the load fails, the blank is shown while
 * the link is pinged. On success the image is reloaded with pinging turned off; otherwise the
 * earlier drawable is put back.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.PostItem
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.BitmapTransform
import com.dorderio.app.utilities.bitmapDrawable
import com.dorderio.app.utilities.pingForLinkThatIsGeneratingWithCompletion
import com.dorderio.app.utilities.scaleToFit
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.ssp
import com.dorderio.core.util.isUsable
import com.dorderio.core.util.loadFallback
import com.dorderio.core.util.resize
import com.dorderio.core.util.setCacheKey
import com.dorderio.core.util.setPlaceholder
import com.dorderio.core.util.skipCache

import java.lang.ref.WeakReference

class LoadImageAction(
    private val item: PostItem,
    private val _this: Schedule,
    private val viewHolder: Schedule.ViewHolder,
    private val delay: Long,
    private val position: Int,
    private val shouldIgnoreCache: Boolean,
    private val pingOnFailure: Boolean
) : () -> Unit {

    override fun invoke() {
        // Scales the post's size to fit within 104.ssp. This is null when the item has no size,
        // and then no blank drawable is made.
        val scaledPostSize = item.size?.let { size ->
            _this.scaleToFit(Size(size.width, size.height), maxDimensions = 104.ssp)
        }
        val blankDrawable = scaledPostSize?.let { bitmapDrawable(_this.activity, it) }
        blankDrawable?.let(viewHolder.imageView::setImageDrawable)

        // The holder may be recycled for another row while the delay runs. Comparing boundPosition
        // with the captured position stops a stale image landing in the wrong row.
        runDelayed(delay) {
            if (viewHolder.boundPosition != position)
                return@runDelayed
            val fragment = viewHolder.recycler?.fragment
            if (fragment == null || !fragment.isUsable())
                return@runDelayed

            // Cache use depends on shouldIgnoreCache: either skip the cache or key it by the URL.
            viewHolder.loadImage(item.url, viewHolder.imageView, callerViewHolder = viewHolder, applyToCreator = { creator ->
                if (shouldIgnoreCache)
                    creator.skipCache()
                else
                    creator.setCacheKey(item.url)

                if (scaledPostSize != null && scaledPostSize.width > 0f && scaledPostSize.height > 0f) {
                    // Resizing is done only when both scaled dimensions are positive, so a
                    // zero-sized post falls through to the fallback branch.
                    creator
                        .resize(scaledPostSize.width, scaledPostSize.height)
                        .setPlaceholder(blankDrawable, normalize = !pingOnFailure)
                } else {
                    // With no usable size, a fallback at the same 104.ssp bound is loaded instead.
                    creator.loadFallback(callerViewHolder = this, size = 104.ssp)
                }

                creator.transform(BitmapTransform(cornerRadius = 6.ssp))
            }) { success ->
                if (!success && pingOnFailure) {
                    val currentFragment = recycler?.fragment
                    // The callback runs after the load, so the fragment and binding are checked
                    // again before the view is touched.
                    if (currentFragment != null && currentFragment.isUsable() && boundPosition == this@LoadImageAction.position) {
                        // Show the blank placeholder while pinging the link; reload once the ping succeeds,
                        // otherwise restore the previous drawable.
                        val failureDrawable = WeakReference(imageView.drawable)
                        imageView.setImageDrawable(blankDrawable)

                        // isViewValid is a lambda, so the ping can re-check the fragment and
                        // binding each time it is asked.
                        pingForLinkThatIsGeneratingWithCompletion(
                            item.url,
                            this,
                            isViewValid = {
                                val validFragment = recycler?.fragment
                                validFragment != null && validFragment.isUsable() && boundPosition == this@LoadImageAction.position
                            }
                        ) { pingSuccess ->
                            if (pingSuccess && boundPosition == this@LoadImageAction.position) {
                                // Reloading with pingOnFailure off means a second failure does not
                                // start another ping.
                                loadImage(this@LoadImageAction.position, item, pingOnFailure = false)
                            } else {
                                // The drawable is held only weakly, so nothing is restored if it
                                // has been collected or the holder was rebound.
                                if (boundPosition == this@LoadImageAction.position)
                                    failureDrawable.get()?.let(imageView::setImageDrawable)
                            }
                        }
                    }
                }
            }
        }
    }

}
