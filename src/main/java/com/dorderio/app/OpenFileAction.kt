/*
 * Asks the toolbar activity to convert the collected files in its lifecycle coroutine scope, then
 * shows the converted file for this activity.
 */
package com.dorderio.app

import androidx.lifecycle.lifecycleScope
import com.dorderio.core.util.launchInScope
import com.dorderio.core.util.toolbarActivity
import java.io.File

class OpenFileAction(
    private val activity: FileConversionActivity,
    private val viewing: Boolean,
    private val filesAndInaccessibleExternalPaths: MutableMap<File, String>,
    private val intentAction: String
) : () -> Unit {
    override fun invoke() {
        Dorderio.runWithActivity {
            // If the supplied activity has no toolbarActivity, no conversion is launched, but the
            // converted file is still shown below.
            it.toolbarActivity?.let { toolbarActivity ->
                toolbarActivity.lifecycleScope.launchInScope {
                    toolbarActivity.convertFiles(filesAndInaccessibleExternalPaths, intentAction)
                }
            }
        }
        FileConversionActivity.showConvertedFile(activity, viewing, true)
    }
}
