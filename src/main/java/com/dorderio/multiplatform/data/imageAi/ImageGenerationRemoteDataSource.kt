/*
 * Sends an image-generation request through ImageAiApi on the IO dispatcher and turns the outcome
 * into an ApiResult<String>. A thrown exception becomes ErrorResult, a successful response with a
 * body becomes SuccessResult, and anything else becomes HttpErrorResult carrying the status code
 * and the best message available.
 */
package com.dorderio.multiplatform.data.imageAi

import com.dorderio.multiplatform.data.core.service.ApiResult
import com.dorderio.multiplatform.data.core.service.ErrorResult
import com.dorderio.multiplatform.data.core.service.HttpErrorResult
import com.dorderio.multiplatform.data.core.service.SuccessResult
import com.dorderio.multiplatform.data.core.service.ErrorResponse
import com.dorderio.multiplatform.data.core.service.RemoteDataSource
import com.dorderio.multiplatform.data.core.util.log
import io.ktor.client.call.body
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageGenerationRemoteDataSource(
    private val imageService: ImageAiApi,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : RemoteDataSource(ioDispatcher) {

    suspend fun generateImage(
        baseUrl: String,
        companyId: Long,
        prompt: String,
        artStyle: String?,
        size: String?,
        format: String
    ): ApiResult<String> {
        return withContext(ioDispatcher) {
            val result = try {
                imageService.generateImage(
                    baseUrl = baseUrl,
                    companyId = companyId,
                    imageGenerationRequest = ImageGenerationRequest(prompt, size, artStyle, format)
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine actually stops, instead of the
                // catch-all below turning it into an ErrorResult.
                throw e
            } catch (e: Throwable) {
                e.log()
                // Returns straight out of withContext, so a failed call never reaches the response
                // handling below.
                return@withContext ErrorResult(e)
            }

            val body = result.body()
            // Success needs both a 2xx status and a non-null body, so a 2xx with no body still
            // falls into the error branch with its own status code.
            if (result.status.isSuccess() && body != null)
                SuccessResult(body)
            else {
                // Server error message first, then the raw error body, then the response text
                val rawResponseMessage = try {
                    // If decoding the error body throws, the whole chain becomes null and
                    // result.message is used instead.
                    result.raw().body<ErrorResponse>().message
                        ?: result.errorBody()?.toString()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    e.log()
                    null
                }
                HttpErrorResult(
                    status = result.status.value,
                    msg = rawResponseMessage ?: result.message
                )
            }
        }
    }
}
