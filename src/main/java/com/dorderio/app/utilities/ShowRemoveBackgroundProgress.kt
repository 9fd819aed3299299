/*
 * Opens a cancellable progress dialog on the fragment's host activity with a fixed
 * remove-background message.
 */
package com.dorderio.app.utilities

import androidx.fragment.app.Fragment

fun Fragment.showRemoveBackgroundProgress() {
    showProgressDialog(
        activity,
        "Remove background from stock",
        cancellable = true
    )
}
