/*
 * Suspending Context extension that only delegates to refreshData().
 */
package com.dorderio.app.utilities

import android.content.Context

suspend fun Context.loadConversionDataRefresh() {
    refreshData()
}
