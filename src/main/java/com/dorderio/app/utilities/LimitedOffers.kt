package com.dorderio.app.utilities

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.dorderio.app.model.LimitedOffer
import com.dorderio.core.base.limitedOfferDelay
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.toJsonString

/**
 * Shows [offer] on its offer screen over this activity, else the pending offer if there is one.
 * With [allowDelayedExpiry] the offer first waits [limitedOfferDelay] as the pending one, and
 * shows then unless a session start cleared it meanwhile.
 */
fun Activity?.showLimitedOffer(offer: LimitedOffer? = null, allowDelayedExpiry: Boolean = false) {
    val activity = this ?: return
    if (offer != null && allowDelayedExpiry) {
        LimitedOffer.pending = offer
        Handler(Looper.getMainLooper()).postDelayed({ if (LimitedOffer.pending === offer) activity.showLimitedOffer() }, limitedOfferDelay)
        return
    }
    val shown = offer ?: LimitedOffer.pending ?: return
    LimitedOffer.pending = null
    if (activity.isFinishing || activity.isDestroyed)
        return
    val screen = when (shown.type) {
        "upgrade" -> "com.dorderio.app.activity.UpgradeOfferActivity"
        "upgradeScrollable" -> "com.dorderio.app.activity.ScrollableUpgradeOfferActivity"
        else -> return
    }
    activity.startActivity(createIntent(activity, screen, "argReason" to "Limited offer", "OFFER" to shown.toJsonString()))
}
