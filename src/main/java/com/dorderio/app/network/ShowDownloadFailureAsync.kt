package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.model.Project
import com.dorderio.dynamic.ShowDownloadFailureCallback
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/** On the main thread, tells that [project]'s file can't be read and offers the server's copy ([ShowDownloadFailureCallback]). */
fun AnkoAsyncContext<Context>.showDownloadFailure(project: Project, callback: (Project?) -> Unit) {
    uiThread { ShowDownloadFailureCallback(project, callback).showDownloadFailure(it) }
}
