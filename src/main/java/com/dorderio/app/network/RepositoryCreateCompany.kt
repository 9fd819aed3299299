/*
 * Creates a company under a given parent by posting the caller's fields plus a one-item
 * parent_companies array, with validation required. A successful JSON reply becomes a Company.
 * Unless the parent is "dorderio", the reply is also appended to the companies array stored in
 * default preferences, and a companies-changed event is posted. A missing body, a non-ok status,
 * or a failure while building or storing the company gives an Error carrying the response code and
 * body.
 */
package com.dorderio.app.network

import com.dorderio.app.RequestSession
import com.dorderio.app.model.Company
import com.dorderio.app.model.Event
import com.dorderio.app.network.model.NetworkResult
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.saveCompanies
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.util.mainDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException

suspend fun Repository.createCompany(
    joParams: JSONObject,
    parentCompanyId: String
): NetworkResult<Company, JSONObject> {
    // This writes into the caller's joParams and replaces any parent_companies value already
    // there.
    joParams.put("parent_companies", JSONArray().put(parentCompanyId))

    val res = apiService.executeDefaults<JSONObject>(
        "brand/companies",
        body = joParams.toRequestBody(),
        authorizationToken = RequestSession.sessionId(),
        requiresValidation = true
    )

    val jo = res.json

    return if (jo != null && res.ok) {
        try {
            val company = Company(jo)

            // Companies under the "dorderio" parent are not added to the stored list and trigger
            // no event.
            if (parentCompanyId != "dorderio") {
                company.updateFromJson(jo)
                jo.remove("parent_companies")
                // Reads the stored array, or starts an empty one, appends the reply and saves the
                // whole array; a stored string that isn't a JSON array throws here and ends in the
                // Error branch.
                val ja = getDefaultPreferences().getString("prefsKeyCompaniesJsonString", null)?.let(::JSONArray)
                    ?: JSONArray()
                ja.put(jo)
                saveCompanies(ja)

                // The event is posted on the main dispatcher, after the companies are saved.
                withContext(mainDispatcher) {
                    Event("cmdNotifyCompaniesChanged").post()
                }
            }

            NetworkResult.Success(company)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Throwable) {
            NetworkResult.Error(res.responseCode, res.json)
        }
    } else
        NetworkResult.Error(res.responseCode, res.json)
}
