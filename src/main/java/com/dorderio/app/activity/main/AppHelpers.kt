package com.dorderio.app.activity.main

import android.app.Activity
import com.appodeal.ads.Appodeal
import com.dorderio.app.utilities.AdPlacement
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.sendFeedback
import java.io.File
import org.json.JSONObject

/** The editors' calls for ads and for the report-an-issue step, handed to the app's helpers. */
object AppHelpers {
    /** Shows the interstitial of [placement] when one is loaded; [force] shows it even to a user whose plan drops ads. */
    fun showAd(activity: Activity, placement: AdPlacement, force: Boolean) {
        if ((force || !isPremium()) && Appodeal.isLoaded(Appodeal.INTERSTITIAL))
            Appodeal.show(activity, Appodeal.INTERSTITIAL, placement.name.lowercase()).let { shown ->
                (activity as? EdgelessEditorActivity)?.let { it.adShown = it.adShown || shown }
            }
    }

    /** Shows the interstitial of [placement] if [condition] holds. */
    fun showAdWhen(activity: Activity, placement: AdPlacement, condition: () -> Boolean) {
        if (condition()) showAd(activity, placement, false)
    }

    /** Opens the report dialog of [type] over [activity], with [file] and the [details] added to the report. */
    fun sendFeedback(activity: Activity, type: Support, includeLogs: Boolean, file: File?, details: (JSONObject) -> Unit) =
        activity.sendFeedback(type, includeLogs, file, details)
}

/** Text helpers for reports. */
object StringHelpers {
    /** [text] fit for a report: e-mail addresses and tokens masked. */
    fun sanitize(text: String): String = com.dorderio.app.utilities.redact(text)
}

/** A report of the editor [activity]'s trouble: its [reason] (e.g. "bad_pdf") and the [error] met, if any. */
class FeedbackRequest(val activity: EditorActivity, val reason: String?, val error: Throwable?)
