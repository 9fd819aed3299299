package com.dorderio.app.utilities

import androidx.fragment.app.Fragment

/**
 * Opens the app's entry screen, where a signed-out user signs in; [requestCode] is the flow that
 * asked for it (null for a plain sign-in).
 */
fun Fragment.signIn(@Suppress("UNUSED_PARAMETER") requestCode: Long?) {
    val context = context ?: return
    context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { startActivity(it) }
}
