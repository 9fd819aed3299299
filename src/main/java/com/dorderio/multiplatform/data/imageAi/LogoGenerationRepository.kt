/*
 * Forwards a logo-generation request for one company to the remote data source and returns its
 * `ApiResult<String>`. The call runs as a lambda handed to `protectedRequest`, together with an
 * endpoint label and HTTP method that describe it.
 */
package com.dorderio.multiplatform.data.imageAi

import com.dorderio.multiplatform.data.core.account.interceptor.TokenExpiredHandler

import com.dorderio.multiplatform.data.core.service.ApiResult

/**
 * Repository for logo generation. Delegates to [LogoGenerationRemoteDataSource] and protects
 * API calls with the token-expiry handler.
 */
class LogoGenerationRepository(
    private val remoteDataSource: LogoGenerationRemoteDataSource,
    private val tokenExpiredHandler: TokenExpiredHandler,
) {

    /**
     * Runs [generateLogo][remoteDataSource.generateLogo] inside [protectedRequest][tokenExpiredHandler.protectedRequest]
     * for the `brand/companies/{id}/ai/logo` endpoint.
     */
    suspend fun generateLogo(
        baseUrl: String,
        companyId: Long,
        colour: String?,
        companyName: String?,
        industryName: String,
        prompt: String,
        artStyleId: String?,
        includeCompanyName: Boolean,
    ): ApiResult<String> {
        // The endpoint string is built from `companyId`, so company 42 gives
        // "brand/companies/42/ai/logo"; it and "POST" go to the handler, while the lambda below
        // makes the actual call.
        return tokenExpiredHandler.protectedRequest(
            endpoint = "brand/companies/$companyId/ai/logo",
            httpMethod = "POST",
        ) {
            // Arguments are positional and mirror this method's parameter order; several are
            // `String` or `String?`, so a swapped order would still compile but send the wrong
            // values.
            remoteDataSource.generateLogo(
                baseUrl,
                companyId,
                colour,
                companyName,
                industryName,
                prompt,
                artStyleId,
                includeCompanyName,
            )
        }
    }
}
