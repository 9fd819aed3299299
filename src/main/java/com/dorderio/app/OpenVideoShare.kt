package com.dorderio.app

import android.app.Activity
import androidx.core.os.bundleOf
import com.dorderio.app.utilities.RedirectTarget

/** Opens the video project named by "argProjectId" in [args] to share it; the other [args] (e.g. "argYouTube") go with it. */
fun openVideoShare(activity: Activity, vararg args: Pair<String, Any?>) {
    val extras = bundleOf(*args)
    RedirectTarget.OPEN_VIDEO.open(activity, projectId = extras.getString("argProjectId"), passThroughArgs = extras)
}
