/*
 * Reads the settings dialog's colors, border widths, preview images and animation page locations
 * from the current theme once, at construction, into read-only properties. Two styled attribute
 * arrays are obtained: one from the theme's pspdf__SettingsDialog attributes and one resolved
 * through the mode-picker item style. Kotlin runs property initializers top to bottom, so every
 * read from the second array finishes before the init block recycles it.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils.getThemeColor

@StabilityInferred(parameters = 0)
class SettingsThemeConfiguration(context: Context) {

    val typedArray: TypedArray = context.theme.obtainStyledAttributes(R.styleable.pspdf__SettingsDialog)

    val selectedColor: Int = getThemeColor(context, R.attr.pspdf__settings_selected_color)
    val unselectedColor: Int = getThemeColor(context, R.attr.pspdf__settings_preset_unselected_border_color)
    val unselectedTextColor: Int = getThemeColor(context, R.attr.pspdf__settings_preset_label_textcolor)
    val horizontalDrawable: Drawable? = typedArray.getDrawable(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_still_image_horizontal)
    val verticalDrawable: Drawable? = typedArray.getDrawable(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_still_image_vertical)
    /**
     * When the theme leaves a width unset, it falls back to 3 px here and 1 px for the unselected
     * width below; getDimension returns that default as given, with no density scaling.
     */
    val selectedBorderWidth: Float =
        typedArray.getDimension(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_selected_border_width, 3f)
    val unselectedBorderWidth: Float =
        typedArray.getDimension(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_unselected_border_width, 1f)
    val background: Int =
        getThemeColor(context, android.R.attr.colorBackground, R.color.pspdf__color_white)
    val dividerColor: Int = getThemeColor(context, R.attr.pspdf__settings_divider_color, R.color.pspdf__color_white)
    val titleTextColor: Int = getThemeColor(context, R.attr.pspdf__settings_section_title_textcolor)
    val labelTextColor: Int = getThemeColor(context, R.attr.pspdf__settings_section_label_textcolor)
    /**
     * A missing string attribute falls back to a fixed light-variant page, and the horizontal
     * value below does the same.
     */
    val animationUrlVertical: String =
        typedArray.getString(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_animation_url_vertical)
            ?: "https://appassets.androidplatform.net/assets/pspdfkit/settings-animations/vertical-single-scroll-light.html"
    val animationUrlHorizontal: String =
        typedArray.getString(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_animation_url_horizontal)
            ?: "https://appassets.androidplatform.net/assets/pspdfkit/settings-animations/horizontal-single-scroll-light.html"

    /**
     * No attribute set is passed, so values come from the style named by
     * pspdf__settingsModePickerItemStyle, or from PSPDFKit_SettingsModePickerItem when the theme
     * names none.
     */
    private val settingsModePickerItemTypedArray: TypedArray = context.theme.obtainStyledAttributes(
        null,
        R.styleable.pspdf__SettingsModePickerItem,
        R.attr.pspdf__settingsModePickerItemStyle,
        R.style.PSPDFKit_SettingsModePickerItem
    )

    /**
     * Nullable because both the styled lookup and the bundled color-state-list lookup can yield
     * null.
     */
    val colorStateList: ColorStateList? = settingsModePickerItemTypedArray.getColorStateList(R.styleable.pspdf__SettingsModePickerItem_pspdf__itemTint)
        ?: ContextCompat.getColorStateList(context, R.color.pspdf__settings_mode_picker_item)

    val ignoreTint: Boolean = settingsModePickerItemTypedArray.getBoolean(R.styleable.pspdf__SettingsModePickerItem_pspdf__ignoreTint, false)

    init {
        // Must stay after colorStateList and ignoreTint: moving it above them would make their
        // reads hit an already recycled array.
        settingsModePickerItemTypedArray.recycle()
    }
}
