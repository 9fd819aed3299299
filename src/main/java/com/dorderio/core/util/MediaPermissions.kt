package com.dorderio.core.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun hasPermission(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/** The permissions that reading the user's media needs on this Android version. */
object MediaPermissions {
    object Storage {
        val readImages: String
            get() = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        val readVideos: String
            get() = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_EXTERNAL_STORAGE
        val readAudio: String
            get() = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE
    }
}

/** True when [permission] is held; else the fragment asks for it with [requestCode] ([checkPermissions]). */
fun hasPermission(fragment: Fragment, requestCode: Int, permission: String): Boolean = fragment.checkPermissions(requestCode, permission)

/** The fragment's context lacks [permission] (or it has no context). */
fun Fragment.isMissingPermission(permission: String): Boolean = context?.let { !hasPermission(it, permission) } ?: true

/** A permission request's answer that refused at least one of them. */
fun IntArray.isPermissionDenied(): Boolean = any { it != PackageManager.PERMISSION_GRANTED }

/** True when every one of [permissions] is held; else asks for those missing, answered to onRequestPermissionsResult with [requestCode]. */
fun Fragment.requestPermissionsIfNeeded(requestCode: Int, vararg permissions: String): Boolean {
    val missing = permissions.filter { isMissingPermission(it) }
    if (missing.isEmpty()) return true
    @Suppress("DEPRECATION")
    requestPermissions(missing.toTypedArray(), requestCode)
    return false
}
