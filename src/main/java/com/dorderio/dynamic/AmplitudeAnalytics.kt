/*
 * Sends analytics events and user properties to Amplitude, whose SDK is started only for users
 * marked as purchasers. Each event name is first normalized, then filtered by skipEvent, which
 * consults a remote allowlist and the shared alreadyLogged set. Names in the user-details set
 * become Identify properties as well as events. Other names go out as plain events and are
 * remembered, so later calls with the same name are skipped.
 */
package com.dorderio.dynamic

import android.content.Context
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.AnalyticsTracker
import com.dorderio.app.utilities.hasSubscription
import com.dorderio.app.utilities.toDisplayName
import com.dorderio.core.base.getPreferences
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.hasValue
import com.dorderio.core.util.lowerCase
import com.dorderio.pdf.R
import com.onesignal.OneSignal
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Reports analytics events up to Amplitude.
 */
object AmplitudeAnalytics : AnalyticsTracker {
    /**
     * Concurrent set of normalized names already sent; skipEvent drops any name found here.
     */
    private val alreadyLogged = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    
    /**
     * Event names treated as user profile fields; without a remote allowlist, skipEvent drops
     * normalized names found in this set.
     */
    private val userDetailsIdentificationKeys = setOf(
        "language_code",
        "country_code",
        "first_name",
        "middle_name",
        "last_name",
        "full_name",
        "street",
        "city",
        "postcode",
        "state",
        "country",
        "address_line_1",
        "address_line_2",
        "email",
        "phone",
        "mobile",
        "website",
        "instagram",
        "twitter",
        "facebook",
        "linkedin",
        "company_youtube",
        "occupation",
        "bio",
        "slogan_short",
        "slogan_medium",
        "slogan_long",
        "dorderio_general_use",
        "dorderio_specific_use",
        "pdf_general_use",
        "pdf_general_use_other",
        "pdf_specific_use",
        "company_status",
        "company_industry",
        "company_size",
        "role",
        "company_phone_number",
        "company_email",
        "company_website",
        "company_name"
    )

    override fun initialize(context: Context) {
        // Only initialised once the user has made a purchase
        if (getPreferences().getBoolean("prefsKeyMadePurchase", hasSubscription())) {
            ErrorReporter.log("Initializing Amplitude SDK")

            Amplitude
                .getInstance()
                .initialize(context, context.getString(R.string.amplitude_key))
                .setOptOut(!OneSignal.userProvidedPrivacyConsent())
        }
    }

    /**
     * @param id User ID.
     */
    override fun setUserId(id: String?) {
        Amplitude.getInstance().setUserId(id)
    }

    override fun logEventWithData(event: String, data: Map<String, String>) {
        val eventName = event.normalizeEventName

        if (eventName.skipEvent) return

        // Membership is checked on the raw event, while property names are built from the
        // normalized one.
        if (event in userDetailsIdentificationKeys) {
            val amplitude = Amplitude.getInstance()

            val identify = Identify()

            // One entry sets a property named eventName; with more entries each key gets its own
            // property, e.g. name n with {a=1, b=2} sets n_a and n_b. Empty data sets nothing.
            if (data.size == 1)
                identify.set(eventName, data.values.first())
            else {
                for ((k, v) in data)
                    identify.set("${eventName}_$k", v)
            }

            amplitude.identify(identify)

            Amplitude.getInstance(null).logEvent(eventName, JSONObject(data))
        } else {
            Amplitude.getInstance().logEvent(eventName, JSONObject(data))

            // Only this branch and logSimpleEvent record the name, so user-detail events can be
            // sent again.
            alreadyLogged += eventName
        }
    }

    override fun logSimpleEvent(event: String) {
        val eventName = event.normalizeEventName

        if (eventName.skipEvent) return

        Amplitude.getInstance().logEvent(eventName)

        alreadyLogged += eventName
    }

    /**
     * Names without underscores have spaces replaced, or go through toDisplayName if there are
     * none; e.g. "Button Tap" becomes "Button_Tap" before lowerCase and removal of a leading
     * "event_".
     */
    private val String.normalizeEventName: String
        get() =
            (if ('_' !in this)
                (if (' ' in this)
                    replace(' ', '_') else
                    toDisplayName(this, "_"))
            else
                this).lowerCase.removePrefix("event_")

    private val String.skipEvent: Boolean
        inline get() {
            if (equals("eventOnActivityResumed", true))
                return true

            // When remote config holds analytics.amplitude_events, that array acts as an
            // allowlist; otherwise names containing "_intro" or in the user-details set are
            // skipped.
            val list = Dorderio.remoteConfig()?.optJSONObject("analytics")?.optJSONArray("amplitude_events")

            val shouldLog = if (list != null)
                list.hasValue(this) else
                ("_intro" !in this && this !in userDetailsIdentificationKeys)

            // Names already logged are skipped even when allowed.
            if (shouldLog && this !in alreadyLogged)
                return false

            return true
        }
}
