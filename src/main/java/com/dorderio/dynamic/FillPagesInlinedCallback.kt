package com.dorderio.dynamic

import android.content.Context
import com.studio.app.model.Project
import s.a.a.b_2
import java.io.File

class FillPagesInlinedCallback(
    private val thisFillPages: b_2<Context>,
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
