/*
 * Creates blank designs and fetches projects through the injected ApiService, as one shared
 * instance. createBlankDesign builds a JSON body, posts it to the company's designs path, reports
 * any failure, and returns the raw response to the caller.
 */
package com.dorderio.app.model

import com.dorderio.app.AppEnvironment
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.ApiService
import com.dorderio.app.network.loggable
import com.dorderio.app.network.parseErrorMessage
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.ErrorReporter
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToInt
import org.json.JSONObject

@Singleton
class DesignRepository @Inject constructor(private val api: ApiService) {

    // region Create

    suspend fun createBlankDesign(
        companyId: String = getActiveCompanyIdBase(),
        preferredSizeUnit: String,
        designSize: Size,
        folderId: Long
    ): ApiResponse<JSONObject?> {
        // Pixel sizes are rounded to whole numbers, so a 1080.4 by 1920.6 px design is sent as
        // 1080 by 1921, while other units keep their fractional values.
        val joParams = newJsonObject()
            .put("custom_format", JSONObject()
                .put("width", if (preferredSizeUnit == "px") designSize.width.roundToInt() else designSize.width)
                .put("height", if (preferredSizeUnit == "px") designSize.height.roundToInt() else designSize.height)
                .put("unit", preferredSizeUnit)
            )

        // A folderId of 0 means no folder, so the key is left out of the body.
        if (folderId != 0L)
            joParams.put("folder", folderId)

        val response = api.execute<JSONObject>(
            "brand/companies/%s/designs".format(companyId),
            joParams.toRequestBody(),
            AppEnvironment.apiBaseUrl(),
            parseErrorResponse = true
        )

        // A failure is reported but still returned, so callers must check success themselves.
        if (!response.success) {
            // 5 and 6 are the Android log levels WARN and ERROR
            ErrorReporter.report(
                if (response.isConnectionError) 5 else 6,
                Exception("Could not create project with template $joParams: ${response.data.parseErrorMessage()} - ${loggable(response.data?.toString())}")
            )
        }

        return response
    }

    // endregion

    // region Fetch

    suspend fun getProject(id: String): Project? = api.fetchProject(id)

    // endregion

}
