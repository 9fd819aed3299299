/*
 * A lambda that passes the bottom system-window inset to setBottomPadding on the given view.
 */
package com.dorderio.app.activity

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.dorderio.core.util.setBottomPadding

internal val creditPacksInsetListener = { v: View, insets: WindowInsetsCompat ->
    v.setBottomPadding(insets.systemWindowInsetBottom)
}
