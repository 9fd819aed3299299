/*
 * Adds paged loading to a recycler screen. Scrolling, added items, setItems and configuration
 * changes all lead to checkForNewPageNow. When shouldLoadNextPage passes, it sets
 * loadingNextItems, starts refreshing and calls fetchNextPage. While loadingNextItems is set,
 * setRefreshing shows or removes a single progress footer row instead of deferring to the base
 * refresh handling, and the flag clears when refreshing stops. The scroll listener records a
 * downward fling velocity so addItems can resume the fling at half speed once a page arrives.
 * Subclasses supply fetchItems and their own view holders and layouts, calling up here only for
 * the footer type -1.
 */
package com.dorderio.app.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Dorderio
import com.dorderio.app.model.paginationState
import com.dorderio.app.model.shouldLoadNextPage
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.signIn
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.launchMain
import com.dorderio.core.util.setTextResource
import com.dorderio.pdf.R
import kotlin.math.roundToInt

abstract class PaginatedRecyclerScreenFragment<T : Any> : RecyclerScreenFragment<T>() {
    inner class PaginatedViewHolder(v: View) : ItemViewHolder(v)

    open fun isPaginated() = isSignedInIfRequired()
    open fun canHaveMorePagesIfEmpty() = false
    /**
     * Passed to shouldLoadNextPage as the last-visible-position offset; with 2 spans it is 6.
     */
    protected open fun paginationLastVisiblePositionOffset() = spanCount() * 3

    val repository: Repository get() = Dorderio.repository

    /**
     * Set only in checkForNewPageNow and cleared only when setRefreshing(false) runs during a page
     * load; it blocks duplicate page requests and keeps isIdle false.
     */
    private var loadingNextItems = false
    /**
     * True while the footer row is in the adapter; footerCount reads it.
     */
    private var showingPaginationProgress = false

    override val doInitialRefreshFromNetwork get() = needsRefresh() && isSignedInIfRequired()

    override fun showRefreshButton() = !isSignedInIfRequired()

    open fun showSignInButton(): Boolean = false

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)

        // Without a signed-in user, the refresh button is relabelled and its click starts sign-in
        // instead.
        if (showSignInButton() && !isSignedIn) {
            (refreshButton() as? TextView)?.setTextResource(R.string.sign_in)
            refreshButton()?.setOnClickListener { signIn(null) }
        }
    }

    override fun refreshFromNetwork() {
        // If the sign-in requirement is unmet, refreshing is stopped at once so the indicator does
        // not stay on.
        if (isSignedInIfRequired())
            fetchItems(true)
        else
            stopRefreshing()
    }

    override fun refresh() {
        startRefreshing()
        refreshFromNetwork()
    }

    override val isIdle get() = super.isIdle && !loadingNextItems

    open fun fetchItems(refresh: Boolean = false) {}

    open fun fetchNextPage() {
        fetchItems()
    }

    /**
     * True when no sign-in button is shown or the user is signed in.
     */
    fun isSignedInIfRequired() = !showSignInButton() || isSignedIn

    open fun hasMorePages() = paginationState().hasMore()

    private fun checkForNewPageNow() {
        // The loadingNextItems check stops a second request while a page is in flight;
        // hasMorePages is passed as a lambda.
        if (isPaginated() && !loadingNextItems && shouldLoadNextPage(canHaveMorePagesIfEmpty(), paginationLastVisiblePositionOffset()) { hasMorePages() }) {
            loadingNextItems = true

            // Runs after the flag is set, so setRefreshing takes the footer path.
            startRefreshing()

            fetchNextPage()
        }
    }

    fun checkForNewPage(delay: Boolean = true) {
        if (delay)
            // The scroll listener and configuration changes pass false to check immediately.
            runDelayed { checkForNewPageNow() }
        else
            checkForNewPageNow()
    }

    override fun addItems(position: Int, items: Collection<T>) {
        // Captured before stopRefreshing so the fling decision reflects whether this batch
        // answered a page request.
        val loadingNext = loadingNextItems

        if (loadingNext)
            stopRefreshing()

        super.addItems(position, items)

        // Checks again, since the new items may still leave the list short enough to need another
        // page.
        checkForNewPage()

        // Resume the fling at half the velocity after loading more items

        val flingX = scrollVelocityX / 2
        val flingY = scrollVelocityY / 2

        // Example: a 3000 px/s vertical fling resumes at 1500, and the halved value is stored, so
        // later pages give 750, then 375.
        if (loadingNext && (flingX > 0 || flingY > 0)) {
            scrollVelocityX = flingX
            scrollVelocityY = flingY
            if (isAlive()) recyclerView().fling(flingX.roundToInt(), flingY.roundToInt())
        }
    }

    override fun setItems(items: Collection<T>?) {
        super.setItems(items)

        checkForNewPage()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        checkForNewPage(false)
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        if (isPaginated())
            recyclerView().addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Starting a drag resets the velocity on any axis that can still scroll
                    // forward and marks the time for the next velocity sample.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        lastScrollTime = System.currentTimeMillis()

                        if (recyclerView.canScrollHorizontally(1))
                            scrollVelocityX = 0.0

                        if (recyclerView.canScrollVertically(1))
                            scrollVelocityY = 0.0
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 0) {
                        // Velocity is this callback's distance over the time since the last one.
                        // For example, dy 40 after 10 ms gives 4000 px/s. A zero interval zeroes
                        // the velocity rather than dividing by zero.
                        if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING && lastScrollTime > 0) {
                            val now = System.currentTimeMillis()
                            val elapsed = (now - lastScrollTime) / 1000.0
                            lastScrollTime = now

                            if (elapsed == 0.0) {
                                scrollVelocityX = 0.0
                                scrollVelocityY = 0.0
                            } else {
                                scrollVelocityX = dx / elapsed
                                scrollVelocityY = dy / elapsed
                            }
                        }

                        checkForNewPage(false)
                    } else if (dy < 0) {
                        // Scrolling back cancels any stored fling, so no fling resumes after the
                        // next page.
                        scrollVelocityX = 0.0
                        scrollVelocityY = 0.0
                    }
                }
            })
    }

    private var lastScrollTime: Long = 0
    private var scrollVelocityX = 0.0
    private var scrollVelocityY = 0.0

    // -1 is the footer view type
    override fun getFooterViewType(position: Int) = -1

    /**
     * Only the footer type -1 is handled; any other type fails with an error.
     */
    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = when (viewType) {
        -1 -> PaginatedViewHolder(v)
        else -> error("Must implement createViewHolder and only call super for viewType = Recycler.FOOTER_VIEW")
    }

    override fun getItemLayoutId(viewType: Int) = when (viewType) {
        -1 -> R.layout.progress_pagination
        else -> error("Must implement getItemLayoutId and only call super for viewType = Recycler.FOOTER_VIEW")
    }

    /**
     * The footer row exists only while a next page is loading, from its posted insert on, so the
     * adapter's count never changes ahead of its notification.
     */
    override val footerCount get() = if (isPaginated() && showingPaginationProgress) 1 else 0

    override fun setRefreshing(refreshing: Boolean) {
        // During a page load, state changes run in a main-thread coroutine. The refresh button
        // hides while refreshing, when it should not show, or when items exist.
        if (loadingNextItems) {
            lifecycleScope.launchMain {
                if (!refreshing)
                    loadingNextItems = false

                refreshButton()?.visibility = if (refreshing || !showRefreshButton() || items.isNotEmpty()) View.GONE else View.VISIBLE

                if (refreshing && !showingPaginationProgress && isAlive())
                    // The insert is posted, and showPaginationProgress checks the flags again
                    // because the load may have ended before it runs.
                    recyclerView().post(::showPaginationProgress)
                else if (!refreshing && showingPaginationProgress) {
                    showingPaginationProgress = false

                    // showingPaginationProgress is already false here, so the footer count is 0 and
                    // the removed position list.size is where the footer stood.
                    notifyItemRemoved(items.size)
                }
            }
        } else {
            super.setRefreshing(refreshing)
        }
    }

    /**
     * The flag is set before notifying, so footerCount is already 1 when the adapter sees the
     * insert. With 20 items the footer goes to position 20.
     */
    private fun showPaginationProgress() {
        if (!loadingNextItems || showingPaginationProgress) return
        showingPaginationProgress = true

        notifyItemInserted(items.size)
    }

}
