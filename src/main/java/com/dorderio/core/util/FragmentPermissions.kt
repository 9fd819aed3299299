package com.dorderio.core.util

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * True when all [permissions] are granted; otherwise the fragment asks for them with [requestCode]
 * (its onRequestPermissionsResult gets the answer) and false is returned.
 */
fun Fragment.checkPermissions(requestCode: Int, vararg permissions: String): Boolean {
    val context = context ?: return false
    val missing = permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
    if (missing.isEmpty()) return true
    @Suppress("DEPRECATION")
    requestPermissions(missing.toTypedArray(), requestCode)
    return false
}
