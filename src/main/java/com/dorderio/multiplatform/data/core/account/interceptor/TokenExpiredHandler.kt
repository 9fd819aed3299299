package com.dorderio.multiplatform.data.core.account.interceptor

import com.dorderio.multiplatform.data.core.service.ApiResult
import com.dorderio.multiplatform.data.core.service.HttpErrorResult

/**
 * Runs a request and, when it answers 403, asks [handle403] (the request's start time, endpoint and method) whether
 * the session was renewed since; if so the request runs once more.
 */
class TokenExpiredHandler(private val handle403: suspend (startMillis: Long, endpoint: String, method: String) -> Boolean) {
    suspend fun <T> protectedRequest(endpoint: String, httpMethod: String, request: suspend () -> ApiResult<T>): ApiResult<T> {
        val start = System.currentTimeMillis()
        val result = request()
        return if (result is HttpErrorResult && result.status == 403 && handle403(start, endpoint, httpMethod)) request() else result
    }
}
