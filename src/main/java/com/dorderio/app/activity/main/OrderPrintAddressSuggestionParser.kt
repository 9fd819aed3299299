/*
 * Converts one suggestion JSON object into an AddressSuggestion, or returns null for that entry
 * when it cannot be read, reporting the error instead of letting it propagate.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.AddressSuggestion
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.reportError
import java.util.concurrent.CancellationException
import org.json.JSONObject

class OrderPrintAddressSuggestionParser(
    private val activityRef: ActivityRef<OrderPrintAddressActivity>
) : Function1<JSONObject, AddressSuggestion?> {
    override fun invoke(joSuggestion: JSONObject) =
        Result.runCatching {
            // locationId and label are required, because getString throws when they are absent.
            // The address object and each of its fields are optional, and every missing one
            // becomes null in the suggestion.
            with(joSuggestion.optJSONObject("address")) {
                AddressSuggestion(
                    joSuggestion.getString("locationId"),
                    joSuggestion.getString("label"),
                    this?.optStringOrNull("country"),
                    this?.optStringOrNull("state"),
                    this?.optStringOrNull("county"),
                    this?.optStringOrNull("postalCode"),
                    this?.optStringOrNull("city"),
                    this?.optStringOrNull("district"),
                    this?.optStringOrNull("street")
                )
            }
        }.getOrElse {
            // runCatching also catches cancellation, so it is rethrown here to keep coroutine
            // cancellation from being treated as a parse failure.
            if (it is CancellationException) throw it
            reportError(Exception("Unable to parse address $joSuggestion", it))
            null
        }
}
