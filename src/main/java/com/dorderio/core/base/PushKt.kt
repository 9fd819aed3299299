package com.dorderio.core.base

/** Above 0 while one of the app's activities is started (the app is in the foreground). */
val appInForegroundMode: Int get() = startedActivityCount

/** The address a rebuilt push message names when its payload names none: this app's sender. */
fun defaultPushRecipient(): String = "${appContext.packageName}@fcm.googleapis.com"
