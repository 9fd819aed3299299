/*
 * Builds a blank project via createBlank and passes it to callback.
 */
package com.dorderio.app.model

import android.content.Context

suspend fun VideoProject.Companion.createBlankVideoProject(callback: (VideoProject) -> Unit, context: Context) {
    callback(createBlank(context))
}
