package com.dorderio.multiplatform.data.core.service

/** The outcome of a [RemoteDataSource] call: the body, a failure to reach the server, or an HTTP error status. */
sealed class ApiResult<out T>

class SuccessResult<T>(val data: T) : ApiResult<T>()

class ErrorResult(val throwable: Throwable) : ApiResult<Nothing>()

class HttpErrorResult(val status: Int, val msg: String?) : ApiResult<Nothing>()
