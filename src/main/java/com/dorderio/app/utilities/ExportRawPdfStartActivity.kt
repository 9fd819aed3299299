/*
 * Launches the given intent for a result under request code 9000.
 */
package com.dorderio.app.utilities

import android.content.Intent
import com.dorderio.core.activity.ToolbarActivity

internal val exportRawPdfStartActivity = fun ToolbarActivity.(intent: Intent) {
    startActivityForResult(intent, 9000)
}
