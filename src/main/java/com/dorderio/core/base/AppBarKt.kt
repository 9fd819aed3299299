package com.dorderio.core.base

import androidx.core.view.updatePadding
import com.google.android.material.appbar.AppBarLayout

/** An app bar of a screen drawn under the status bar: it is padded by the top inset so its content stays below it. */
fun AppBarLayout.configureAppBar() = setOnApplyWindowInsets { insets -> updatePadding(top = insets.systemWindowInsetTop) }
