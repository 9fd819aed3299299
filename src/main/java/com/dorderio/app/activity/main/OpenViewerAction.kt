/*
 * Opens a project in ViewerActivity when invoked as a (Project) -> Unit callback, after launching
 * an analytics event on a background dispatcher within the Projects lifecycle scope. The launch
 * does not block, so the intent is built and started without waiting for tracking to finish.
 */
package com.dorderio.app.activity.main

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.sizeInMb
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.logException
import com.dorderio.core.util.newIntentForClass
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

private class OpenViewerAction(private val projects: Projects) : (Project) -> Unit {
    override fun invoke(project: Project) {
        projects.lifecycleScope.launch(backgroundDispatcher) {
            Analytics.track(
                "View PDF",
                mapOf(
                    "via" to projects.sourceName(),
                    "pages" to project.pages.toString(),
                    "size_mb" to try {
                        sizeInMb(File(project.path)).roundToLong()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        logException(6, e)
                        -1L
                    }.toString()
                )
            )
        }
        val intent = projects.activity?.let {
            newIntentForClass(
                it,
                ViewerActivity::class.java,
                "argProject" to project.toJsonString(),
                "argSkipEditingOptions" to true
            )
        }
        // With no attached activity there is no intent, and nothing is started.
        if (intent != null) {
            projects.startActivity(intent)
        }
    }
}
