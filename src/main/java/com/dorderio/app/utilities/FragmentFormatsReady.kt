/*
 * Hides the hosting toolbar activity's progress indicator from a fragment.
 */
package com.dorderio.app.utilities

import com.dorderio.core.fragment.ScreenFragment

/**
 * Safe call: nothing is hidden when the fragment has no toolbarActivity.
 */
private suspend fun ScreenFragment.isFormatsReady() = toolbarActivity?.hideProgress()
