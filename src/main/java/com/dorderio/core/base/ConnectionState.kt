package com.dorderio.core.base

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The device's connection: 0 offline, 1 on a metered network, 2 on an unmetered one. */
fun connectionState(): Int {
    val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return 0
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return 0
    return when {
        !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> 0
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) -> 2
        else -> 1
    }
}
