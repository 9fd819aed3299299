package com.dorderio.app

import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.hidesCreateTab
import com.dorderio.app.utilities.isPdfEditor

/** The tabs of the main screen's bottom bar, each showing one screen. */
enum class BottomTab(val screen: Screen?) {
    CREATE(Screen.CREATE),
    IMAGES(Screen.IMAGES),
    BRAND_ASSETS(Screen.BRAND_ASSETS),
    MORE(null);

    /**
     * The brand assets tab shows a company workspace's assets; the images tab is the design app's.
     * The others are always there.
     */
    fun isAvailable() = when (this) {
        BRAND_ASSETS -> isCompanyFlow
        IMAGES -> !isPdfEditor
        else -> true
    }

    companion object {
        /** Create, or More (the app's tools) where there is no create tab. */
        @JvmStatic
        fun defaultTab() = if (hidesCreateTab()) MORE else CREATE
    }
}
