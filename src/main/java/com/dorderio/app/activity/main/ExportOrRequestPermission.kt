/*
 * Checks the read and write external-storage permissions through checkPermissions. If they pass,
 * the project goes to onStoragePermissionGranted; otherwise it is stored in Projects' pending
 * fields.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.checkPermissions

internal class ExportOrRequestPermission(private val projects: Projects) : (com.dorderio.app.model.Project) -> Unit {
    override fun invoke(project: com.dorderio.app.model.Project) {
        if (projects.checkPermissions(
                9001,
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        ) {
            projects.onStoragePermissionGranted(project)
        } else {
            projects.pendingProject = project
            // No format is chosen on this path, so the pending format is null and
            // pendingForStoragePermission is set true.
            projects.pendingExportFormat = null
            projects.pendingForStoragePermission = true
        }
    }
}
