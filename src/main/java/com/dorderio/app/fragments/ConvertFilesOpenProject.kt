/*
 * Opens the project that a conversion produced, then clears the stored conversion status. The
 * project is looked up and prepared for the same item before it is opened with the "convert_files"
 * source.
 */
package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.openProject
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.prepareProject
import com.dorderio.core.base.removeKey

class ConvertFilesOpenProject(private val status: ConversionStatus, private val files: ConvertFiles) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        openConvertedProject(activity)
    }
    private fun openConvertedProject(activity: Activity) {
        val project = Project.forId(status.item)
        prepareProject(status.item)
        activity.openProject(project, "convert_files")
        // Both the saved preference key and the shown status are cleared, and only after the
        // project has been opened.
        getUserPreferences().removeKey("prefsKeyConvertStatus")
        files.setStatus(status = null, animate = true)
    }
}
