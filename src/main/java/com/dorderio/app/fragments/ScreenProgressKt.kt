package com.dorderio.app.fragments

import com.dorderio.core.fragment.ScreenFragment

/** Shows or hides the progress bar of the screen's activity (its R.id.mainProgress). */
fun ScreenFragment.setProgressVisibility(visibility: Int) {
    toolbarActivity?.setProgressVisibility(visibility)
}
