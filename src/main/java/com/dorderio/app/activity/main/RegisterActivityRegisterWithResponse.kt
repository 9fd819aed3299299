/*
 * Completes a registration by passing the response data, password, language and country to
 * completeRegistration, then has the activity fetch companies through withActivity. Any failure is
 * logged, then reported with the response message and data, the progress indicator is hidden, and
 * the activity shows the can't-sign-in dialog.
 */
package com.dorderio.app.activity.main

import android.content.Context
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.toLogString
import com.dorderio.app.utilities.completeRegistration
import com.dorderio.app.utilities.hideProgress
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.withActivity
import java.util.concurrent.CancellationException
import org.json.JSONObject

internal suspend fun ActivityRef<RegisterActivity>.registerWithResponse(
  context: Context?,
  r: ApiResponse<JSONObject>,
  password: String,
  countryCode: String,
  languageCode: String,
  email: String,
  firstName: String,
) {
  try {
    completeRegistration(context!!, r.data, password, true, true, languageCode, countryCode)

    withActivity {
      it.fetchCompaniesAfterRegister()
    }
  } catch(e: Throwable) {
    // Cancellation is rethrown so the coroutine stops instead of showing an error dialog.
    if (e is CancellationException) throw e
    // Log with stack trace at error level
    ErrorReporter.log(6, e)

    ErrorReporter.report(Exception("Failed to parse response from registration: ${r.message} - ${r.data.toLogString()}"))
    context!!.hideProgress()
    withActivity {
      it.showCantSignInAfterRegister(email, firstName, e)
    }
  }
}
