package com.dorderio.app.fragments.create

import com.dorderio.core.util.FragmentUtils2

/**
 * Availability is decided from the viewer alone, through FragmentUtils2.
 */
internal suspend fun ImageViewer.checkLargerVersion(url: String) =
    FragmentUtils2.isLargerVersionAvailable(this)
