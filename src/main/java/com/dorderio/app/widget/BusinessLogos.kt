/*
 * Shows a horizontal, endlessly looping carousel of business logo drawables, two per item, that
 * snaps to items and scrolls itself one column every two seconds. onResume starts a
 * self-rescheduling timer on a main-thread handler, and onPause stops it. ScrollPauseListener also
 * stops it when the user starts dragging. Each logo is sized to one column of the screen width and
 * is color-inverted in dark theme.
 */
package com.dorderio.app.widget

import android.graphics.ColorMatrixColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bekawestberg.loopinglayout.library.LoopingLayoutManager
import com.bekawestberg.loopinglayout.library.LoopingSnapHelper
import com.dorderio.app.Screen
import com.dorderio.core.base.dpAsPx
import com.dorderio.core.base.fixForScrollViews
import com.dorderio.core.base.isDarkTheme
import com.dorderio.core.base.recycler.ScrollListener
import com.dorderio.core.base.toResourceId
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.catchAndReport
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.setImage
import com.dorderio.core.util.setVerticalPadding
import com.dorderio.pdf.R
import kotlin.LazyThreadSafetyMode
import kotlin.Pair

class BusinessLogos : RecyclerScreenFragment<Pair<Int, Int>>() {

    override val screen = Screen.BUSINESS_LOGOS

    override fun setLayoutManager() {
        layoutManagerState = null
        // Without an attached activity no layout manager is applied.
        val activity = activity ?: return
        applyLayoutManager(LoopingLayoutManager(activity, RecyclerView.HORIZONTAL))
    }

    override val layoutId: Int
        get() = R.layout.fragment_horizontal_static_list

    override fun getItemLayoutId(viewType: Int) = R.layout.item_business_logos

    override val newScrollListener: ScrollListener<*>
        get() = ScrollPauseListener(this)

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        recyclerView.setVerticalPadding(16.dpAsPx)
        recyclerView.fixForScrollViews(true, false)
        // Makes each fling or auto-scroll settle aligned on an item.
        LoopingSnapHelper().attachToRecyclerView(recyclerView)
    }

    override val doInitialRefreshFromNetwork: Boolean
        get() = false

    override fun onRefreshDone() {}

    override fun createViewHolder(v: View, viewType: Int): RecyclerScreenFragment<Pair<Int, Int>>.ItemViewHolder =
        ViewHolder(v)

    private inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val ivImage1: ImageView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById<ImageView>(R.id.ivImage1)
        }
        private val ivImage2: ImageView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById<ImageView>(R.id.ivImage2)
        }

        // Sizing runs once per holder when it is created, not on every bind.
        init {
            ivImage1.sizeLogo()
            ivImage2.sizeLogo()
        }

        override fun bind(position: Int, item: Pair<Int, Int>) {
            // A failure while loading either image is reported instead of propagating out of bind.
            catchAndReport {
                ivImage1.setImage(item.first)
                ivImage2.setImage(item.second)
            }
        }
    }

    private fun ImageView.sizeLogo() {
        // Assumes the item layout gives each ImageView margin-aware layout params; anything else
        // throws ClassCastException.
        val params = layoutParams as ViewGroup.MarginLayoutParams
        // Example: a 1080 px portrait phone gives spanWidth 360, and with 8 px margins on each
        // side the logo is 344 px wide.
        params.width = spanWidth - params.leftMargin - params.rightMargin

        if (this@BusinessLogos.isDarkTheme)
            // The matrix maps each color channel c to 255 − c and leaves alpha unchanged.
            colorFilter = ColorMatrixColorFilter(INVERTED_COLORS_MATRIX)
    }

    // Number of logo columns visible at once depends on device size and orientation
    private val spanWidth: Int
        get() = screenSize.x / when {
            // Integer division truncates, so 2100 px across 7 columns gives exactly 300 px per
            // column.
            isTablet && isLandscape -> 7
            isTablet && !isLandscape -> 5
            !isTablet && isLandscape -> 5
            else -> 3
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainThreadHandler = Handler(Looper.getMainLooper())
    }

    private inner class AutoScrollTimer : Runnable {
        override fun run() {
            // Once the fragment is not alive, the timer stops rescheduling itself.
            if (isAlive) {
                (view?.parent as? View)?.getHitRect(scrollBounds)

                // scrollBounds first gets the parent's hit rect, then is overwritten with the
                // visible part of this view. It scrolls only when some of the view is visible, but
                // the loop keeps running while the view is off screen.
                if (view?.getLocalVisibleRect(scrollBounds) == true)
                    recyclerView.smoothScrollBy(spanWidth, 0)

                // Only one post is pending at a time because onPause removes it before onResume
                // posts again.
                mainThreadHandler.postDelayed(this, AUTO_SCROLL_INTERVAL_MS)
            } else
                mainThreadHandler.removeCallbacks(this)
        }
    }

    /**
     * Created in onCreate, which runs before onResume and onPause touch it.
     */
    private lateinit var mainThreadHandler: Handler

    private val timer = AutoScrollTimer()

    private val scrollBounds = Rect()

    override fun onPause() {
        mainThreadHandler.removeCallbacks(timer)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        mainThreadHandler.postDelayed(timer, AUTO_SCROLL_INTERVAL_MS)
    }

    /**
     * Example: page 0 pairs 1 and 2, page 12 pairs 25 and 1, and page 13 pairs 2 and 3. Each of
     * the 25 logos appears twice across the 25 pages.
     */
    override fun pages() = (0 until 25).map {
        val index1 = (it * 2) % 25 + 1 // Wrap indices into 1..25
        val index2 = (it * 2 + 1) % 25 + 1 // Wrap indices into 1..25
        // The drawable ID is looked up by name at runtime.
        val logo1ResId = "business_$index1".toResourceId("drawable")
        val logo2ResId = "business_$index2".toResourceId("drawable")
        logo1ResId to logo2ResId
    }

    companion object {
        private const val AUTO_SCROLL_INTERVAL_MS = 2000L

        private val INVERTED_COLORS_MATRIX = floatArrayOf(
            -1.0f, 0.0f, 0.0f, 0.0f,   255.0f,
             0.0f,-1.0f, 0.0f, 0.0f,   255.0f,
             0.0f, 0.0f,-1.0f, 0.0f,   255.0f,
             0.0f, 0.0f, 0.0f, 1.0f,     0.0f
        )
    }

    private class ScrollPauseListener(recycler: BusinessLogos) : ScrollListener<BusinessLogos>(recycler) {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only the start of a drag stops the timer, and nothing here restarts it, so
            // auto-scroll stays off until the next onResume.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                recycler?.run {
                    mainThreadHandler.removeCallbacks(timer)
                }
        }
    }
}
