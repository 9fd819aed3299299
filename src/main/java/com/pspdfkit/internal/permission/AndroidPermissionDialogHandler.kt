package com.pspdfkit.internal.permission

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager

/**
 * An [AndroidPermissionHandler] that provides general permission request handling.
 */
private open class AndroidPermissionDialogHandler(private val permissions: Array<String>, @StringRes private val rationaleStringRes: Int) : AndroidPermissionHandler {
    companion object {
        /** Unique identifier for the [PermissionFragment] instance handling our permissions */
        private const val FRAGMENT_TAG = "com.pspdfkit.internal.permission.AndroidPermissionDialogHandler.FRAGMENT_TAG"
    }

    private fun hasPermissions(provider: PermissionProvider): Boolean {
        for (permission in permissions) {
            if (!provider.hasPermission(permission)) return false
        }
        return true
    }

    override fun handlesPermission(permission: String): Boolean {
        return permissions.contains(permission)
    }

    @SuppressLint("CommitTransaction")
    override fun requestPermissions(
        context: Context,
        fragmentManager: FragmentManager,
        permissionProvider: PermissionProvider,
        callback: (Boolean) -> Unit
    ) {
        // When all permissions are held (or the array is empty), no fragment is used and the
        // callback gets true at once.
        if (hasPermissions(permissionProvider)) {
            callback(true)
            return
        }

        // One fragment, found by tag, serves every request; a new one is created only when none is
        // attached.
        var fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG)
        if (fragment == null) {
            fragment = PermissionFragment(permissions)
        }
        val permissionFragment = fragment as PermissionFragment

        // Make sure to set the permission callback every time a new request is made.
        permissionFragment.onPermissionGrantedCallback = callback
        permissionFragment.permissionsRationale = rationaleStringRes

        // Adding the fragment and starting the request are deferred to a main-thread message
        // rather than run inline.
        Handler(Looper.getMainLooper()).post {
            if (!permissionFragment.isAdded) {
                fragmentManager.beginTransaction()
                    .add(permissionFragment, FRAGMENT_TAG)
                    // We'll ask for permissions immediately so don't add this fragment to the back stack.
                    .commitNow()
            }
            // A request already in flight is not restarted; its result goes to the callback set
            // above.
            if (!permissionFragment.hasPendingRequest) {
                permissionFragment.requestPermissions()
            }
        }
    }
}
