package com.dorderio.app.utilities

import androidx.fragment.app.Fragment

/**
 * Passes activity, which is null while the fragment is not attached.
 */
fun Fragment.showRemoveBackgroundToast() {
    showToast(activity, "Remove background from stock")
}
