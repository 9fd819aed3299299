/*
 * Shows the loading indicator by setting View.VISIBLE when the receiver is a ScreenFragment or
 * DialogScreenFragment; any other Fragment does nothing.
 */
package com.dorderio.app.utilities

import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.ScreenFragment

fun Fragment.showLoadingForFragment() = when (this) {
    is ScreenFragment -> setLoadingVisibility(View.VISIBLE)
    is DialogScreenFragment -> setLoadingVisibility(View.VISIBLE)
    else -> Unit
}
