package com.dorderio.app.fragments

import androidx.annotation.StringRes
import com.dorderio.core.fragment.ScreenFragment

/** Shows the activity's progress dialog with [messageId]. */
fun ScreenFragment.showProgress(@StringRes messageId: Int) = toolbarActivity?.showProgress(messageId)
