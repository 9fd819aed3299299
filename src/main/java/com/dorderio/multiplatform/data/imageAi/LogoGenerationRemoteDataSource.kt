/*
 * Sends a logo-generation request through the image AI API and turns the outcome into an ApiResult
 * on the dispatcher handed to RemoteDataSource. A successful status with a non-null body becomes
 * SuccessResult, any other response becomes HttpErrorResult with the best error text available,
 * and thrown exceptions are logged and become ErrorResult.
 */
package com.dorderio.multiplatform.data.imageAi

import com.dorderio.multiplatform.data.core.service.ErrorResponse
import com.dorderio.multiplatform.data.core.service.RemoteDataSource
import com.dorderio.multiplatform.data.core.util.log
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.dorderio.multiplatform.data.core.service.ApiResult
import com.dorderio.multiplatform.data.core.service.ErrorResult
import com.dorderio.multiplatform.data.core.service.HttpErrorResult
import com.dorderio.multiplatform.data.core.service.SuccessResult

class LogoGenerationRemoteDataSource(
    private val imageService: ImageAiApi,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : RemoteDataSource(ioDispatcher) {

    suspend fun generateLogo(
        baseUrl: String,
        companyId: Long,
        colour: String?,
        companyName: String?,
        industryName: String,
        prompt: String,
        artStyle: String?,
        includeCompanyName: Boolean,
    ): ApiResult<String> = withContext(ioDispatcher) {
        try {
            // A null company name or art style is sent as an empty string, while colour stays
            // nullable and includeCompanyName goes in the request's text flag.
            imageService.generateLogo(
                baseUrl,
                companyId,
                LogoGenerationRequest(
                    colour = colour,
                    companyName = companyName.orEmpty(),
                    text = includeCompanyName,
                    industryName = industryName,
                    prompt = prompt,
                    style = artStyle.orEmpty()
                )
            ).run {
                val data = body()
                if (status.isSuccess() && data != null)
                    SuccessResult(data)
                else
                    HttpErrorResult(
                        status.value,
                        try {
                            // The error text is ErrorResponse.error when errorBody is an
                            // HttpResponse, otherwise the body's toString; a parse failure or null
                            // result falls back to the response's message.
                            val body = errorBody()
                            (if (body is HttpResponse)
                                body.body<ErrorResponse>().error
                            else
                                null) ?: body?.toString()
                        } catch (e: CancellationException) {
                            // Rethrowing cancellation lets the coroutine cancel instead of being
                            // swallowed as a missing error text.
                            throw e
                        } catch (e: Throwable) {
                            e.log()
                            null
                        } ?: message
                    )
            }
        } catch (e: CancellationException) {
            // Rethrown for the same reason, so cancellation never turns into an ErrorResult.
            throw e
        } catch (e: Throwable) {
            e.log()
            ErrorResult(e)
        }
    }

}
