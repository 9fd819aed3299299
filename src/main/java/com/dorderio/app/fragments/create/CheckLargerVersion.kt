package com.dorderio.app.fragments.create

import com.dorderio.core.util.FragmentUtils

/**
 * Availability is decided from the viewer alone, through FragmentUtils.
 */
internal suspend fun ImageViewer.checkLargerVersion(url: String) =
    FragmentUtils.isLargerVersionAvailable(this)
