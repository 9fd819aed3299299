package com.dorderio.dynamic

import android.content.Context
import com.dorderio.app.model.Project
import org.jetbrains.anko.AnkoAsyncContext
import java.io.File

class FillPagesInlinedCallback(
    private val thisFillPages: AnkoAsyncContext<Context>,
    private val project: Project,
    private val folder: File,
    private val callback: (Project?) -> Unit
) {
    /**
     * The context is ignored and the project is passed back unchanged.
     */
    fun onContextReady(context: Context) {
        callback(project)
    }
}
