/*
 * Sends POST requests that ask for an AI-generated image or logo for a company, with the request
 * object as the body. Both methods describe the expected Response<String> type to the converter,
 * which makes the call and converts the result. The lateinit _converter must be set before either
 * method runs, as createImageService does, or reading it throws.
 */
package com.dorderio.multiplatform.data.imageAi

import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.KtorfitInterface
import de.jensklingenberg.ktorfit.internal.TypeData
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _ImageServiceImpl : ImageAiApi, KtorfitInterface {
    override
    lateinit var _converter: KtorfitConverterHelper
    override suspend fun generateImage(baseUrl: String, companyId: Long, imageGenerationRequest: ImageGenerationRequest): Response<String> {
        val _convertedResponseTypeInfo =
            TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<kotlin.String>",
                typeInfo<Response<String>>()
            )
        val _response = _converter.suspendRequest<Response<String>, Response<String>>(_convertedResponseTypeInfo) {
            method = HttpMethod.parse("POST")
            url {
                // For example, baseUrl "v1" and companyId 42 give the converter's base URL
                // followed by "v1/brand/companies/42/ai"; both values are path-encoded, so a space
                // becomes %20.
                takeFrom(_converter.baseUrl + "$baseUrl".encodeURLPath() + "/brand/companies/" + "$companyId".encodeURLPath() + "/ai")
            }
            setBody(imageGenerationRequest)
        }
        // Throws a NullPointerException if the converter returns null instead of a response.
        return _response!!
    }

    override suspend fun generateLogo(baseUrl: String, companyId: Long, logoGenerationRequest: LogoGenerationRequest): Response<String>
    {
        val _convertedResponseTypeInfo =
            TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<kotlin.String>",
                typeInfo<Response<String>>()
            )
        val _response = _converter.suspendRequest<Response<String>, Response<String>>(_convertedResponseTypeInfo) {
            method = HttpMethod.parse("POST")
            url {
                // The path is built the same way as in generateImage, with "/logo" added at the
                // end.
                takeFrom(_converter.baseUrl + "$baseUrl".encodeURLPath() + "/brand/companies/" + "$companyId".encodeURLPath() + "/ai/logo")
            }
            setBody(logoGenerationRequest)
        }
        return _response!!
    }
}
