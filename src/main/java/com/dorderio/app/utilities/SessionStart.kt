package com.dorderio.app.utilities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.ErrorInfo
import com.dorderio.core.util.AlertBuilder

/** Tells the analytics that a session started on this screen, and whether the user was signed in. */
fun Activity.sendSessionStartEvent(signedIn: Boolean) =
    Analytics.track("Session start", mapOf("screen" to javaClass.simpleName, "signed_in" to signedIn))

/** Opens the app anew from its start screen, so that it sets itself up for the workspace as it is now. */
fun Context.startAppSetup() {
    val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return
    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
}

/**
 * Asks for the permission to post notifications (Android 13 on), which the scheduler's reminders
 * need; [callback] runs at once when it is granted already.
 */
fun Activity.checkPermissions(callback: () -> Unit) {
    if (Build.VERSION.SDK_INT < 33 || checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
        callback()
    else
        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 7100)
}

/** The server-trouble alert of [info] over [activity] (ServerStatusAlert). */
internal fun AlertBuilder<AlertDialog>.configureAlert(info: ErrorInfo, activity: Activity) =
    ServerStatusAlert(info, activity)(this)
