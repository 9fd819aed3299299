package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.findActivity

/** Hides the progress of the context's screen (a ToolbarActivity), on the main thread. */
fun Context.hideProgress() {
    (findActivity() as? ToolbarActivity)?.let { activity -> activity.runOnUiThread { activity.hideProgress() } }
}

/** Shows ([show]) or hides the progress of [activity]'s screen. */
fun showProgress(activity: ToolbarActivity, show: Boolean) =
    activity.setProgressVisibility(if (show) android.view.View.VISIBLE else android.view.View.GONE)

/** Back to the idle indicator: the progress dialog, if any, is closed. */
fun ToolbarActivity.getIdleProgressIndicator() = hideProgress()
