package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import com.dorderio.pdf.R

/** The active network's info, read at once (the editor's save listeners run on the UI thread). */
@Suppress("DEPRECATION")
fun networkInfo(context: Context): NetworkInfo? = context.connectivityManager.activeNetworkInfo

/** The active network's capabilities (API 23 on), read at once. */
fun networkCapabilities(context: Context): NetworkCapabilities? =
    if (Build.VERSION.SDK_INT >= 23) context.connectivityManager.run { activeNetwork?.let { getNetworkCapabilities(it) } } else null

/** The active network is a connected Wi-Fi. */
@Suppress("DEPRECATION")
fun isConnectedToWifi(context: Context): Boolean = networkInfo(context)?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true

/** An alert with [title] and [message] whose OK and Restart buttons hand their clicks (and which one) to [listener]. */
fun createAlert(activity: Activity, message: CharSequence, title: CharSequence, listener: DialogInterface.OnClickListener) =
    activity.alertCompat(message, title) {
        positiveButton(android.R.string.ok) { listener.onClick(it, DialogInterface.BUTTON_POSITIVE) }
        neutralButton(R.string.restart) { listener.onClick(it, DialogInterface.BUTTON_NEUTRAL) }
    }
