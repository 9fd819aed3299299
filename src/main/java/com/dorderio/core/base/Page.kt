package com.dorderio.core.base

import android.content.Intent
import android.graphics.Point
import com.dorderio.core.fragment.ScreenFragment

interface Page : ScreenNames {
    /** The screen's index in Config.screens (an enum's ordinal). */
    val ordinal: Int

    /**
     * Typical intent with dataset that is intended to launch or pre-configure a screen.
     */
    val asIntent: Intent
        get() = Intent().putExtra(EXTRA_SCREEN, ordinal)

    /**
     * A null origin leaves the intent without coordinate extras.
     */
    fun asIntent(origin: Point? = null): Intent =
        asIntent.let { i -> origin?.let { i.putExtra(EXTRA_ORIGIN_X, it.x).putExtra(EXTRA_ORIGIN_Y, it.y) } ?: i }

    fun create(): ScreenFragment

    /** The screen's name in analytics events: "FORMATS" is "formats". */
    fun analyticsName(): String = name.lowercase().replace('_', ' ')

    /** The screen's title: "TOUR_BANNER_FONTS" is "Tour banner fonts". */
    fun title(): String = analyticsName().replaceFirstChar { it.uppercase() }

    companion object {
        const val EXTRA_SCREEN = "extra_screen"
        const val EXTRA_ORIGIN_X = "extra_origin_x"
        const val EXTRA_ORIGIN_Y = "extra_origin_y"

        /**
         * Returns null when the extra is absent (-1) or outside Config.screens.
         */
        fun fromIntent(data: Intent) =
            data.getIntExtra(EXTRA_SCREEN, -1).takeIf { it in Config.screens.indices }?.let { Config.screens[it] }

        /**
         * Removing the extra makes a second call on the same intent return null.
         */
        fun takeFromIntent(data: Intent): Page? = fromIntent(data).also {
            data.removeExtra(EXTRA_SCREEN)
        }
    }
}
