/*
 * Caches a duplicated project, then launches OrderPrintActivity for it with its id and page
 * indices.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.core.util.newIntentForClass

internal class AutoFixOpenDuplicate(
    private val activity: OrderPrintActivity,
    private val duplicate: Project
) {
    // Reopens the order screen for the duplicate with every one of its pages selected
    fun run() = activity.run {
        cacheProject(duplicate, duplicate.folderId, alsoCacheThumbBitmap = true)
        // Pages go as an IntArray of indices, so three pages send [0, 1, 2], started for a result
        // with request code 9002.
        startActivityForResult(
                activity.newIntentForClass<OrderPrintActivity>(
                        "argProject" to duplicate.id,
                        "argPrintPages" to duplicate.pages.indices.toList().toIntArray()
                ),
        9002
        )
    }
}
