package com.dorderio.app.network

import com.dorderio.app.AppEnvironment
import okhttp3.RequestBody

/**
 * A call to the API base with the usual settings: the user's session goes along when an
 * [authorizationToken] is given, [requiresValidation] keeps the error body (e.g. "Not a valid
 * email") and a call made during a silent sign-in doesn't handle a 403 again.
 */
suspend fun <T> ApiService.executeDefaults(
    url: String,
    body: RequestBody? = null,
    authorizationToken: String? = null,
    requiresValidation: Boolean = false,
    fromSilentSignIn: Boolean = false,
    methodType: MethodType = if (body != null) MethodType.POST else MethodType.GET
): ApiResponse<T> {
    @Suppress("UNCHECKED_CAST")
    return execute<T>(
        url,
        body,
        AppEnvironment.apiBaseUrl(),
        doNotAppendCredentials = authorizationToken == null,
        method = methodType,
        parseErrorResponse = requiresValidation,
        ignore403 = fromSilentSignIn
    ) as ApiResponse<T>
}
