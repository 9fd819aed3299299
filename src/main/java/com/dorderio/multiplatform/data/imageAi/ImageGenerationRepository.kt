/*
 * Exposes image generation to callers, wrapping each data-source call in
 * TokenExpiredHandler.protectedRequest.
 */
package com.dorderio.multiplatform.data.imageAi

import com.dorderio.multiplatform.data.core.service.ApiResult
import com.dorderio.multiplatform.data.core.account.interceptor.TokenExpiredHandler

class ImageGenerationRepository(
    private val remoteDataSource: ImageGenerationRemoteDataSource,
    private val tokenExpiredHandler: TokenExpiredHandler
) {
    suspend fun generateImage(
        baseUrl: String,
        companyId: Long,
        prompt: String,
        artStyleId: String?,
        size: String?,
        format: String
    ): ApiResult<String> {
        // The path and POST method identify the request to protectedRequest, and artStyleId is
        // passed on as the data source's artStyle argument.
        return tokenExpiredHandler.protectedRequest("brand/companies/$companyId/ai", "POST") {
            remoteDataSource.generateImage(baseUrl, companyId, prompt, artStyleId, size, format)
        }
    }
}
