package com.dorderio.core.util

import android.app.Activity
import com.appodeal.ads.Appodeal

/** Shows a loaded ad of [adTypes] for [placement]; false when none is loaded or it wasn't shown. */
fun showAd(activity: Activity, adTypes: Int, placement: Enum<*>): Boolean =
    Appodeal.isLoaded(adTypes) && Appodeal.show(activity, adTypes, placement.name.lowercase())
