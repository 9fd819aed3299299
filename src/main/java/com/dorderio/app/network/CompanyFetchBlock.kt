/*
 * Loads one company by id and returns it paired with the raw API response. The JSON is parsed into
 * a Company. Placeholder fields are then defaulted to empty or copied from the active company, and
 * the company is updated from the same JSON. If the active company's customization has just
 * finished, formats reload in a child coroutine of the receiver scope.
 */
package com.dorderio.app.network

import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.model.Company
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.getActiveCompany
import com.dorderio.app.utilities.getActiveCompanyIdInt
import com.dorderio.app.utilities.getDorderioCompany
import com.dorderio.app.utilities.toReportMessage
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.mainDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class CompanyFetchBlock(
    private val id: Long,
    private val repository: Repository,
    private val withPlaceholders: Boolean
) {
    suspend operator fun CoroutineScope.invoke(): Pair<Company?, ApiResponse<JSONObject>> {
        // Id 1 skips the network: the company comes from getDorderioCompany and the response is a
        // synthetic 200 with no data.
        if (id == 1L)
            return getDorderioCompany() to ApiResponse(null, 200)

        // Read before the request so it can be compared with the freshly parsed flag below.
        val wasCustomizationInProgress = id == getActiveCompanyIdInt() && getActiveCompany()?.customizationInProgress == true

        val response = repository.execute<JSONObject>(
            "brand/companies/$id${if (withPlaceholders) "?placeholders=true" else ""}",
            doNotAppendCredentials = RequestSession.token() == null
        )

        // A parse failure yields null; cancellation is rethrown, and other failures are reported
        // unless the response code is 226.
        var company = response.data?.let { json ->
            Result.runCatching { Company(json, true) }.fold(
                onSuccess = { it },
                onFailure = {
                    if (it is CancellationException) throw it
                    if (response.code != 226) {
                        ErrorReporter.report(Exception("Broken company: $json".toReportMessage(), it))
                    }
                    null
                }
            )
        }

        if (withPlaceholders && company != null) {
            if (company.placeholderValues == null)
                company.placeholderValues = emptyMap()
            if (company.placeholderNames == null)
                company.placeholderNames = emptyList()
            if (company.placeholderIds == null)
                company.placeholderIds = emptyList()
        }

        // When placeholders weren't requested, the active company's non-null placeholder fields
        // are copied onto the fetched one if the ids match.
        if (!withPlaceholders && company != null) {
            getActiveCompany()?.let { myCompany ->
                if (id == company.id) {
                    myCompany.placeholderValues?.let { company.placeholderValues = it }
                    myCompany.placeholderNames?.let { company.placeholderNames = it }
                    myCompany.placeholderIds?.let { company.placeholderIds = it }
                }
            }
        }

        // company is non-null only when response.data was non-null, so this !! cannot fail.
        company?.updateFromJson(response.data!!)

        // This runs only when customization was in progress before the fetch and is now finished.
        // The launched reload doesn't delay the return.
        if (wasCustomizationInProgress && company != null && !company.customizationInProgress) {
            repository.formatsRepository.markCompanyChanged(company.id, true)
            launch {
                repository.formatsRepository.loadFormats(company.id.toString(), false)
                withContext(mainDispatcher) {
                    Event("cmdNotifyFormatsChanged").post()
                }
            }
        }

        return company to response
    }
}
