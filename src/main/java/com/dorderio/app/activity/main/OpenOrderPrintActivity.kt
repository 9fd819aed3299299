/*
 * Starts the order print screen with request code 9002 when both a project and pending print pages
 * exist, then clears the pending pages so they are not sent again. afterCleanProject runs whether
 * or not the screen was started.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.toJson
import org.jetbrains.anko.startActivityForResult

internal class OpenOrderPrintActivity(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        with(activity) {
            project?.let { project ->
                pendingPrintPages?.let { pendingPrintPages ->
                    startActivityForResult<OrderPrintActivity>(9002,
                        "argProject" to project.toJson(),
                        "argPrintPages" to pendingPrintPages,
                        "argPrintOrder" to printOrder?.toJson(),
                        "argPrintRepairProject" to intent.getBooleanExtra("argPrintRepairProject", false)
                    )

                    this@with.pendingPrintPages = null
                }
            }

            afterCleanProject()
        }
    }
}
