/*
 * Maps the current settings state and page configuration enums to drawable and string resource IDs
 * for a settings menu. Label lookups read the live options held by a SettingsState. Title and icon
 * lookups on the enums depend only on the enum value. Menu item types that are not handled return
 * 0 instead of a resource ID.
 */
package com.pspdfkit.ui.settings.components

import com.pspdfkit.R
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.ui.settings.SettingsState

/**
 * The scroll mode comes in as a parameter, but the direction check reads options.scrollDirection
 * from the state, so both sources decide the icon.
 */
fun SettingsState.getDirectionIcon(it: PageScrollMode) =
    when {
        // Per-page mode is checked first, so PER_PAGE with a HORIZONTAL direction still gives the
        // jump icon.
        it == PageScrollMode.PER_PAGE -> R.drawable.pspdf__ic_settings_jump
        options.scrollDirection == PageScrollDirection.HORIZONTAL -> R.drawable.pspdf__ic_settings_continuous_horizontal
        else -> R.drawable.pspdf__ic_settings_continuous_vertical
    }

/**
 * Any layout mode other than SINGLE or DOUBLE falls through to the automatic layout icon.
 */
fun PageLayoutMode.getIcon() =
    when (this) {
        PageLayoutMode.SINGLE -> R.drawable.pspdf__ic_settings_single_layout
        PageLayoutMode.DOUBLE -> R.drawable.pspdf__ic_settings_double_layout
        else -> R.drawable.pspdf__ic_settings_automatic_layout
    }

fun SettingsState.getLabel(type: SettingsMenuItemType): Int =
    when (type) {
        // Unlike getDirectionIcon, this branch reads the scroll mode from the state's options
        // instead of a parameter.
        SettingsMenuItemType.PAGE_TRANSITION -> when {
            options.scrollMode == PageScrollMode.PER_PAGE -> R.string.pspdf__settings_menu_jump
            else -> R.string.pspdf__settings_menu_continuous
        }
        SettingsMenuItemType.PAGE_LAYOUT -> when (options.layoutMode) {
            PageLayoutMode.SINGLE -> R.string.pspdf__settings_menu_single
            PageLayoutMode.DOUBLE -> R.string.pspdf__settings_menu_double
            else -> R.string.pspdf__settings_menu_auto
        }
        SettingsMenuItemType.SCROLL_DIRECTION ->
            when {
                options.scrollDirection == PageScrollDirection.HORIZONTAL -> R.string.pspdf__settings_menu_horizontal
                else -> R.string.pspdf__settings_menu_vertical
            }
        else -> 0
    }

/**
 * Types other than the three listed return 0, so callers must treat 0 as having no title.
 */
fun SettingsMenuItemType.getTitle(): Int =
    when (this) {
        SettingsMenuItemType.PAGE_TRANSITION -> R.string.pspdf__settings_menu_page_transition
        SettingsMenuItemType.PAGE_LAYOUT -> R.string.pspdf__settings_menu_page_layout
        SettingsMenuItemType.SCROLL_DIRECTION -> R.string.pspdf__settings_menu_scroll_direction
        else -> 0
    }

/**
 * Every direction other than HORIZONTAL gets the vertical icon.
 */
fun PageScrollDirection.getIcon() = when (this) {
    PageScrollDirection.HORIZONTAL -> R.drawable.pspdf__ic_settings_horizontal
    else -> R.drawable.pspdf__ic_settings_vertical
}
