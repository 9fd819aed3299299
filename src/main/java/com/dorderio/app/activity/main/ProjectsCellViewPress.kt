/*
 * Handles a tap on a project cell's view action by sending a "View PDF" analytics event with
 * source, page count and file size, then starting ViewerActivity with the project passed as JSON.
 */
package com.dorderio.app.activity.main

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.withContextOrNull
import kotlinx.coroutines.launch

fun Projects.cellViewPress(project: Project) = lifecycleScope.launch {
    // When the size lookup gives null, size_mb is sent as -1.
    val info = listOf(
        "via" to viaSource(),
        "pages" to project.pageCount.toString(),
        "size_mb" to (withContextOrNull(ioDispatcher) { pdfSizeMb(project) } ?: -1L).toString()
    )

    Analytics.track(
        "View PDF",
        info.toMap()
    )

    // Nothing is started when activity is null.
    activity?.run {
        newIntentForClass(ViewerActivity::class.java, "argProject" to project.toJsonString())
    }?.let { startActivity(it) }
}
