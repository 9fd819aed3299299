/*
 * Answers permission queries through the package manager of the application context: system
 * feature lookups, runtime grant checks, and a scan of the permissions the package declares in its
 * manifest.
 */
package com.pspdfkit.internal.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.pspdfkit.utils.getSupportPackageInfo

internal class PermissionProviderImpl(context: Context) : PermissionProvider {

    private val context: Context

    init {
        // Only the application context is kept, so the provider does not hold on to a
        // shorter-lived context passed in by the caller.
        this.context = context.applicationContext
    }

    override fun hasFeature(feature: String): Boolean {
        return context.packageManager.hasSystemFeature(feature)
    }

    override fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    override fun hasPermissionInManifest(requiredPermission: String): Boolean {
        // If the package cannot be found, the exception is swallowed and the method returns false.
        try {
            val packageManager = context.packageManager
            // A package that requests no permissions gives a null array, which counts as not
            // declared.
            val requestedPermissions = packageManager
                .getSupportPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions ?: return false

            for (permission in requestedPermissions) {
                if (permission == requiredPermission) {
                    return true
                }
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        return false
    }
}
