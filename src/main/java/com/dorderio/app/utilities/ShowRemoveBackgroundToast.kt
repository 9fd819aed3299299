/*
 * Shows a fixed remove-background toast on the fragment's host activity.
 */
package com.dorderio.app.utilities

import androidx.fragment.app.Fragment
import com.dorderio.core.util.showToast

fun Fragment.showRemoveBackgroundToast() {
    activity.showToast("Remove background from stock")
}
