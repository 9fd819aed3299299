package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

/** The intent that opens this app as the launcher does, carrying [extras]; null when the app has no launcher activity. */
fun launchIntent(context: Context, vararg extras: Pair<String, Any?>): Intent? =
    context.packageManager.getLaunchIntentForPackage(context.packageName)?.putExtras(bundleOf(*extras))
