/*
 * Shows a processing progress indicator through the fragments package's showProgress helper.
 */
package com.dorderio.app.utilities

import com.dorderio.app.fragments.showProgress
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R

/**
 * Displays a progress.
 */
private suspend fun ScreenFragment.showProcessing() {
    // The raw resource id is passed; that helper handles its lookup.
    showProgress(R.string.processing)
}
