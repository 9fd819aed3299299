/*
 * Base tour page for upgrade banners, where subclasses supply onBannerClicked and onCreateView
 * restyles the page after the superclass setup. In the company flow, the tag shows the
 * included-in-plan text, the background alternates with page position and plain text is recolored.
 * On every page the action view gets an UpgradeCarouselClickListener. Screens wider than 500 also
 * show a curve image and give the main image an end margin.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.core.view.forEach
import androidx.core.view.isVisible
import com.dorderio.app.fragments.UpgradeCarouselClickListener
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.tintBackground
import com.dorderio.core.util.backgroundColor
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.primaryColor
import com.dorderio.core.base.str
import com.dorderio.core.base.textColor
import com.dorderio.core.base.tintColor
import com.dorderio.core.fragment.TourPage
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.setImageTint
import com.dorderio.core.util.styled
import com.dorderio.pdf.R

abstract class BannerTour : TourPage() {
    protected val tvTag: TextView? by ViewProperty(this, R.id.tvTag, true)
    protected val bAction: TextView? by ViewProperty(this, R.id.bAction, true)

    abstract fun onBannerClicked()

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Runs first so the superclass setup is done before the restyling below.
        super.onCreateView(savedInstanceState)

        val companyFlow = isCompanyFlow

        if (companyFlow) {
            tvTag?.text = styled(str(R.string.included_in_plan))

            // Even positions use the primary color at alpha 51 of 255, about 20 percent, and odd
            // positions use the background color fully opaque; for example, position 2 gets a
            // faint primary tint and position 3 a solid background.
            val colorBase = if (position % 2 == 0)
                primaryColor(this)
            else
                backgroundColor(this)
            val alpha = if (position % 2 == 0)
                51
            else
                255

            applyBackgroundColor(colorBase, alpha)

            (view as? ViewGroup)?.forEach { v ->
                if (v.background == null && v is TextView && v !is Button)
                    // Only direct children are checked, and text views with their own background
                    // keep their color, as buttons do.
                    v.setTextColor(textColor(v.context))
            }
        }

        bAction?.setOnClickListener(UpgradeCarouselClickListener())

        // On wide screens the curve slice is tinted only in the company flow but shown in either
        // flow.
        if (screenSize.x > 500) {
            (view?.findViewById<View>(R.id.ivCurveSlice) as? ImageView)?.let { ivCurveSlice ->
                if (companyFlow)
                    ivCurveSlice.setImageTint(tintColor(ivCurveSlice))

                ivCurveSlice.isVisible = true
            }

            (view?.findViewById<View>(R.id.imageView)?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                // Converts 80 dp to pixels so the margin scales with screen density.
                marginEnd = dpToPx(80)
            }
        }
    }

    override val addNavigationBarMargin get() = false

    /**
     * Falls back to an empty name when there is no screen.
     */
    override val name get() = (screen?.title() ?: "")

    /**
     * Overrides must call this implementation, so the root background tint is kept.
     */
    @CallSuper
    protected open fun applyBackgroundColor(
        @ColorInt baseBackgroundColor: Int,
        @IntRange(from = 0, to = 255) alpha: Int
    ) {
        // Tints the root view's existing background drawable, and does nothing if the view or its
        // background is null.
        view?.background?.let { drawable ->
            drawable.tintBackground(
                baseBackgroundColor,
                0,
                activity,
                true,
                alpha
            )
        }
    }
}
