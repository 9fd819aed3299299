/*
 * Checks the user's credit balance before a PDF import and either reports a failure or submits the
 * import. Invoked with the balance, it logs an analytics event and shows a failure notification
 * through the service when the balance is unknown or too low. Only when the balance covers the
 * cost does it call submitPdfImport with the stored prefs, form params and name.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.AppEnvironment
import com.dorderio.app.EventParams
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.hasAnnotator
import com.dorderio.core.base.getFormattedString
import com.dorderio.core.base.getString
import com.dorderio.pdf.R
import okhttp3.FormBody
import kotlin.math.ceil

private class ImportIntoProjectCreditsCheck(
    private val pageCount: Int,
    private val service: PdfImportService,
    private val retryIntent: Intent,
    private val url: String,
    private val prefs: SharedPreferences,
    private val params: FormBody.Builder,
    private val name: String
) : (Int?) -> Unit {
    override operator fun invoke(p1: Int?) {
        handleCreditsCheck(p1)
    }

    fun handleCreditsCheck(credits: Int?) {
        // One credit per started block of ten pages: 25 pages gives 2.5, rounded up to 3; 10 pages
        // gives 1; 0 pages needs 0.
        val requiredCredits = ceil(pageCount / 10.0).toInt()

        // A null balance means it could not be read, so nothing is submitted and the user can
        // retry through retryIntent.
        if (credits == null) {
            Analytics.track(
                "Edit PDF fail",
                EventParams.of("error", "credits_inaccessible")
            )
            service.notifyFailure(
                retryIntent,
                url,
                getString(R.string.could_not_verify_available_credits)
            )
        } else if (credits < requiredCredits) {
            // A balance equal to the requirement does not reach this branch; for 25 pages, a
            // balance of 2 lands here and 3 proceeds.
            Analytics.track(
                "Edit PDF WIP",
                EventParams.of("error", "insufficient_credits")
            )
            // The headline says "upload" or "import" depending on hasAnnotator, the detail line
            // states the required count, and BuyCreditsAction adds a button to buy credits.
            service.notifyFailure(
                retryIntent,
                url,
                getFormattedString(
                    if (hasAnnotator)
                        R.string.oops_you_dont_have_enough_credits_to_upload_this_pdf
                    else
                        R.string.oops_you_dont_have_enough_credits_to_import_this_pdf,
                    AppEnvironment.appName()
                ),
                "${getString(R.string.sorry)} ${getFormattedString(R.string.required_d, requiredCredits)}",
                FileAction.BUY_CREDITS,
                action = BuyCreditsAction(service, url)
            )
        } else {
            return service.submitPdfImport(prefs, params, name, url, retryIntent)
        }
    }
}
