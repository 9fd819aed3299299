/*
 * Builds a Company from a JSON object; any construction failure is reported with the redacted JSON
 * attached, and null is returned instead of throwing.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Company
import com.dorderio.core.util.ErrorReporter
import java.util.concurrent.CancellationException
import org.json.JSONObject

private object CompanyParser : (JSONObject) -> Company? {
    override fun invoke(joCompany: JSONObject) =
        try {
            Company(joCompany)
        } catch (e: Throwable) {
            // Cancellation is rethrown so it is neither reported nor turned into null.
            if (e is CancellationException)
                throw e
            ErrorReporter.reportException(Exception(redact("Broken company: $joCompany"), e))
            null
        }
}
