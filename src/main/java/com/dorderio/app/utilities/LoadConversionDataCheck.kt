/*
 * Asks the activity returned by toolbarActivity() whether it is available, giving null rather than
 * false when none is found.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.toolbarActivity

suspend fun Context.loadConversionDataCheck(): Boolean? =
    toolbarActivity()?.isAvailable()
