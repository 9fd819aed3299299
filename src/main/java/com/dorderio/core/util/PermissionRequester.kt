package com.dorderio.core.util

import android.content.pm.PackageManager

/** A screen that asks for permissions and takes the user's answer. */
interface PermissionRequester {
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
}

/** True when any of the answered permissions was refused. */
fun permissionsDenied(grantResults: IntArray): Boolean = grantResults.any { it != PackageManager.PERMISSION_GRANTED }
