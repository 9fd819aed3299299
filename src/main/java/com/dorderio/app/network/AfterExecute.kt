/*
 * Passes the context straight to onDownloadExecuted and returns its result.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.utilities.onDownloadExecuted

internal fun afterExecute(context: Context) = onDownloadExecuted(context)
