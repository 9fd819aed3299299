/*
 * Handles the server reply to a forgot-password request on a LoginActivity by hiding the progress
 * indicator and then picking one of three outcomes. A body whose type is success shows a
 * two-paragraph confirmation, and any other non-null body asks the user to check their email. A
 * null body opens a support dialog or a generic error, depending on the email-login flag and the
 * status code.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.activity.RangeFormatter
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.GoogleAuthentication
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.showSupportDialog
import com.dorderio.core.base.formatString
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
import org.json.JSONObject

internal suspend fun LoginActivity.handleForgotPasswordResponse(response: ApiResponse<JSONObject?>) {
    setProgressVisibility(View.GONE)

    when {
        // optString returns an empty string when the key is missing, so a body without a type
        // falls through to the next branch.
        response.data?.optString("type") == "success" -> {
            // Only an explicit false is flipped, and a null flag stays null.
            if (GoogleAuthentication.emailLoginAvailable == false)
                GoogleAuthentication.emailLoginAvailable = true

            alertCompat(
                RangeFormatter.joinStrings(
                    R.string.we_have_sent_an_email_to_your_specified_address_etc,
                    StringBuilder(),
                    '\n',
                    R.string.if_you_are_having_trouble_locating_the_email_please_check_the_junk_folder
                ),
                init = ForgotPasswordSuccessDialog
            ).showDialog()
        }
        response.data != null -> {
            alertCompat(
                R.string.have_your_entered_your_email_correctly_q,
                R.string.hmm,
                ForgotPasswordErrorDialog
            ).showDialog()
        }
        else ->
            if (GoogleAuthentication.emailLoginAvailable == false && response.code in 400..500) {
                // Reached only with a null body, a false flag and a code from 400 to 500
                // inclusive, so 404 lands here but 503 goes to showError.
                GoogleAuthentication.emailLoginAvailable = true
                GoogleAuthentication.emailLoginFailed = true
                showSupportDialog(
                    "email_sign_in_${response.code}",
                    formatString(R.string.could_not_connect_to_s_servers, Constants.companyName)
                )
            } else {
                showError()
            }
    }
}
