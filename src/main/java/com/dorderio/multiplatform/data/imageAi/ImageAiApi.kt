/*
 * Declares the two Ktorfit POST calls that ask the backend for a generated image or a logo for one
 * company. The caller supplies the base path and the company id, and each call returns the raw
 * response with a String body.
 */
package com.dorderio.multiplatform.data.imageAi

import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path

interface ImageAiApi {
    @POST("{base}/brand/companies/{companyId}/ai")
    suspend fun generateImage(@Path("base") baseUrl: String, @Path("companyId") companyId: Long, @Body imageGenerationRequest: ImageGenerationRequest): Response<String>

    @POST("{base}/brand/companies/{companyId}/ai/logo")
    suspend fun generateLogo(@Path("base") baseUrl: String, @Path("companyId") companyId: Long, @Body logoGenerationRequest: LogoGenerationRequest): Response<String>
}
