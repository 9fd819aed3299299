package com.dorderio.core.base.recycler

import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.util.isStationaryNetworkActive
import com.dorderio.core.util.launchInScope
import com.dorderio.core.util.picasso
import java.lang.ref.WeakReference

/**
 * A [RecyclerView.OnScrollListener] for use in any [Recycler] to pause Picasso requests while the
 * user is actively scrolling if no stationary network connection is active.
 */
@Suppress("unused", "MemberVisibilityCanBePrivate")
open class ScrollListener<T : Recycler<*>>(recycler: T) : RecyclerView.OnScrollListener() {

    /**
     * Held weakly so a listener left attached does not keep the recycler alive.
     */
    private val recyclerReference = WeakReference(recycler)

    val recycler: T?
        get() = recyclerReference.get()

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val recycler = recycler ?: return

        // Idle always resumes the tag, whatever the network or the disabled flag.
        if (newState == RecyclerView.SCROLL_STATE_IDLE)
            picasso.resumeTag(recyclerView)
        else if (!recycler.isDisabled)
            // The network lookup runs in the recycler's scope, so the scroll state may change
            // before it finishes.
            recycler.coroutineScope.launchInScope {
                val stationaryOnly = recycler.activity.isStationaryNetworkActive()

                // Ensure the user's state remained the same through the fetch of the network
                // information
                if (newState == recyclerView.scrollState) {
                    if (stationaryOnly)
                        picasso.resumeTag(recyclerView)
                    else if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                        picasso.pauseTag(recyclerView)
                }
            }
        else if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
            picasso.pauseTag(recyclerView)
    }
}
