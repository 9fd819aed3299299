package com.dorderio.core.util

import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/** Shows [message] over the screen in [color] for a Snackbar [duration], with a button [actionText] that runs [action]. */
fun Fragment.showSnackbar(message: String?, duration: Int, color: Int, actionText: String, action: () -> Unit) {
    val parent = view ?: return
    Snackbar.make(parent, message.orEmpty(), duration).setBackgroundTint(color).setAction(actionText) { action() }.show()
}
