/*
 * Turns one JSON entry into a LimitedOffer, or null when its type resolves to "none". The type
 * comes from "types", then the constructor value, then "none", and "period" defaults to "annual".
 */
package com.dorderio.app.network

import com.dorderio.app.model.LimitedOffer
import com.dorderio.core.util.stringOrNull
import java.util.concurrent.TimeUnit
import org.json.JSONObject

private class LimitedOfferLambda(private val limitedOfferTypes: String?) : Function1<JSONObject, LimitedOffer?> {
    override fun invoke(it: JSONObject): LimitedOffer? {
        // Missing units count as 0, and no unit at all means one day, so {"h":2,"m":30} gives
        // 9,000,000 ms.
        val duration = if (it.has("s") || it.has("m") || it.has("h") || it.has("d"))
            TimeUnit.SECONDS.toMillis(it.optLong("s"))
                .plus(TimeUnit.MINUTES.toMillis(it.optLong("m")))
                .plus(TimeUnit.HOURS.toMillis(it.optLong("h")))
                .plus(TimeUnit.DAYS.toMillis(it.optLong("d")))
        else
            TimeUnit.DAYS.toMillis(1)

        val limitedOfferType = (it.stringOrNull("types") ?: limitedOfferTypes) ?: "none"

        return if (limitedOfferType != "none") {
            LimitedOffer(
                types = limitedOfferType,
                period = it.stringOrNull("period") ?: "annual",
                duration = duration
            )
        } else
            null
    }
}
