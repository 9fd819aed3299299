/*
 * Uploads a project by pairing it with the file from fillPagesFile and delegating to
 * fillPagesWithFile.
 */
package com.dorderio.app.utilities

import android.content.Context

import com.dorderio.app.model.Project

import java.net.HttpURLConnection

/**
 * fillPagesFile is evaluated first; the connection (possibly null) and callback pass through
 * unchanged.
 */
suspend fun Context.uploadFillPages(
    project: Project,
    connection: HttpURLConnection?,
    callback: suspend (Project) -> Unit
) = fillPagesWithFile(project, fillPagesFile(), connection, callback)
