/*
 * Builds an intent that views a web URI, optionally as a chooser over the apps that handle it,
 * minus excluded packages. Intents for non-Activity contexts pass through withFlagNewTask.
 */
package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import com.dorderio.core.base.stringFromId

fun buildOpenIntent(uri: String, @StringRes chooserTitle: Int?, context: Context, vararg excludePackageNames: String): Intent {
    val viewIntent = Intent(Intent.ACTION_VIEW, parseWebUri(uri))
    val intent = if (chooserTitle == null)
        viewIntent
    else {
        val resInfo = context.packageManager.queryIntentActivities(viewIntent, 0)

        // One intent per matching app that is not excluded
        val intents = resInfo.asSequence().map { it.activityInfo.packageName }.mapNotNull { packageName ->
            if (packageName !in excludePackageNames)
                Intent(Intent.ACTION_VIEW, parseWebUri(uri)).setPackage(packageName)
            else
                null
        }.toList()

        // With no apps left, the plain view intent is used. With one, that app's intent is
        // returned without a chooser. With three, the first becomes the chooser target and the
        // other two become initial intents.
        when (intents.size) {
            0 -> viewIntent
            1 -> intents.single()
            else -> Intent.createChooser(intents.first(), stringFromId(chooserTitle)).putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.drop(1).toTypedArray())
        }
    }

    return when (context) {
        is Activity -> intent
        else -> intent.also { it.withFlagNewTask() }
    }
}
