package com.dorderio.app.utilities

import android.app.Activity
import com.appodeal.ads.Appodeal

/** Where an interstitial ad may show: after a download or a share, from the named screen. */
enum class AdPlacement {
    DOWNLOAD_FROM_EXPORT_OPTIONS, SHARE_FROM_EXPORT_OPTIONS, UNLOCK_TEMPLATE, EDITOR_LOADING
}

/** Shows an interstitial ad for [placement] to users without a paid plan, when one is loaded. */
fun Activity.showInterstitial(placement: AdPlacement?) {
    if (placement != null && !isPremium() && Appodeal.isLoaded(Appodeal.INTERSTITIAL))
        Appodeal.show(this, Appodeal.INTERSTITIAL, placement.name.lowercase())
}
