package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.findActivity

/** Hides the progress of the context's screen (a ToolbarActivity), on the main thread. */
fun Context.hideProgress() {
    (findActivity() as? ToolbarActivity)?.let { activity -> activity.runOnUiThread { activity.hideProgress() } }
}
