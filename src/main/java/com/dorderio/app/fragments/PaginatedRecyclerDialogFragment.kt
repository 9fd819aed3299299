/*
 * Adds page-by-page loading to a recycler dialog. Scrolling down, item changes and configuration
 * changes call checkForNewPage; when no page is loading and shouldLoadNextPage agrees, it sets
 * loadingNextItems, marks the fragment refreshing and calls loadNextPage. While that flag is set,
 * setRefreshing shows or removes a footer progress row instead of using the base handling.
 * insertItems can then resume a fling, using the speed measured by the scroll listener.
 */
package com.dorderio.app.fragments

import android.content.res.Configuration
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.paginationState
import com.dorderio.app.model.shouldLoadNextPage
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.RecyclerDialogFragment
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.launchMain
import com.dorderio.pdf.R
import kotlin.math.roundToInt

abstract class PaginatedRecyclerDialogFragment<T> : RecyclerDialogFragment<T>() {

    protected open val paginated: Boolean
        get() = true

    protected open val canHaveMorePagesIfEmpty: Boolean
        get() = false

    /**
     * Passed to shouldLoadNextPage as the last-visible-position offset, three times the span
     * count, e.g. 6 for a span count of 2.
     */
    protected open val paginationLastVisiblePositionOffset: Int
        get() = getSpanCount() * 3

    private var lastScrollTime = 0L
    private var scrollVelocityX = 0.0
    private var scrollVelocityY = 0.0
    /**
     * Set when a page request starts and cleared by setRefreshing(false); it blocks duplicate
     * requests and sends setRefreshing to the footer branch.
     */
    private var loadingNextItems = false
    private var showingPaginationProgress = false

    override fun setup() {
        super.setup()
        if (paginated)
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                    // A drag restarts the timing, and velocity is cleared only on axes that can
                    // still scroll forward, so at the end of the list the last speed stays for
                    // insertItems to reuse.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        lastScrollTime = System.currentTimeMillis()

                        if (rv.canScrollHorizontally(1))
                            scrollVelocityX = 0.0

                        if (rv.canScrollVertically(1))
                            scrollVelocityY = 0.0
                    }
                }

                override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                    if (0 < dy) {
                        // Speed is measured only while settling, as pixels moved divided by the
                        // seconds since the last callback, e.g. dy 40 over 0.016 s gives 2500
                        // px/s; a zero interval clears it rather than dividing by zero.
                        if (rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING && 0 < lastScrollTime) {
                            val now = System.currentTimeMillis()
                            val secs = (now - lastScrollTime) / 1_000.0
                            lastScrollTime = now
                            if (secs == 0.0) {
                                scrollVelocityX = 0.0
                                scrollVelocityY = 0.0
                            } else {
                                scrollVelocityX = dx / secs
                                scrollVelocityY = dy / secs
                            }
                        }

                        checkForNewPage(false)
                    } else if (0 > dy) {
                        scrollVelocityX = 0.0
                        scrollVelocityY = 0.0
                    }
                }
            })
    }

    override fun setItems(items: Collection<T>?) {
        super.setItems(items)
        checkForNewPage()
    }

    override fun insertItems(position: Int, items: Collection<T>) {
        // When this insert is the awaited page, the running scroll is stopped here and may be
        // replaced by a fresh fling below.
        val wasFetchingNext = loadingNextItems
        if (wasFetchingNext)
            stopScroll()

        super.insertItems(position, items)
        checkForNewPage()

        // The resumed fling uses half the recorded speed and stores it, so with no new measurement
        // 2000 px/s becomes 1000, then 500.
        val nextScrollVelocityX = scrollVelocityX / 2.0
        val nextScrollVelocityY = scrollVelocityY / 2.0

        // Keep the user's scroll momentum going into the newly loaded page
        if (wasFetchingNext && (nextScrollVelocityX > 0.0 || nextScrollVelocityY > 0.0)) {
            scrollVelocityX = nextScrollVelocityX
            scrollVelocityY = nextScrollVelocityY

            if (isAlive())
                recyclerView.fling(nextScrollVelocityX.roundToInt(), nextScrollVelocityY.roundToInt())
        }
    }

    protected open val hasMorePages: Boolean
        get() = paginationState().hasMore()

    /**
     * Only the footer layout is known here; other view types throw, so subclasses must override
     * and call super only for the footer.
     */
    override fun getItemLayoutId(viewType: Int): Int =
            if (viewType == Recycler.FOOTER_VIEW)
                R.layout.progress_pagination
            else
                throw IllegalStateException("Must implement getItemLayoutId and only call super for viewType = Recycler.FOOTER_VIEW")

    override fun createViewHolder(v: View, viewType: Int): ViewHolder =
        if (viewType == Recycler.FOOTER_VIEW)
            FooterViewHolder(v)
        else
            throw IllegalStateException("Must implement createViewHolder and only call super for viewType = Recycler.FOOTER_VIEW")

    private inner class FooterViewHolder(v: View) : ViewHolder(v)

    /**
     * The single footer slot sits at position items.size, which is where the progress row is
     * inserted and removed.
     */
    override val footerViewCount: Int
        get() = if (paginated) 1 else 0

    override fun onRefresh() {
        fetchItems(true)
    }

    protected open fun fetchItems(refresh: Boolean = false) {
    }

    protected open fun loadNextPage() {
        fetchItems(false)
    }

    override fun setRefreshing(refreshing: Boolean) {
        // While a page loads, the base handling is skipped: the flag clears on false, the empty
        // view shows only when not refreshing and empty, and the footer row is added or removed.
        if (loadingNextItems) {
            lifecycleScope.launchMain {
                if (!refreshing) {
                    loadingNextItems = false
                }

                emptyView?.visibility = if (!refreshing && showEmptyView && isEmpty()) View.VISIBLE else View.GONE

                if (refreshing && !showingPaginationProgress && isAlive()) {
                    // Posting defers the insert notification until after the current recycler
                    // callback.
                    recyclerView.post { showPaginationProgress() }
                } else if (!refreshing && showingPaginationProgress) {
                    showingPaginationProgress = false
                    notifyItemRemoved(items.size)
                }
            }
        } else {
            super.setRefreshing(refreshing)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        checkForNewPage(false)
    }

    /**
     * Checks if it is time to load more data.
     * @param delay Whether to run the check delayed instead of right away
     */
    protected fun checkForNewPage(delay: Boolean = true) {
        if (delay) {
            runDelayed {
                checkForNewPageNow()
            }
        } else {
            checkForNewPageNow()
        }
    }

    override val isIdle: Boolean
        get() = super.isIdle && !loadingNextItems

    private fun checkForNewPageNow() {
        // The flag is set before setRefreshing() so that call takes the footer branch above.
        if (paginated && !loadingNextItems && shouldLoadNextPage(canHaveMorePagesIfEmpty, paginationLastVisiblePositionOffset) { hasMorePages }) {
            loadingNextItems = true
            setRefreshing()
            loadNextPage()
        }
    }

    private fun PaginatedRecyclerDialogFragment<T>.showPaginationProgress() {
        showingPaginationProgress = true
        notifyItemInserted(items.size)
    }
}
