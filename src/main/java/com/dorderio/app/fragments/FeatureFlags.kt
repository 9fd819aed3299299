package com.dorderio.app.fragments

import com.dorderio.app.Dorderio

/**
 * Features the server config turns on; a flag it doesn't name is off.
 */
object FeatureFlags {
    /** Exporting a design's file into a folder of the device (CanExportToFolder). */
    fun isFolderExportEnabled(): Boolean = Dorderio.remoteConfig?.optBoolean("folder_export_enabled") == true
}
