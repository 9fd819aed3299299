/*
 * Routes the nullable project `it` to a callback. One with pages is passed on and then cached, and
 * one without pages gives null. When `it` is null and downloadIfMissing is set, the download goes
 * ahead or a fallback takes over. Every branch except the download one disconnects the connection
 * in a coroutine launched in this scope, so the callback does not wait for the disconnect.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.core.base.environmentOrNull
import com.dorderio.core.util.createDialogWithResourceMessage
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.networkDispatcher
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

private suspend fun CoroutineScope.fillPagesCallback(context: Context, downloadIfMissing: Boolean, it: Project?, project: Project, connection: HttpURLConnection, callback: suspend (Project?) -> Unit) = when {
    it != null && it.pages > 0 -> {
        launch {
            connection.disconnect()
        }

        callback(it)

        context.cacheProject(it)
    }
    it != null -> {
        launch {
            connection.disconnect()
        }

        if (downloadIfMissing)
            // The callback still gets null, and the dialog only appears when a download was asked
            // for.
            createDialogWithResourceMessage(context, R.string.unsupported_file_format, R.string.unable_to_read_selected_pdf) { }.showDialog()

        callback(null)
    }
    // Without an environment the download goes ahead right away, otherwise only if the check passes
    downloadIfMissing && (context.environmentOrNull() == null || withContext(ioDispatcher()) { context.environmentOrNull() != null }) -> withContext(networkDispatcher()) {
        callback(project)
    }
    // Reached when an environment was present but the repeat check on the IO dispatcher no longer
    // finds one.
    downloadIfMissing -> {
        launch {
            connection.disconnect()
        }

        fillPagesFallback(context, project, callback)
    }
    else -> {
        launch {
            connection.disconnect()
        }

        callback(null)
    }
}
