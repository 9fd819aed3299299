package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** Shown now: resumed, visible, the selected page where it is a pager's, and so are its parents. */
@Suppress("DEPRECATION")
val Fragment.isVisibleOnScreen: Boolean
    get() = isResumed && isVisible && userVisibleHint && (parentFragment?.isVisibleOnScreen ?: true)
