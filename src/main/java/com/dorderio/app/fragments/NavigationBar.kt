package com.dorderio.app.fragments

import android.graphics.Color
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.getThemeColorOf

/** Colours the navigation bar: solid (the window's background) while a sheet covers it, else see-through. */
fun ToolbarActivity.updateNavigationBar(solid: Boolean) {
    window.navigationBarColor = if (solid) getThemeColorOf(android.R.attr.colorBackground) else Color.TRANSPARENT
}
