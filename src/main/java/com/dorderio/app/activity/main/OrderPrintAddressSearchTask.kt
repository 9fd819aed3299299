/*
 * Builds a geocoder autocomplete request for the typed query and starts it with FirestarterK in
 * the activity's lifecycle scope. The reply goes to OrderPrintAddressSuggestionResponseHandler.
 * The URL carries the encoded query, a proximity point and the locale language. When no country is
 * selected, the proximity point is looked up by countryCode and stored in the activity's center,
 * so later searches reuse it.
 */
package com.dorderio.app.activity.main

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.Country
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.getLocale
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.reportError
import com.google.android.gms.maps.model.LatLng
import java.net.URLEncoder

class OrderPrintAddressSearchTask(
    private val query: String,
    private val activity: OrderPrintAddressActivity,
    private val countryCode: String
) : suspend (ActivityRef<OrderPrintAddressActivity>) -> Unit {
    override suspend fun invoke(activityRef: ActivityRef<OrderPrintAddressActivity>) {
        val url = StringBuilder("suggest.json?apiKey=YOUR_HERE_API_KEY&query=").apply {
            // The query is encoded as UTF-8 so spaces and symbols survive in the query string, for
            // example "Main St" becomes "Main+St".
            append(URLEncoder.encode(query, "utf-8"))

            if (activity.selectedCountryCode == null) {
                // A null country list, or no entry whose code equals countryCode, leaves center
                // null.
                activity.center = Country.load(activityRef.get()).let { countries ->
                    countries?.find { country -> country.code == countryCode }?.let { country ->
                        LatLng(country.latitude, country.longitude)
                    }
                }
                // When the lookup fails, the failure is reported and a fixed coordinate is used so
                // the prox parameter can still be built.
                if (activity.center == null) {
                    reportError(Exception("Unable to get center of country $countryCode"))
                    // Fallback center
                    activity.center = LatLng(37.09024, -95.712891)
                }
            }
            // The prox parameter reads whatever center the activity holds, whether it was just
            // computed or set earlier.
            append("&prox=${activity.center!!.latitude},${activity.center!!.longitude}")

            append("&language=${getLocale().language}")
        }

        // No request is sent if the activity reference no longer yields an activity.
        activityRef.get()?.let {
            FirestarterK(
                it.lifecycleScope,
                url.toString(),
                env = AppEnvironment.geocoderUrl(),
                doNotAppendCredentials = true,
                completion = OrderPrintAddressSuggestionResponseHandler(query, activity, activityRef, countryCode)
            )
        }
    }
}
