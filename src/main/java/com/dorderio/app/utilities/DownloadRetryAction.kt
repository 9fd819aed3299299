/*
 * Restarts a project download when a dialog offers a retry. It marks the retry in a shared boolean
 * holder and passes the download's result, which may be null, to a suspend callback.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Project
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.dialogScope
import com.dorderio.core.util.launchInScope
import kotlin.jvm.internal.Ref

class DownloadRetryAction(
    private val retrying: Ref.BooleanRef,
    private val context: Context,
    private val project: Project,
    private val alertCompat: AlertBuilder<out AlertDialog>,
    private val callback: suspend (Project?) -> Unit
) {
    fun onRetry(dialog: DialogInterface) {
        retrying.element = true
        context.downloadProject(project, true) {
            // The callback suspends, so it is launched in the alert's dialog scope rather than
            // called from the download's completion lambda.
            launchInScope(alertCompat.dialogScope()) { callback(it) }
        }
    }
}
