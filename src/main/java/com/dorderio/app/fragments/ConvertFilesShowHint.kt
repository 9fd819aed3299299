/*
 * Opens the upgrade screen with hint text chosen by action. UPGRADE_PROCESSING gets "Convert
 * faster", and every other FileAction gets "Convert bigger files".
 */
package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.openUpgrade

class ConvertFilesShowHint(private val action: FileAction) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        showConversionHint(activity)
    }
    private fun showConversionHint(activity: Activity) {
        val text = if (action == FileAction.UPGRADE_PROCESSING) "Convert faster"
        else "Convert bigger files"

        activity.openUpgrade(text)
    }
}
