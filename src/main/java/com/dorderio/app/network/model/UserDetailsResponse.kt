package com.dorderio.app.network.model

import com.dorderio.app.network.ApiResponse

/** The result of fetching the signed-in user's details (business/users/me) or membership. */
sealed class UserDetailsResponse {

    class Success(val response: ApiResponse<*>, val userDetails: Map<String, Collection<String>>?) : UserDetailsResponse() {
        val apiResponse: ApiResponse<*> get() = response
        val details: Map<String, Collection<String>>? get() = userDetails
    }

    class Fail(val errorResult: ApiResponse<*>?) : UserDetailsResponse()
}
