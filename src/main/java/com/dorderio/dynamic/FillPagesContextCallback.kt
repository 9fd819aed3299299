package com.dorderio.dynamic

import android.content.Context
import com.dorderio.app.model.Project

class FillPagesContextCallback(
        private val callback: (Project?) -> Unit
) {
    /**
     * Always reports no project, whatever context is supplied.
     */
    fun onContextReady(context: Context) {
        callback(null)
    }
}
