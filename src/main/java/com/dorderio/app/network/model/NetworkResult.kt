package com.dorderio.app.network.model

/** The outcome of a repository call: the [Success] value, or the HTTP status and error body of an [Error]. */
sealed class NetworkResult<out T, out E> {

    val isSuccess: Boolean get() = this is Success

    fun isSuccessful() = isSuccess

    /** The value of a [Success], null for an [Error]. */
    val result: T? get() = (this as? Success)?.value

    class Success<out T, out E>(val value: T) : NetworkResult<T, E>() {
        val data: T get() = value
    }

    class Error<out T, out E>(val status: Int, val error: E?) : NetworkResult<T, E>() {
        val code: Int get() = status
        val message: E? get() = error
    }
}
