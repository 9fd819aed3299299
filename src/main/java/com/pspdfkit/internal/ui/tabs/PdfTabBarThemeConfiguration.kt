/*
 * Reads the tab bar's colors and pixel sizes once, during construction, from the theme of the
 * given context. The init block resolves the pspdf__TabBar attributes through the
 * pspdf__tabBarStyle theme attribute, with PSPDFKit.TabBar as the default style. It stores each
 * value in a read-only property and then recycles the attribute array. Any attribute the theme
 * leaves unset falls back to a library color or dimension resource.
 */
package com.pspdfkit.internal.ui.tabs

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

class PdfTabBarThemeConfiguration(private val context: Context) {

    companion object {
        @StyleableRes
        private val ATTRIBUTES = R.styleable.pspdf__TabBar

        @AttrRes
        private val ATTRIBUTES_RESOURCE = R.attr.pspdf__tabBarStyle

        /**
         * Used only when the theme does not set pspdf__tabBarStyle, because obtainStyledAttributes
         * applies the default style resource only if the style attribute resolves to nothing.
         */
        @StyleRes
        private val DEFAULT_STYLE_RESOURCE = R.style.PSPDFKit_TabBar
    }

    /**
     * Every property is fixed after construction, so a theme change needs a new instance.
     */
    @get:ColorInt
    val backgroundColor: Int

    @get:ColorInt
    val tabColor: Int

    @get:ColorInt
    val tabIndicatorColor: Int

    @get:ColorInt
    val tabTextColor: Int

    @get:ColorInt
    val tabTextColorSelected: Int

    @get:ColorInt
    val tabIconColor: Int

    @get:ColorInt
    val tabIconColorSelected: Int

    @get:Px
    val tabBarHeight: Int

    @get:Px
    val tabBarMinimumWidth: Int

    @get:Px
    val tabBarMaximumWidth: Int

    @get:Px
    val tabBarTextSize: Int

    @get:Px
    val tabBarItemMarginWidth: Int

    init {
        val theme: Resources.Theme = context.theme
        // With a null attribute set, values come only from the theme's style and the default
        // style, never from a view's layout XML.
        val attributes = theme.obtainStyledAttributes(null, ATTRIBUTES, ATTRIBUTES_RESOURCE, DEFAULT_STYLE_RESOURCE)

        backgroundColor = attributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__backgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color)
        )
        // Unlike the other colors, this one falls back to fully transparent when unset, rather
        // than to a library color resource.
        tabColor = attributes.getColor(R.styleable.pspdf__TabBar_pspdf__tabColor, Color.TRANSPARENT)
        tabIndicatorColor = attributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabIndicatorColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white_quarter_translucent)
        )
        tabTextColor = attributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabTextColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_light)
        )
        tabTextColorSelected = attributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabTextColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color_white)
        )
        tabIconColor = attributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_light)
        )
        tabIconColorSelected = attributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabIconColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color_white)
        )

        // getDimensionPixelSize converts to whole pixels, so a 48dp height at a density of 2 gives
        // 96.
        tabBarHeight = attributes.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarHeight,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_height)
        )
        tabBarMinimumWidth = attributes.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarMinimumWidth,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_minimum_width)
        )
        tabBarMaximumWidth = attributes.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarMaximumWidth,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_maximum_width)
        )
        tabBarTextSize = attributes.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarTextSize,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_text_size)
        )
        // The item margin is not themeable and always comes from the dimension resource.
        tabBarItemMarginWidth = context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_item_margin_width)

        // This call must stay after every read, because the array goes back to a shared pool and
        // cannot be read afterward.
        attributes.recycle()
    }
}
