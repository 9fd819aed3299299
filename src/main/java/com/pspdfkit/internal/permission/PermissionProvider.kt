/*
 * Declares checks for system features, granted permissions and manifest-declared permissions; the
 * companion factory returns the implementation backed by a context.
 */
package com.pspdfkit.internal.permission

import android.content.Context
import kotlin.jvm.JvmStatic

internal interface PermissionProvider {
    fun hasFeature(feature: String): Boolean
    fun hasPermission(permission: String): Boolean
    fun hasPermissionInManifest(requiredPermission: String): Boolean

    companion object {

        @JvmStatic
        fun implementation(context: Context): PermissionProvider {
            return PermissionProviderImpl(context)
        }
    }
}
