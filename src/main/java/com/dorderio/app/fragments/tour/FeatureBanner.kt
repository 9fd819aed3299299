package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.widget.TextView
import androidx.core.view.isVisible
import com.dorderio.app.Screen
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.toKeyCase
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R

/**
 * One TOUR_BANNER page of the banner carousel (argScreen names which): the feature's title and, for
 * a paid feature, an action opening the upgrade, or for one with a screen, an action opening it.
 */
class FeatureBanner : BannerTour() {
    companion object {
        fun of(screen: Screen): FeatureBanner = FeatureBanner().withArgs("argScreen" to screen.name)

        /** The banners of what a paid plan unlocks. */
        private val UPGRADES = setOf(Screen.TOUR_BANNER_UPGRADE, Screen.TOUR_BANNER_CUSTOMIZATION_TRIAL, Screen.TOUR_BANNER_FONTS)
    }

    override val screen: Screen
        get() = Screen.valueOf(requireArguments().getString("argScreen")!!)

    override val layoutId: Int get() = R.layout.fragment_tour_banner

    /** The screen the banner's feature is used on, where the app has one. */
    private val target: Screen?
        get() = when (screen) {
            Screen.TOUR_BANNER_CONVERT -> Screen.CONVERT_FILES
            Screen.TOUR_BANNER_IMAGES -> Screen.IMAGES
            Screen.TOUR_BANNER_SHARE -> Screen.TEAM
            else -> null
        }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        view?.findViewById<TextView>(R.id.tvTitle)?.text = name
        bAction?.isVisible = screen in UPGRADES || target != null
    }

    override fun onBannerClicked() {
        if (screen in UPGRADES)
            activity.openUpgrade(screen.name.toKeyCase())
        else target?.let { startActivity(it.asIntent.setClass(requireContext(), ContainerActivity::class.java)) }
    }
}
